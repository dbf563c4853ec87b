package app.core;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadInfoDao extends DatabaseHolder {

    public final String tableName;

    public Map getProtectedContentConsentMap() {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = readableDatabase();
            String columnName1 = "host";
            String columnName2 = "selected";
            cursor = database.rawQuery("select " + columnName1 + ", " + columnName2 + " from protected_content_consent", null);
            Map map = new HashMap(cursor.getCount());
            while (cursor.moveToNext()) {
                map.put(cursor.getString(cursor.getColumnIndex(columnName1)).toLowerCase(), Integer.valueOf(cursor.getInt(cursor.getColumnIndex(columnName2))));
            }
            return map;
        } catch (Exception e) {
            return new HashMap(0);
        } finally {
            AppUtils.closeCursor(cursor);
        }
    }

    public int getProtectedContentConsent(String str) {
        SQLiteDatabase database = readableDatabase();
        Cursor rawQuery = null;
        try {
            rawQuery = database.rawQuery("select selected from protected_content_consent where host = ?", new String[]{str});
            if (rawQuery.moveToNext()) {
                int i = rawQuery.getInt(rawQuery.getColumnIndex("selected"));
                AppUtils.closeCursor(rawQuery);
                return i;
            }
        } catch (Throwable th) {
            // any failure is treated as "no stored consent"
        }
        AppUtils.closeCursor(rawQuery);
        return -1;
    }

    public List getBrowserShortcutMenuStrip() {
        Cursor rawQuery = null;
        try {
            rawQuery = readableDatabase().rawQuery("select * from browser_shortcut_menu_strip order by _id", null);
            List<MenuItem2> menuItems = new ArrayList(rawQuery.getCount());
            while (rawQuery.moveToNext()) {
                MenuItem2 menuItem = new MenuItem2();
                menuItem.setActionId(rawQuery.getInt(rawQuery.getColumnIndex("action_id")));
                menuItem.setLabel(rawQuery.getString(rawQuery.getColumnIndex("label")));
                menuItem.setData(rawQuery.getString(rawQuery.getColumnIndex("data")));
                boolean z = true;
                menuItem.setData2(rawQuery.getInt(rawQuery.getColumnIndex("data2")) == 1);
                if (rawQuery.getInt(rawQuery.getColumnIndex("apply_icon_color")) != 1) {
                    z = false;
                }
                menuItem.setApplyIconColor(z);
                menuItems.add(menuItem);
            }
            return menuItems;
        } finally {
            AppUtils.closeCursor(rawQuery);
        }
    }

    public String getUrlAppMapping(Context context, String url, String str2) {
        String valueOf = null;
        Cursor rawQuery = null;
        try {
            Set hashSet;
            if (str2.contains(".")) {
                hashSet = AppUtils.expandDomainVariants(str2, "*.");
            } else {
                hashSet = new HashSet(1);
            }
            hashSet.add(str2);
            String charSequence = TextUtils.concat(new CharSequence[]{"select mapping from url_app_mapping_details where domain in(", TextUtils.join(",", Collections.nCopies(hashSet.size(), "?")), ") limit 1"}).toString();
            rawQuery = readableDatabase().rawQuery(charSequence, (String[]) hashSet.toArray(new String[0]));
            if (rawQuery.moveToNext()) {
                valueOf = rawQuery.getString(rawQuery.getColumnIndex("mapping"));
            }
            try {
                if (!TextUtils.isEmpty(url)) {
                    Intent addCategory = (new Intent("android.intent.action.VIEW")).addCategory("android.intent.category.BROWSABLE");
                    for (ResolveInfo info : context.getPackageManager().queryIntentActivities(addCategory.setData(Uri.parse(url)), 64)) {
                        IntentFilter intentFilter = info.filter;
                        if (!(intentFilter == null || info.activityInfo == null)) {
                            for (int m = 0; m < intentFilter.countDataAuthorities(); m++) {
                                String host = AppUtils.normalizeHost(intentFilter.getDataAuthority(m).getHost());
                                if (!host.equals(str2) && !host.startsWith("*." + str2)) {
                                    continue;
                                }
                                // first activity handling this host decides the result
                                ActivityInfo activityInfo = info.activityInfo;
                                String packageName = activityInfo.packageName;
                                String str3 = activityInfo.name;
                                if (!TextUtils.isEmpty(str3)) {
                                    packageName = packageName + "/" + str3;
                                }
                                if (!TextUtils.isEmpty(valueOf) && !packageName.equals(valueOf)) {
                                    return valueOf + "," + packageName;
                                }
                                return packageName;
                            }
                        }
                    }
                }
            } catch (Throwable th) {
                // fall back to the stored mapping
            }
            return valueOf;
        } finally {
            AppUtils.closeCursor(rawQuery);
        }
    }

    public void deleteSavedPage(int i) {
        try {
            writableDatabase().execSQL("delete from saved_pages where _id = ?", new Object[]{Integer.valueOf(i)});
        } catch (Exception ignored) {
        }
    }

    public List getRecentFolders() {
        List list = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = readableDatabase().rawQuery("select path from recent_folders order by _id desc limit 0, 10", null);
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("path")));
            }
        } catch (Exception unused) {
        } catch (Throwable th) {
            AppUtils.closeCursor(cursor);
            throw th;
        }
        AppUtils.closeCursor(cursor);
        return list;
    }

    public boolean existsInTable(String str, String str2, String... strArr) {
        Cursor cursor = null;
        try {
            boolean z = false;
            cursor = readableDatabase().rawQuery("select * from " + str + " where " + str2 + " limit 1", strArr);
            if (cursor.getCount() > 0) {
                z = true;
            }
            return z;
        } finally {
            AppUtils.closeCursor(cursor);
        }
    }

    public void deleteBanners(Set set) {
        if (set != null && set.size() != 0) {
            try {
                writableDatabase().execSQL(TextUtils.concat(new CharSequence[]{"delete from banner_details where ", AppUtils.buildWhereIn("id", set.size())}).toString(), set.toArray(new Long[0]));
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    public void insertThreads(List list, CancelSignal httpRequester) {
        SQLiteDatabase writableDatabase = writableDatabase();
        String insertPrefix = "insert into threads(id, tag, start, end, finished, length, uri, uri_resoluted, position, m3u8key, m3u8iv, split_file_type, has_byte_range, content_encoding, m3u8_thread_type, m3u8_raw_url) select ";
        StringBuilder sb = new StringBuilder(insertPrefix);
        Iterator it = list.iterator();
        int count = 0;
        Boolean commit = null;
        while (it.hasNext()) {
            ThreadInfo fileDownThreadInfo = (ThreadInfo) it.next();
            if (httpRequester.isCancelled()) {
                return;
            }
            appendNumber(sb, "id", fileDownThreadInfo.ۦۖۧ());
            appendText(sb, "tag", fileDownThreadInfo.ۦۖۤ());
            appendNumber(sb, "start", fileDownThreadInfo.ۦۖۖ());
            appendNumber(sb, "end", fileDownThreadInfo.ۦۖ۠());
            appendNumber(sb, "finished", fileDownThreadInfo.ۦۖۦ());
            appendNumber(sb, "length", fileDownThreadInfo.ۦۖۥ());
            appendText(sb, "uri", fileDownThreadInfo.ۦۗ۬());
            appendText(sb, "uri_resoluted", fileDownThreadInfo.ۦۗۡ());
            appendNumber(sb, "position", fileDownThreadInfo.ۦۖ۟());
            appendText(sb, "m3u8key", fileDownThreadInfo.ۦۖۛ());
            appendText(sb, "m3u8iv", fileDownThreadInfo.ۦۖۚ());
            appendNumber(sb, "split_file_type", fileDownThreadInfo.ۥۡ۬ۗ());
            appendFlag(sb, "has_byte_range", fileDownThreadInfo.ۦۗۢ());
            appendText(sb, "content_encoding", fileDownThreadInfo.ۦۖۢ());
            appendNumber(sb, "m3u8_thread_type", fileDownThreadInfo.ۦۖۙ());
            appendEscaped(sb, "m3u8_raw_url", fileDownThreadInfo.ۦۖۘ(), false);
            sb.append(" union all select ");
            count++;
            if (count > 450) {
                // flush the batch, dropping the trailing " union all select " (18 chars)
                commit = Boolean.TRUE;
                writableDatabase.execSQL(sb.substring(0, sb.length() - 18));
                sb.setLength(0);
                sb.append(insertPrefix);
                count = 0;
            } else commit = Boolean.FALSE;
        }
        if (commit == null || commit) {
            return;
        }

        writableDatabase.execSQL(sb.substring(0, sb.length() - 18));
    }

}
