package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.DownloadInfo;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadInfoDao extends DatabaseHolder {

    public final String databaseName;


    /**
     * Rows whose id already exists are updated and the rest inserted. A null or empty list returns
     * before the database is opened.
     */
    public void saveBanners(List<PromoOffer> availablePromoOffers, boolean insertCounter) {

        if (availablePromoOffers != null) {

            SQLiteDatabase db = null;
            boolean needsTransaction = false;
            try {

                if (availablePromoOffers.size() == 0) return;

                db = getDatabase();

                // A transaction is opened only when the caller has none. Inside a caller's
                // transaction, commit and rollback stay with the caller.
                if (!db.inTransaction()) {
                    needsTransaction = true;
                    db.beginTransaction();
                }

                for (int i = 0; i < availablePromoOffers.size(); i++) {

                    PromoOffer promoOffer = availablePromoOffers.get(i);

                    // an existing banner is updated, a new one inserted
                    Cursor cursor = null;
                    boolean first = false;
                    try {
                        cursor = db.rawQuery("select id from banner_details where id = ? limit 1" , new String[]{String.valueOf(promoOffer.getId())});
                        // If this lookup throws, first stays false and the offer is inserted as a
                        // new row.
                        first = cursor.getCount() > 0;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    } finally {
                        AppUtils.closeQuietly(cursor);
                    }


                    if (first) {

                        // Only with insertCounter set is the stored shown_counter overwritten.
                        // Otherwise the counter already in the row is kept.
                        if (insertCounter) {
                            db.execSQL("update banner_details set shown_counter = ?, icon = ?, title = ?, action_text = ?, bg_color = ?, a_bg_color = ?, t_text_color = ?, a_text_color = ?, ref_interval = ?, disable = ?, url = ?, package_name = ?, tracking = ?, ignore_installed = ?, countries = ?, no_countries = ?, showIfPackagesInstalled = ?, showIfPackagesNotInstalled = ?, o_package_name = ?, deep_link = ?, strict_country = ?, version = ?, is_ad = ?, start_time_epoch = ?, end_time_epoch = ? where id = ?", new Object[] {
                                    promoOffer.getShownCounter(),
                                    promoOffer.getIcon(),
                                    promoOffer.getTitle(),
                                    promoOffer.getActionText(),
                                    promoOffer.getBgColor(),
                                    promoOffer.getABgColor(),
                                    promoOffer.getTTextColor(),
                                    promoOffer.getATextColor(),
                                    promoOffer.getRefInterval(),
                                    promoOffer.isDisabled() ? 1 : 0,
                                    promoOffer.getUrl(),
                                    promoOffer.getPackageName(),
                                    promoOffer.getTracking(),
                                    promoOffer.isIgnoreInstalled() ? 1 : 0,
                                    promoOffer.getCountries(),
                                    promoOffer.getNoCountries(),
                                    promoOffer.getShowIfPackagesInstalled(),
                                    promoOffer.getShowIfPackagesNotInstalled(),
                                    promoOffer.getOPackageName(),
                                    promoOffer.getDeepLink(),
                                    promoOffer.isStrictCountry() ? 1 : 0,
                                    promoOffer.getVersion(),
                                    promoOffer.getIsAd(),
                                    promoOffer.getStartTimeEpoch(),
                                    promoOffer.getEndTimeEpoch(),
                                    promoOffer.getId()
                            });


                        } else {

                            db.execSQL("update banner_details set icon = ?, title = ?, action_text = ?, bg_color = ?, a_bg_color = ?, t_text_color = ?, a_text_color = ?, ref_interval = ?, disable = ?, url = ?, package_name = ?, tracking = ?, ignore_installed = ?, countries = ?, no_countries = ?, showIfPackagesInstalled = ?, showIfPackagesNotInstalled = ?, o_package_name = ?, deep_link = ?, strict_country = ?, version = ?, is_ad = ?, start_time_epoch = ?, end_time_epoch = ? where id = ?", new Object[] {
                                    promoOffer.getIcon(),
                                    promoOffer.getTitle(),
                                    promoOffer.getActionText(),
                                    promoOffer.getBgColor(),
                                    promoOffer.getABgColor(),
                                    promoOffer.getTTextColor(),
                                    promoOffer.getATextColor(),
                                    promoOffer.getRefInterval(),
                                    promoOffer.isDisabled() ? 1 : 0,
                                    promoOffer.getUrl(),
                                    promoOffer.getPackageName(),
                                    promoOffer.getTracking(),
                                    promoOffer.isIgnoreInstalled() ? 1 : 0,
                                    promoOffer.getCountries(),
                                    promoOffer.getNoCountries(),
                                    promoOffer.getShowIfPackagesInstalled(),
                                    promoOffer.getShowIfPackagesNotInstalled(),
                                    promoOffer.getOPackageName(),
                                    promoOffer.getDeepLink(),
                                    promoOffer.isStrictCountry() ? 1 : 0,
                                    promoOffer.getVersion(),
                                    promoOffer.getIsAd(),
                                    promoOffer.getStartTimeEpoch(),
                                    promoOffer.getEndTimeEpoch(),
                                    promoOffer.getId()
                            });


                        }
                    } else {
                        db.execSQL("insert into banner_details(id, shown_counter, icon, title, action_text, bg_color, a_bg_color, t_text_color, a_text_color, ref_interval, disable, url, package_name, tracking, ignore_installed, countries, no_countries, showIfPackagesInstalled, showIfPackagesNotInstalled, o_package_name, deep_link, strict_country, version, is_ad, start_time_epoch, end_time_epoch) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                                promoOffer.getId(),
                                promoOffer.getShownCounter(),
                                promoOffer.getIcon(),
                                promoOffer.getTitle(),
                                promoOffer.getActionText(),
                                promoOffer.getBgColor(),
                                promoOffer.getABgColor(),
                                promoOffer.getTTextColor(),
                                promoOffer.getATextColor(),
                                promoOffer.getRefInterval(),
                                promoOffer.isDisabled() ? 1 : 0,
                                promoOffer.getUrl(),
                                promoOffer.getPackageName(),
                                promoOffer.getTracking(),
                                promoOffer.isIgnoreInstalled() ? 1 : 0,
                                promoOffer.getCountries(),
                                promoOffer.getNoCountries(),
                                promoOffer.getShowIfPackagesInstalled(),
                                promoOffer.getShowIfPackagesNotInstalled(),
                                promoOffer.getOPackageName(),
                                promoOffer.getDeepLink(),
                                promoOffer.isStrictCountry() ? 1 : 0,
                                promoOffer.getVersion(),
                                promoOffer.getIsAd(),
                                promoOffer.getStartTimeEpoch(),
                                promoOffer.getEndTimeEpoch()
                        });
                    }
                }

                // Any exception in the loop skips this call, so when this method owns the
                // transaction, endTransaction rolls back every row of the batch, not just the
                // failing one.
                if (needsTransaction)
                    db.setTransactionSuccessful();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // A failure while ending the transaction is ignored, so this method never throws.
                try {
                    if (db != null && needsTransaction) {
                        db.endTransaction();
                    }
                } catch (Throwable e) {
                }
            }
        }
    }




    /**
     * Stores the username and password through AppUtils.encrypt and notifies listeners afterwards.
     */
    public void saveCredential(long id, String domain, String username, String password, boolean useForSubdomain) {
        saveCredential(id , domain ,username ,password,useForSubdomain ,true,true );
    }

    public void clearAdblockerFilterSources() {


        SQLiteDatabase db = getDatabase();
        boolean needsTransaction = false;
        if (!db.inTransaction()) {
            needsTransaction = true;
            db.beginTransaction();
        }

        try {

            // The delete and the refill share one transaction. A failed refill rolls back the
            // delete rather than leaving the table empty. The exception still reaches the caller.
            db.delete("adblocker_filter_source_details", null, null);
            refillAdblockerFilterSources(db);

            if (needsTransaction)
                db.setTransactionSuccessful();

        } finally {
            if (needsTransaction)
                db.endTransaction();
        }
    }




    public void saveIncognitoTabs(List<BrowserTab> incognitoUrls) {
        if (incognitoUrls != null) {
            // An empty list returns before the delete, so it leaves previously saved incognito
            // tabs in place instead of clearing them.
            if (incognitoUrls.size() == 0) return;

            boolean needsTransaction = false;
            SQLiteDatabase db = getDatabase();
            if (!db.inTransaction()) {
                needsTransaction = true;
                db.beginTransaction();
            }

            try {

                // The table is fully replaced on each call. Rows are kept only for tabs in this
                // list.
                db.delete("incognito_browser_tab_urls", null, null);

                for (BrowserTab tab : incognitoUrls) {
                    // Tabs with data: URLs are never stored.
                    if (AppUtils.startsWith(tab.getUrl(), "data:")) continue;
                    db.execSQL("insert into incognito_browser_tab_urls(tab_id, url, title, d_mode, order_id) values(?, ?, ?, ?, ?)", new Object[]{
                            tab.getTabId(),
                            tab.getUrl(),
                            tab.getTitle(),
                            tab.isDesktopMode() ? 1 : 0,
                            tab.getOrderId()});
                }

                if (needsTransaction)
                    db.setTransactionSuccessful();
            } finally {
                if (db != null && needsTransaction) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * With id > 0 the row is addressed by _id. Otherwise it is matched by domain, and an empty
     * username and password together write nothing. When deleteWithSameDomain is true, both values
     * pass through AppUtils.encrypt. When it is false, they are stored as given.
     */
    public void saveCredential(long id, String domain, String username, String password, boolean useForSubdomain, boolean deleteWithSameDomain, boolean shouldNotifyChanges) {

        try {
            // An empty domain, or the empty-credentials returns below, leave the method before the
            // change notification.
            if (AppUtils.isEmpty(domain)) return;

            SQLiteDatabase db = getDatabase();
            if (id > 0) {

                db.execSQL("update credentials set domain = ?, username = ?, password = ?, use_for_subdomain = ? where _id = ?",
                        new Object[]{
                                domain,
                                deleteWithSameDomain ? AppUtils.encrypt(username) : username,
                                deleteWithSameDomain ? AppUtils.encrypt(password) : password,
                                useForSubdomain ? 1 : 0,
                                id
                        });
            } else {

                if (hasCredentialForDomain(domain)) {

                    if (AppUtils.isEmpty(username) && AppUtils.isEmpty(password)) {
                        return;
                    }

                    db.execSQL("update credentials set username = ?, password = ?, use_for_subdomain = ? where lower(domain) = ?", new Object[]{
                            deleteWithSameDomain ? AppUtils.encrypt(username) : username,
                            deleteWithSameDomain ? AppUtils.encrypt(password) : password,
                            useForSubdomain ? 1 : 0, domain});
                } else {

                    if (AppUtils.isEmpty(username) && AppUtils.isEmpty(password)) {
                        return;
                    }

                    db.execSQL("insert into credentials(domain, username, password, use_for_subdomain) values(?, ?, ?, ?)", new Object[]{
                            domain,
                            deleteWithSameDomain ? AppUtils.encrypt(username) : username,
                            deleteWithSameDomain ? AppUtils.encrypt(password) : password,
                            useForSubdomain ? 1 : 0
                    });
                }
            }
        } catch (Exception i) {
        }

        // Database exceptions are swallowed above, so listeners are notified even when no row was
        // written.
        if (shouldNotifyChanges)
            AppUtils.notifyCredentialsChanged(true);
    }

    /**
     * Unlike saveCredential, this method has no try block, so SQLite exceptions reach the caller.
     * Without an id, an existing row is matched on the exact domain text.
     */
    public void savePartLimit(long id, String domain, int partCount, boolean useForSubdomain, boolean shouldNotifyChanges) {
        if (AppUtils.isEmpty(domain)) return;

        SQLiteDatabase db = getDatabase();
        if (id > 0) {
            db.execSQL("update domain_part_limit set domain = ?, part_limit = ?, use_for_subdomain = ? where _id = ?", new Object[]{domain, partCount, useForSubdomain ? 1 : 0, id});
        } else {
            if (hasDomainPartLimit(domain)) {
                db.execSQL("update domain_part_limit set part_limit = ?, use_for_subdomain = ? where domain = ?", new Object[]{partCount, useForSubdomain ? 1 : 0, domain});
            } else {
                db.execSQL("insert into domain_part_limit(domain, part_limit, use_for_subdomain) values(?, ?, ?)", new Object[]{domain, partCount, useForSubdomain ? 1 : 0});
            }
        }

        if (shouldNotifyChanges)
            AppUtils.notifyPartLimitChanged(true);
    }


    public void deleteSiteSettingsById(long id) {
        deleteSiteSettingsById(null, id);
    }

    /**
     * A null db falls back to getDatabase(). Callers already inside a transaction can pass their
     * own handle. Ids of zero or less are ignored.
     */
    public final void deleteSiteSettingsById(SQLiteDatabase db, long id) {
        if (id <= 0) return;

        db = db == null ? getDatabase() : db;
        db.execSQL("delete from site_settings where _id = ?", new Object[]{id});
    }

    public void deleteAllWebsiteDownloadLimits() {
        SQLiteDatabase db = getDatabase();
        db.delete("website_download_limit", null, null);
        // Listeners are notified once the rows are gone, before the sequence reset below.
        AppUtils.notifyDownloadLimitChanged(true);
        try {
            // Removing the sqlite_sequence entry makes new AUTOINCREMENT ids start again from 1.
            // The exception is ignored because sqlite_sequence exists only once some table uses
            // AUTOINCREMENT.
            db.execSQL("delete from sqlite_sequence where name='website_download_limit'");
        } catch (Exception ignore) {
        }
    }

    public void replaceSiteSettings(Map<String, String> replaceData) {
        SQLiteDatabase db = getDatabase();
        writeSiteSettings(db, replaceData);
    }

    /**
     * A null db falls back to getDatabase(). An empty domain deletes nothing.
     */
    public final void deleteSiteSettingsByDomain(SQLiteDatabase db, String domain) {
        if (AppUtils.isEmpty(domain)) return;

        db = db == null ? getDatabase() : db;
        db.execSQL("delete from site_settings where domain = ?", new Object[]{domain});
    }

    public void deleteSiteSettingsByDomain(String domain) {
        deleteSiteSettingsByDomain(null, domain);
    }

    public void clearNewTrackers(DownloadInfo downloadInfo) {
        if (downloadInfo == null) return;

        try {
            // Both sides are upper-cased, so the tag match is case-insensitive. Only new_trackers
            // is cleared, and any SQL error is ignored.
            getDatabase().execSQL("update downloads set new_trackers = '' where upper(tag) = ?", new Object[]{downloadInfo.ۦۛ۠().toUpperCase()});
        } catch (Exception e) {

        }
    }

    public void deleteRecentFolder(String recentFolder) {
        try {
            // The path match is case-insensitive. A null recentFolder throws inside the try and is
            // ignored, making the call a no-op.
            getDatabase().execSQL("delete from recent_folders where upper(path) = ?", new Object[]{recentFolder.toUpperCase()});
        } catch (Throwable e) {

        }
    }

    public void deleteHostSource(SelectionItem selectionItem) {
        // A row is removed when either its id or its host matches, so one call can delete several
        // rows.
        getDatabase().execSQL("delete from host_sources where _id = ? or host = ?",
                new Object[]{selectionItem.getId(), selectionItem.getHost()});
    }

    public void clearHostWhitelist() {
        try {
            SQLiteDatabase db = getDatabase();
            db.delete("host_whitelist", null, null);
            // This runs only if the delete succeeded. It resets the AUTOINCREMENT counter for
            // host_whitelist.
            db.execSQL("delete from sqlite_sequence where name='host_whitelist'");
        } catch (Exception ignore) {
        }
    }

    /**
     * Rows are deleted when either their _id or their host is in the collection. Null items and
     * empty hosts are skipped. The sets drop duplicate values.
     */
    public void deleteHostWhitelist(Collection<SelectionItem> whitelist) {
        if (whitelist == null || whitelist.size() == 0) return;
        SQLiteDatabase db = getDatabase();

        Set<String> whereValues = new HashSet<>(whitelist.size());
        Set<String> whereHost = new HashSet<>(whitelist.size());

        // deletes are flushed in batches of at most 100 values
        for (SelectionItem item : whitelist) {
            if (item == null) continue;

            whereValues.add(String.valueOf(item.getId()));

            // A set is flushed once it holds 100 values, keeping each IN clause to 100 bound
            // parameters. For 250 distinct ids that gives deletes of 100, 100 and 50.
            if (whereValues.size() > 99) {
                db.delete("host_whitelist", AppUtils.buildInClause("_id", whereValues.size()), whereValues.toArray(new String[]{}));
                whereValues.clear();
            }

            if (!TextUtils.isEmpty(item.getHost())) {
                whereHost.add(item.getHost());
            }

            if (whereHost.size() > 99) {
                db.delete("host_whitelist", AppUtils.buildInClause("host", whereHost.size()), whereHost.toArray(new String[]{}));
                whereHost.clear();
            }
        }

        // Leftover values below the batch size are deleted here.
        if (whereValues.size() > 0) {
            db.delete("host_whitelist", AppUtils.buildInClause("_id", whereValues.size()), whereValues.toArray(new String[]{}));
            whereValues.clear();
        }

        if (whereHost.size() > 0) {
            db.delete("host_whitelist", AppUtils.buildInClause("host", whereHost.size()), whereHost.toArray(new String[]{}));
            whereHost.clear();
        }
    }

    public void deleteHostsFile(int id, String fileName) {
        try {
            // A row is removed when either its _id or its file_name matches. Errors are ignored.
            getDatabase().execSQL("delete from hosts_files where _id = ? or file_name = ?",
                    new Object[]{id, fileName});
        } catch (Exception ignore) {
        }
    }


}
