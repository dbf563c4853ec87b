package app.core;

import android.database.sqlite.SQLiteDatabase;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Data access for the downloads database. The static upgrade migrates the schema, and deleteByTag
 * removes rows for one tag.
 */
public class DownloadInfoDao extends DatabaseHolder {

    public final String name;

    /**
     * Each step runs when oldVersion is below its number, so one call applies every later step in
     * ascending order. Later steps can rely on tables that earlier steps create. A version-1
     * database runs all of them, while a version-70 database runs only the last one.
     */
    public static void upgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            // Steps that only add columns go through execAlter. Steps that replace a table use
            // DROP IF EXISTS followed by create. That means re-running such a step discards the
            // rows already in that table.
            execAlter(db, "ALTER TABLE downloads ADD COLUMN length long");
        }
        if (oldVersion < 3) {
            db.execSQL("DROP TABLE IF EXISTS credentials");
            // This create already includes use_for_subdomain, so a database below version 3
            // reaches the version-33 ALTER with that column present.
            db.execSQL("create table credentials(_id integer primary key autoincrement, "
                    + "domain text not null unique, username text, password text, use_for_subdomain integer" +
                    " default 0)");
        }
        if (oldVersion < 7) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN hidden integer");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN m3u8threadnum integer");
            execAlter(db, "ALTER TABLE threads ADD COLUMN uri text");
            execAlter(db, "ALTER TABLE threads ADD COLUMN position long");
        }
        if (oldVersion < 8) {
            db.execSQL("DROP TABLE IF EXISTS app_version");
            db.execSQL("create table app_version(_id integer primary key autoincrement, "
                    + "version integer, day integer)");
        }

        if (oldVersion < 9) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN ordernum integer");
        }

        if (oldVersion < 10) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN is_torrent integer default 0");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN is_sequential integer default 0");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN file_priorities text");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN file_progress text");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN new_trackers text");

            // A limit of 0 is the default for rows that existed before this step.
            execAlter(db, "ALTER TABLE downloads ADD COLUMN torrent_down_limit integer default 0");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN torrent_up_limit integer default 0");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN torrent_seeders integer default 0");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN torrent_leechers integer default 0");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN torrent_finished long default 0");
        }

        if (oldVersion < 11) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN info_hash text");
        }

        if (oldVersion < 12) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN use_referer integer default 0");
        }

        if (oldVersion < 13) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN referer_orig text");
        }

        if (oldVersion < 14) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN use_db_resume integer default 0");
        }

        if (oldVersion < 15) {
            db.execSQL("DROP TABLE IF EXISTS website_download_limit");
            db.execSQL("create table website_download_limit(_id integer primary key autoincrement, "
                    + "domain text not null unique, download_limit integer, download_link integer, referer_link integer)");
        }

        if (oldVersion < 16) {
            db.execSQL("DROP TABLE IF EXISTS hosts_files");
            db.execSQL("create table hosts_files(_id integer primary key autoincrement, "
                    + "name text not null, file_name text unique not null, added long)");
        }

        if (oldVersion < 17) {
            // Downloads that existed before this step read as scheduled, because the default is 1.
            execAlter(db, "ALTER TABLE downloads ADD COLUMN scheduled integer default 1");
        }

        if (oldVersion < 18) {
            execAlter(db, "ALTER TABLE threads ADD COLUMN m3u8key text");
            execAlter(db, "ALTER TABLE threads ADD COLUMN m3u8iv text");
        }

        if (oldVersion < 19) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN cookies text");
        }

        if (oldVersion < 20) {
            db.execSQL("DROP TABLE IF EXISTS saved_pages");
            // This create already includes uuid, so a database below version 20 also meets the
            // version-57 ALTER with the column present.
            db.execSQL("create table saved_pages(_id integer primary key autoincrement, "
                    + "saved long, url text not null, title text, path text not null, " +
                    "icon_path text, uuid text)");
        }


        if (oldVersion < 21) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN thread_count_user integer default 0");
        }




        if (oldVersion < 22) {
            db.execSQL("DROP TABLE IF EXISTS recent_folders");
            db.execSQL("create table recent_folders(_id integer primary key autoincrement, "
                    + "path text unique not null)");
        }


        if (oldVersion < 24) {
            db.execSQL("DROP TABLE IF EXISTS domain_whitelist");
            db.execSQL("create table domain_whitelist(_id integer primary key autoincrement, "
                    + "domain text unique not null)");
        }



        if (oldVersion < 25) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN original_name text");
        }

        if (oldVersion < 26) {
            db.execSQL("DROP TABLE IF EXISTS host_sources");
            db.execSQL("create table host_sources(_id integer primary key autoincrement, "
                    + "host text unique not null, selected int default 1)");
        }

        if (oldVersion < 27) {
            db.execSQL("DROP TABLE IF EXISTS host_whitelist");
            db.execSQL("create table host_whitelist(_id integer primary key autoincrement, "
                    + "host text unique not null, selected int default 1)");
            db.execSQL("DROP TABLE IF EXISTS protected_content_consent");
            db.execSQL("create table protected_content_consent(_id integer primary key autoincrement, "
                    + "host text unique not null, selected int default 1)");
        }

        if (oldVersion < 28) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN old_parts_type integer default 0");
            // Only rows present at upgrade time get old_parts_type = 1. Rows inserted later take
            // the column default of 0, which is how old and new downloads are told apart. A
            // failure here is swallowed so the remaining steps still run.
            try {
                db.execSQL("update downloads set old_parts_type = 1");
            } catch (Throwable th) {

            }
        }

        if (oldVersion < 29) {
            execAlter(db, "ALTER TABLE threads ADD COLUMN split_file_type integer default 0");
        }

        if (oldVersion < 30) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN old_m3u8_type integer default 0");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN has_no_audio integer default 0");
            // Same split as version 28: existing downloads are marked 1 and new ones default to 0.
            try {
                db.execSQL("update downloads set old_m3u8_type = 1");
            } catch (Throwable th) {

            }
        }


        if (oldVersion < 31) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN advance_download_method integer default 1");
        }

        if (oldVersion < 32) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN link_type integer default 0");
        }

        if (oldVersion < 33) {
            // The credentials create in the version-3 step already declares this column. For
            // databases below 3, this ALTER therefore meets an existing column.
            execAlter(db, "ALTER TABLE credentials ADD COLUMN use_for_subdomain integer default 0");
        }

        if (oldVersion < 34) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN special_type integer default 0");
        }

        if (oldVersion < 35) {
            execAlter(db, "ALTER TABLE threads ADD COLUMN uri_resoluted text");
        }

        if (oldVersion < 36) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN new_torrent integer default 1");
        }

        if (oldVersion < 37) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN conversion_needed integer default 0");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN runtime double default 0");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN use_uuid4_parts integer default 1");
        }

        if (oldVersion < 38) {
            try {
                // host is unique, so the insert throws if the row already exists. That error is
                // swallowed so the upgrade continues.
                db.execSQL("insert into host_sources(host) values(?)", new Object[]{
                        "https://hostsfile.org/Downloads/hosts.txt"
                });
            } catch (Throwable th) {

            }
        }

        if (oldVersion < 39) {
            execAlter(db, "ALTER TABLE threads ADD COLUMN has_byte_range integer default 0");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN content_encoding text");
            execAlter(db, "ALTER TABLE threads ADD COLUMN content_encoding text");
        }

        if (oldVersion < 40) {
            try {
                db.execSQL("delete from host_sources where host = ?", new Object[]{
                        "https://raw.githubusercontent.com/EnergizedProtection/block/master/unified/formats/domains.txt"
                });
            } catch (Throwable th) {

            }
        }

        if (oldVersion < 41) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN move_file integer default 0");
        }

        if (oldVersion < 42) {
            db.execSQL("DROP TABLE IF EXISTS domain_disable_context_menu");
            db.execSQL("create table domain_disable_context_menu(_id integer primary key autoincrement, "
                    + "domain text unique not null)");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN active_time long default 0");
        }

        if (oldVersion < 43) {
            try {
                db.execSQL("delete from host_sources where host = ?", new Object[]{
                        "https://hosts-file.net/ad_servers.txt"
                });
            } catch (Throwable th) {

            }
        }

        if (oldVersion < 44) {
            db.execSQL("DROP TABLE IF EXISTS browser_tab_urls");
            // d_mode and order_id are already part of this create. The version-47 and version-58
            // ALTERs meet them as existing columns when the database started below 44.
            db.execSQL("create table browser_tab_urls(tab_id integer primary key, "
                    + "url text not null, title text, d_mode integer default 0, order_id integer)");


            db.execSQL("DROP TABLE IF EXISTS banner_details");
            // This create already contains every column that versions 45, 56, 66, 68 and 69 add
            // later. On databases below 44 those ALTERs hit columns that are already present.
            db.execSQL("create table banner_details(id integer primary key, " +
                    "shown_counter long default 0, " +
                    "icon text, " +
                    "title text, " +
                    "action_text text, " +
                    "bg_color text, " +
                    "a_bg_color text, " +
                    "t_text_color text, " +
                    "a_text_color text, " +
                    "ref_interval integer, " +
                    "disable integer default 0, " +
                    "url text, " +
                    "package_name text, " +
                    "tracking text, " +
                    "ignore_installed integer default 0, " +
                    "countries text, " +
                    "no_countries text, " +
                    "showIfPackagesInstalled text, " +
                    "showIfPackagesNotInstalled text, " +
                    "o_package_name text, " +
                    "deep_link text, " +
                    "strict_country integer default 0, " +
                    "version integer default 0, " +
                    "is_ad integer default 0, " +
                    "start_time_epoch long default 0, " +
                    "end_time_epoch long default 0)");
        }

        if (oldVersion < 45) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN audio_uri text");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN is_m3u8 integer default 0");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN is_m3u8_encrypted integer default 0");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN is_split_type integer default 0");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN part_count integer default 0");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN m3u8_percent_completeion integer default 0");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN thread_percents text");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN version integer default 0");
            // These four banner_details ALTERs only add anything for databases that were already
            // between versions 44 and 45.
            execAlter(db, "ALTER TABLE banner_details ADD COLUMN o_package_name text");
            execAlter(db, "ALTER TABLE banner_details ADD COLUMN deep_link text");
            execAlter(db, "ALTER TABLE banner_details ADD COLUMN strict_country integer default 0");
            execAlter(db, "ALTER TABLE banner_details ADD COLUMN version integer default 0");

            db.execSQL("DROP TABLE IF EXISTS domain_part_limit");
            db.execSQL("create table domain_part_limit(_id integer primary key autoincrement, "
                    + "domain text not null unique, part_limit integer default 0, use_for_subdomain integer " +
                    "default 0)");
        }

        if (oldVersion < 46) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN ffmpeg_concat_required integer default" +
                    " 0");
        }

        if (oldVersion < 47) {
            execAlter(db, "ALTER TABLE browser_tab_urls ADD COLUMN d_mode integer default 0");

            execAlter(db, "ALTER TABLE downloads ADD COLUMN identifier text");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN ffmpeg_concat_required_audio integer " +
                    "default" +
                    " 0");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN ffmpeg_concat_required_video integer " +
                    "default" +
                    " 0");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN additional_headers text");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN m3u8_key_req integer default 0");
            execAlter(db, "ALTER TABLE threads ADD COLUMN m3u8_thread_type integer default 0");


            db.execSQL("DROP TABLE IF EXISTS site_settings");
            // four_bit_store1 is part of this create, so the version-61 ALTER meets an existing
            // column on databases below 47.
            db.execSQL("create table site_settings(_id integer primary key autoincrement, " +
                    "domain text not null unique, features long default 0, one_bit_store long " +
                    "default 0, " +
                    "four_bit_store long default 0, " +
                    "four_bit_store1 long default 0, " +
                    "useragent text, " +
                    "additional_extensions text, " +
                    "additional_contenttypes text)");
        }


        if (oldVersion < 48) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN initial_url text");
            execAlter(db, "ALTER TABLE downloads ADD COLUMN secure_uri integer default 0");


            execAlter(db, "ALTER TABLE threads ADD COLUMN m3u8_raw_url text");
        }

        if (oldVersion < 49) {
            db.execSQL("DROP TABLE IF EXISTS browser_shortcut_menu_strip");
            // apply_icon_color and data2 are already in this create. The version-52 and version-64
            // ALTERs find them present on databases below 49.
            db.execSQL("create table browser_shortcut_menu_strip(_id integer primary key " +
                    "autoincrement, " +
                    "action_id integer, label text, data text, data2 integer default 0, " +
                    "apply_icon_color integer default 0)");
        }

        if (oldVersion < 50) {
            db.execSQL("DROP TABLE IF EXISTS browser_download_button_injection");
            db.execSQL("create table browser_download_button_injection(script_id " +
                    "integer, url text, domain text, match_condition text, " +
                    "disable_def_av_capture integer default 1, script text)");
        }


        if (oldVersion < 51) {
            db.execSQL("DROP TABLE IF EXISTS adblocker_filter_source_details");
            // Rows are keyed by the text uuid rather than an autoincrement id. The inserts in
            // later steps rely on that key.
            db.execSQL("create table adblocker_filter_source_details(" +
                    "uuid text primary key, " +
                    "enabled integer, " +
                    "name text, " +
                    "source_type integer, " +
                    "source_url text, " +
                    "source_size long default 0, " +
                    "source_last_modified long default 0, " +
                    "local_path text, " +
                    "local_size long default 0, " +
                    "local_last_updated long default 0, " +
                    "total_filter_count integer default 0, " +
                    "last_status_text text, " +
                    "order_id integer)");

            // The table must exist before seeding, which is why this call follows the create.
            seedFilterSources(db);
        }

        if (oldVersion < 52) {
            execAlter(db, "ALTER TABLE browser_shortcut_menu_strip ADD COLUMN apply_icon_color integer default 0");
        }

        if (oldVersion < 53) {
            migrateSettings(db, 18, false);
        }

        if (oldVersion < 54) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN additional_fields text");
        }



        if (oldVersion < 56) {
            try {
                // Turns on the listed sources if they exist. Because the prefs removal shares this
                // try, it is skipped whenever the update throws.
                db.execSQL("update adblocker_filter_source_details set enabled = 1 where uuid in(" +
                        "'UUID10', 'UUID20', 'UUID21', 'UUID22', 'UUID23', 'UUID24', 'UUID25')");
                AppUtils.getPrefs(AppUtils.getContext()).remove("abf_auto_download_last_run_new");
            } catch (Throwable th) {
                th.printStackTrace();
            }

            execAlter(db, "ALTER TABLE banner_details ADD COLUMN is_ad integer default 0");
        }

        if (oldVersion < 57) {
            execAlter(db, "ALTER TABLE saved_pages ADD COLUMN uuid text");
        }

        if (oldVersion < 58) {
            execAlter(db, "ALTER TABLE browser_tab_urls ADD COLUMN order_id integer");
            try {
                // Existing tabs had no order_id. Copying tab_id gives them an order that matches
                // their ids, for example tabs 3, 5, 9 get order_id 3, 5, 9.
                db.execSQL("update browser_tab_urls set order_id = tab_id");
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        if (oldVersion < 59) {
            db.execSQL("DROP TABLE IF EXISTS incognito_browser_tab_urls");
            db.execSQL("create table incognito_browser_tab_urls(tab_id integer primary key, " +
                    "url text not null, title text, d_mode integer default 0, order_id integer)");
        }

        if (oldVersion < 60) {
            try {
                // Same pattern as version 56: enable the listed uuids, then drop the same prefs
                // key.
                db.execSQL("update adblocker_filter_source_details set enabled = 1 where uuid in(" +
                        "'UUID13', 'UUID15', 'UUID16', 'UUID17')");
                AppUtils.getPrefs(AppUtils.getContext()).remove("abf_auto_download_last_run_new");
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        if (oldVersion < 61) {
            execAlter(db, "ALTER TABLE site_settings ADD COLUMN four_bit_store1 long default 0");


            boolean uuid26Present = false;
            boolean ffAdblockPresent = false;
            try {
                // orderId is passed to querySources before the inserts below draw from it. With
                // incrementAndGet each inserted row gets the next value: if orderId holds n,
                // UUID26 gets n+1 and UUID27 gets n+2, or just n+1 when only one is inserted.
                final AtomicInteger orderId = new AtomicInteger(0);
                Iterable<FilterSubscription> fss = querySources(db, false, orderId);
                // A source counts as present when either its uuid or its source address matches.
                // This stops a second copy being added when the uuid differs.
                for (FilterSubscription fs : fss) {
                    String sourceUrl = AppUtils.substringBefore(AppUtils.getHost(fs.getSourceUrl()),
                            "/");
                    if ("UUID26".equalsIgnoreCase(fs.getUuid())
                            || "abp.oisd.nl".equalsIgnoreCase(sourceUrl)) {
                        uuid26Present = true;
                    } else if ("UUID27".equalsIgnoreCase(fs.getUuid())
                            || "raw.githubusercontent.com/example-user/fuckfuckadblock/master/fuckfuckadblock.txt".equalsIgnoreCase(sourceUrl)) {
                        ffAdblockPresent = true;
                    }
                }

                if (!uuid26Present) {
                    try {
                        db.execSQL("insert into adblocker_filter_source_details(" +
                                        "uuid, enabled, name, source_type, source_url, local_path, order_id) " +
                                        "values(?, ?, ?, ?, ?, ?, ?)", new Object[]{
                                "UUID26", 1, "OISD Abp Full",
                                SourceType.WEB.getId(), "https://abp.oisd.nl",
                                AppUtils.getFilterStore(AppUtils.getContext())
                                        .getLocalPath("UUID26"), orderId.incrementAndGet()
                        });
                    } catch (Throwable th) {
                    }
                }

                if (!ffAdblockPresent) {
                    try {
                        db.execSQL("insert into adblocker_filter_source_details(" +
                                        "uuid, enabled, name, source_type, source_url, local_path, order_id) " +
                                        "values(?, ?, ?, ?, ?, ?, ?)", new Object[]{
                                "UUID27", 1, "FFAdblock (Anti-Adblock Killer)", SourceType.WEB.getId(),
                                "https://raw.githubusercontent.com/example-user/fuckfuckadblock/master/fuckfuckadblock.txt",
                                AppUtils.getFilterStore(AppUtils.getContext())
                                        .getLocalPath("UUID27"), orderId.incrementAndGet()
                        });
                    } catch (Throwable th) {
                    }
                }

                // The prefs key is removed only when at least one source was inserted, or at least
                // attempted.
                if (!uuid26Present || !ffAdblockPresent) {
                    try {
                        AppUtils.getPrefs(AppUtils.getContext()).remove("abf_auto_download_last_run_new");
                    } catch (Throwable th) {
                    }
                }
            } catch (Throwable th) {
            }
        }

        if (oldVersion < 62) {
            db.execSQL("DROP TABLE IF EXISTS url_app_mapping_details");
            db.execSQL("create table url_app_mapping_details(_id integer primary key autoincrement, " +
                    "domain text unique not null, mapping text not null)");
        }

        if (oldVersion < 63) {
            // The true argument is specific to this step. The callee decides what it means.
            applyDefaults(db, true);
        }

        if (oldVersion < 64) {
            execAlter(db, "ALTER TABLE browser_shortcut_menu_strip ADD COLUMN data2 integer default 0");
        }

        if (oldVersion < 65) {
            // Unlike its neighbours, this step has no try. An exception in these updates
            // propagates out of upgrade and stops the remaining steps. Each update rewrites only
            // rows whose source_url exactly equals the old value.
            db.execSQL("update adblocker_filter_source_details set source_url = ? where source_url = ?", new String[]{
                    "https://malware-filter.gitlab.io/malware-filter/urlhaus-filter-online.txt",
                    "https://filter-owner-a.example/malware-filter/urlhaus-filter-online.txt"
            });
            // Renames the source and points it at the new address in a single statement, so name
            // and source_url always change together.
            db.execSQL("update adblocker_filter_source_details set name = ?, source_url = ? where source_url = ?", new String[]{
                    "1Hosts (Lite)",
                    "https://filter-owner-b.example/1Hosts/Lite/hosts.txt",
                    "https://block.energized.pro/basic/formats/domains.txt"
            });
        }

        if (oldVersion < 66) {
            execAlter(db, "ALTER TABLE banner_details ADD COLUMN no_countries text");
        }

        if (oldVersion < 67) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN moved integer default 0");
        }

        if (oldVersion < 68) {
            execAlter(db, "ALTER TABLE banner_details ADD COLUMN showIfPackagesInstalled text");
            execAlter(db, "ALTER TABLE banner_details ADD COLUMN showIfPackagesNotInstalled text");
        }

        if (oldVersion < 69) {
            execAlter(db, "ALTER TABLE banner_details ADD COLUMN start_time_epoch long default 0");
            execAlter(db, "ALTER TABLE banner_details ADD COLUMN end_time_epoch long default 0");
        }

        if (oldVersion < 70) {
            execAlter(db, "ALTER TABLE downloads ADD COLUMN dir_is_folder integer default 0");
        }

        if (oldVersion < 71) {
            db.execSQL("DROP TABLE IF EXISTS dns_resolution");
            // A domain may map to several ips, but each (domain, ip) pair can appear only once.
            db.execSQL("create table dns_resolution(_id integer primary key autoincrement, " +
                    "domain text not null, " +
                    "ip text not null, unique (domain, ip))");
        }
    }





    /**
     * Matches tags case-insensitively by upper-casing both the column and the argument. For
     * example, tag "abc" removes rows tagged "ABC" or "Abc".
     */
    public void deleteByTag(String tag) {
        try {
            SQLiteDatabase db = getDatabase();
            // threads rows are deleted before downloads rows. If this delete throws, the downloads
            // delete is skipped and those rows remain.
            db.execSQL("delete from threads where upper(tag) = ?",
                    new Object[]{tag.toUpperCase()});

            db.execSQL("delete from downloads where upper(tag) = ?",
                    new Object[]{tag.toUpperCase()});
        } catch (Exception e) {

        }

    }




}
