package app.core;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreferenceMigrator extends ContextualBase {
    public PreferenceMigrator(Context context) {
        super(context, context.getPackageName(), 2);
    }

    /** Writes a value into the migrated store, so a later migration keeps it. */
    public boolean putString(String key, String value) {
        return getStore().put(key, value);
    }

    @Override
    public void onCreate(int version)
    {
        try {
            super.onCreate(version);


            ((PreferenceStorage)getDatabase()).setEnabled(false);
            List<Migration> migrate = new ArrayList<>();
            Map<String, String> legacy = legacyKeys();

            try {
                Context context = getContext();
                Map<String, ?> map = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getAll();
                if (map != null)
                {
                    for (String key : map.keySet()) {
                        String connectionKey = key;
                        if (legacy.containsKey(key)) {
                            connectionKey = legacy.get(key);
                        }

                        migrate.add(new SharedPreferencesImport(getContext(), "settings", key, connectionKey));
                    }
                }
            }
            catch (Throwable ex) {

            }


            String sharedPrefKey = getContext().getPackageName() + "_preferences";
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_theme", "idm_pref_theme"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_language", "idm_pref_language"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_smart_download", "idm_pref_smart_download"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_smart_download_all", "idm_pref_smart_download_all"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_auto_open_webpage_browser", "idm_pref_auto_open_webpage_browser"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_disable_cataloguing", "idm_pref_disable_cataloguing"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "download_folder", "download_folder_new"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "internal_card_path", "internal_card_path"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "external_card_path", "external_card_path"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_wifi", "idm_pref_wifi"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_customize_progress_bar", "idm_pref_customize_progress_bar"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_show_file_types_filter", "idm_pref_show_file_types_filter"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_show_time_filter", "idm_pref_show_time_filter"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_show_multi_part", "idm_pref_show_multi_part"));

            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_vibrate", "idm_pref_vibrate"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_sound", "idm_pref_sound"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_sound_ringtone", "idm_pref_sound_ringtone"));

            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_notifications", "idm_pref_notifications"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_show_progressbar_notification", "idm_pref_show_progressbar_notification"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_clear_notifications", "idm_pref_clear_notifications"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_disable_toast_download_added_started", "idm_pref_disable_toast_download_added_started"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_combine_notifications", "idm_pref_combine_notifications"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_combine_notifications_show_detailed", "idm_pref_combine_notifications_show_detailed"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_show_toast_error", "idm_pref_show_toast_error"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_show_toast_complete", "idm_pref_show_toast_complete"));

            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_retry", "idm_pref_retry"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_retry_count", "idm_pref_retry_count"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_retry_interval", "idm_pref_retry_interval"));

            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_proxy", "idm_pref_proxy"));

            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_proxy_type", "idm_pref_proxy_type"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_proxy_host", "idm_pref_proxy_host"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_proxy_port", "idm_pref_proxy_port"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_proxy_user", "idm_pref_proxy_user"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_proxy_pass", "idm_pref_proxy_pass"));


            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_download_count", "idm_pref_download_count"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_download_part", "idm_pref_download_part"));

            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_speed_limiter", "idm_pref_speed_limiter"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_timeout", "idm_pref_timeout"));

            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_speed_limit", "idm_pref_speed_limit"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_use_media_provider", "idm_pref_use_media_provider"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_wifi_lock", "idm_pref_wifi_lock"));

            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_create_empty_file", "idm_pref_create_empty_file"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_hide_vpn_message", "idm_pref_hide_vpn_message"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_user_agent", "idm_pref_user_agent"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "idm_pref_user_agent_index", "idm_pref_user_agent_index"));


            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "theme_custom_dark_colors", "theme_custom_dark_colors"));
            migrate.add(new SharedPreferencesImport(getContext(), sharedPrefKey, "theme_custom_light_colors", "theme_custom_light_colors"));


            legacy.clear();
            migrate(migrate.toArray(new SharedPreferencesImport[0]));

            migrate.clear();

            ((PreferenceStorage)getDatabase()).setEnabled(true);
        }
        catch (Throwable ex)
        {
            ((PreferenceStorage)getDatabase()).setEnabled(true);
            return;
        }

        try {
            //update added media files

            Map<String, String> cols = DownloadManager.getInstance().getDatabase().getMediaUris();

            //covert downloaded content uri to absolute path
            Map<String, String> newCols = new HashMap<>();

            for(Map.Entry<String, String> entry : cols.entrySet() )
            {
                try {
                    String uri = entry.getValue();
                    Uri path = Uri.parse(uri);
                    String absolutePath = SmartFile.getPath(getContext(),path);
                    if(!AppUtils.isEmpty(absolutePath)) {
                        newCols.put(entry.getKey(),absolutePath);
                    }
                }
                catch (Throwable ex)
                {

                }
            }
            DownloadManager.getInstance().getDatabase().setMediaPaths(newCols);
        }
        catch (Throwable ex)
        {

        }



    }

    @Override
    public void onUpgrade(int oldVersion, int newVersion)
    {

        try {
            super.onUpgrade(oldVersion, newVersion);

            if (oldVersion < 2) {
                Map<String, ?> map = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).getAll();
                if (map != null) {

                    List<Migration> migrate = new ArrayList<>();
                    Map<String, String> legacy = legacyKeys();

                    ((PreferenceStorage)getDatabase()).setEnabled(false);

                    try {
                        for (String key : map.keySet()) {
                            String connectionKey = key;
                            if (legacy.containsKey(key)) {
                                connectionKey = legacy.get(key);
                            }

                            migrate.add(new SharedPreferencesImport(getContext(), "settings", key, connectionKey));
                        }
                    } catch (Throwable ex) {
                    }

                    legacy.clear();
                    migrate(migrate.toArray(new SharedPreferencesImport[0]));
                    migrate.clear();

                    ((PreferenceStorage)getDatabase()).setEnabled(true);
                }
            }
        }
        catch (Throwable ex)
        {
            ((PreferenceStorage)getDatabase()).setEnabled(true);
        }
    }



    public final Map<String, String> legacyKeys()
    {
        Map<String, String> legacy = new HashMap<>();

        legacy.put("enableflash", "cb_flash");
        legacy.put("blockimages", "cb_images");
        legacy.put("cache", "clear_cache_exit");
        legacy.put("cookies", "allow_cookies");

        legacy.put("fullscreen", "fullscreen");
        legacy.put("hidestatus", "fullScreenOption");

        legacy.put("home", "home");
        legacy.put("incognitocookies", "incognito_cookies");
        legacy.put("java", "cb_javascript");
        legacy.put("overviewmode", "overViewMode");
        legacy.put("newwindows", "allow_new_window");
        legacy.put("restoreclosed", "restore_tabs");
        legacy.put("passwords", "password");
        legacy.put("search", "search");
        legacy.put("searchurl", "searchurl");
        legacy.put("textreflow", "text_reflow");
        legacy.put("textsize", "text_size");
        legacy.put("wideviewport", "wideViewPort");
        legacy.put("agentchoose", "agent");

        legacy.put("userAgentString", "userAgentString");
        legacy.put("clearHistoryExit", "clear_history_exit");
        legacy.put("clearCookiesExit", "clear_cookies_exit");
        legacy.put("renderMode", "rendering_mode");
        legacy.put("thirdParty", "third_party");
        legacy.put("colorMode", "cb_colormode");
        legacy.put("urlContent", "url_contents");
        legacy.put("invertColors", "invertColors");
        legacy.put("readingTextSize", "readingTextSize");
        legacy.put("textEncoding", "text_encoding");
        legacy.put("clearWebStorageExit", "clear_webstorage_exit");
        legacy.put("doNotTrack", "do_not_track");
        legacy.put("removeIdentifyingHeaders", "remove_identifying_headers");
        legacy.put("swapBookmarksAndTabs", "cb_swapdrawers");

        legacy.put("searchSuggestions", "suggestions_choice");

        return legacy;
    }
}
