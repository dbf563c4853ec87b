package idm.internet.download.manager;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.text.TextUtils;
import app.core.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import me.zhanghai.android.materialprogressbar.R;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only a static helper and is abstract, so it is never instantiated.
 */
public abstract class DownloadDialogs {

    /**
     * Reads the preferences of an XML resource into a list of {@link AppSettingInfo}, each with its
     * caption, summary and entries in the activity's language and in the application's language.
     */
    public static List readSettings(Activity activity, String category, int xmlResourceId,
                                    boolean isStandard) throws IOException, XmlPullParserException {
        List settingInfos = new ArrayList<>();
        XmlResourceParser parser = null;
        try {
            // An unknown id makes getXml throw Resources.NotFoundException before any setting is
            // read. The parser then stays null when the finally block runs.
            parser = activity.getResources().getXml(xmlResourceId);
            // Starts at -1 so the pre-increment gives the first setting order 0. Only tags with a
            // non-empty key take a number. A setting dropped later by a failure has already used
            // its number, so the orders in the list can have gaps.
            int order = -1;
            // Settings that appear before any PreferenceScreen get empty category names.
            String altCategoryName = "";
            String categoryName = "";
            for (; parser.getEventType() != XmlResourceParser.END_DOCUMENT; parser.next()) {
                // Only start tags are examined and end tags are ignored. Leaving a nested
                // PreferenceScreen therefore does not restore the outer screen's name, and later
                // settings carry the most recent screen title.
                if (parser.getEventType() != XmlResourceParser.START_TAG) continue;
                // A PreferenceScreen is not a setting. It only sets the category names used for
                // the settings that follow it.
                if (AppUtils.equalsAny(parser.getName(), "PreferenceScreen")) {
                    String categoryTitle = readAttribute(parser, "title");
                    // A title of the form "@name" names a string resource, looked up by the part
                    // after "@". A literal title is used unchanged for both languages.
                    if (categoryTitle.startsWith("@")) {
                        int resid = AppUtils.getIdFromName(categoryTitle.substring(1));
                        // The activity's resources give the text in the activity's language, and
                        // the application context's resources give it in the application's
                        // language, which becomes the alternate value. Every caption, summary and
                        // entry below is read both ways.
                        categoryName = activity.getString(resid);
                        altCategoryName = activity.getApplicationContext().getString(resid);
                    } else {
                        categoryName = categoryTitle;
                        altCategoryName = categoryTitle;
                    }
                    // Keeps the screen itself out of the list.
                    continue;
                }
                // A setting that fails to load is left out of the list.
                try {
                    // A fresh info object is built for every start tag. Tags without a key
                    // attribute are dropped by the check below before they take an order.
                    AppSettingInfo appSettingInfo = new AppSettingInfo(isStandard, category, categoryName,
                            altCategoryName);
                    appSettingInfo.setKey(readAttribute(parser, "key"));
                    // This continue still advances the parser through the for loop's update step,
                    // and it leaves order unchanged.
                    if (TextUtils.isEmpty(appSettingInfo.getKey())) continue;
                    appSettingInfo.setOrder(++order);

                    // Caption
                    if (AppUtils.equalsAny(appSettingInfo.getKey(), "fullScreenOption")) {
                        int captionId = 2131952697;
                        int suffixId = 2131954391;
                        String caption = activity.getString(captionId);
                        // The suffix is a format string filled with an empty argument, so its
                        // placeholder vanishes, and trim drops any space left at either end. The
                        // alternate suffix is handled the same way.
                        String suffix = activity.getString(suffixId, "").trim();
                        appSettingInfo.setCaption(TextUtils.concat(caption, " (", suffix, ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId);
                        String altSuffix = activity.getApplicationContext().getString(suffixId, "").trim();
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "search")) {
                        int captionId = 2131954041;
                        int suffixId = 2131953234;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId), " (",
                                activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId);
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "suggestions_choice")) {
                        int captionId = 2131953672;
                        int suffixId = 2131953234;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId), " (",
                                activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId);
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "rv_img_srch")) {
                        int captionId = 2131953665;
                        int suffixId = 2131953234;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId), " (",
                                activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId);
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "search_inc")) {
                        int captionId = 2131954041;
                        int suffixId = 2131952839;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId), " (",
                                activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId);
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "suggestions_choice_inc")) {
                        int captionId = 2131953672;
                        int suffixId = 2131952839;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId), " (",
                                activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId);
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "rv_img_srch_inc")) {
                        int captionId = 2131953665;
                        int suffixId = 2131952839;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId), " (",
                                activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId);
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "wbcmara")) {
                        int captionId = 2131951765;
                        int argId = 2131953377;
                        int suffixId = 2131953234;
                        // Here the caption resource is itself a format string whose argument is
                        // another string resource, and the result still gets a " (suffix)" tail.
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId,
                                activity.getString(argId)), " (", activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "wbmpara")) {
                        int captionId = 2131951765;
                        int argId = 2131953380;
                        int suffixId = 2131953234;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId,
                                activity.getString(argId)), " (", activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "wbloara")) {
                        int captionId = 2131951765;
                        int argId = 2131953379;
                        int suffixId = 2131953234;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId,
                                activity.getString(argId)), " (", activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "wbcmaraig")) {
                        int captionId = 2131951765;
                        int argId = 2131953377;
                        int suffixId = 2131952839;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId,
                                activity.getString(argId)), " (", activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "wbmparaig")) {
                        int captionId = 2131951765;
                        int argId = 2131953380;
                        int suffixId = 2131952839;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId,
                                activity.getString(argId)), " (", activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "wbloaraig")) {
                        int captionId = 2131951765;
                        int argId = 2131953379;
                        int suffixId = 2131952839;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId,
                                activity.getString(argId)), " (", activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "skip_editor_download_click")) {
                        int captionId = 2131953831;
                        int argId = 2131951671;
                        // This caption is only the formatted string, with no suffix.
                        appSettingInfo.setCaption(activity.getString(captionId, activity.getString(argId)));
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "cb_req_desktop_persist")) {
                        int captionId = 2131952962;
                        int argId = 2131953589;
                        appSettingInfo.setCaption(activity.getString(captionId, activity.getString(argId)));
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "add_browser_launcher")) {
                        int captionId = 2131951709;
                        // The argument is the app_name_browser string resource.
                        int argId = R.string.app_name_browser;
                        appSettingInfo.setCaption(activity.getString(captionId, activity.getString(argId)));
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "shortcuts_address_bar")) {
                        int captionId = 2131953767;
                        int suffixId = 2131953256;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId), " (",
                                activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId);
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_pref_primary_tile")) {
                        int captionId = 2131953721;
                        int argId = 2131953450;
                        appSettingInfo.setCaption(activity.getString(captionId, activity.getString(argId)));
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_pref_secondary_tile")) {
                        int captionId = 2131953721;
                        int argId = 2131953681;
                        appSettingInfo.setCaption(activity.getString(captionId, activity.getString(argId)));
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_pref_tertiary_tile")) {
                        int captionId = 2131953721;
                        int argId = 2131954005;
                        appSettingInfo.setCaption(activity.getString(captionId, activity.getString(argId)));
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_pref_quaternary_tile")) {
                        int captionId = 2131953721;
                        int argId = 2131952690;
                        appSettingInfo.setCaption(activity.getString(captionId, activity.getString(argId)));
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_pref_close_app_on_exit_click")) {
                        int captionId = 2131952026;
                        int argId = 2131952496;
                        appSettingInfo.setCaption(activity.getString(captionId, activity.getString(argId)));
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_convert_ts_files_ffmpeg_error")) {
                        // The literal ".ts" is the format argument, the same in both languages.
                        appSettingInfo.setCaption(activity.getString(2131953058, ".ts"));
                        String altCaption = activity.getApplicationContext().getString(2131953058, ".ts");
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_convert_ts_files_ffmpeg")) {
                        int captionId = 2131952073;
                        int suffixId = 2131953248;
                        appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId), " (",
                                activity.getString(suffixId), ")").toString());
                        String altCaption = activity.getApplicationContext().getString(captionId);
                        String altSuffix = activity.getApplicationContext().getString(suffixId);
                        appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_pref_select_default_app_open_file_types")) {
                        // Formatting with an empty argument and collapsing every run of
                        // whitespace, line breaks included, to one space keeps the caption on a
                        // single line. For example, "Pick\n  apps" becomes "Pick apps".
                        appSettingInfo.setCaption(activity.getString(2131953698, "").replaceAll("\\s+", " "));
                        String altCaption = activity.getApplicationContext().getString(2131953698, "")
                                .replaceAll("\\s+", " ");
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_pref_advance_download_method")) {
                        // This branch sets the summary, not the caption, so this setting gets no
                        // caption. The summary step below replaces this text, and its alternate,
                        // if the XML element has a summary attribute. The first string is trimmed,
                        // passed through AppUtils.appendSuffix with ".", trimmed again and joined
                        // to the second with ". ".
                        appSettingInfo.setSummary(TextUtils.concat(AppUtils.appendSuffix(activity.getString(2131951735)
                                .trim(), ".").trim(), ". ", activity.getString(2131951734)).toString());
                        String altSummary = activity.getApplicationContext().getString(2131951735).trim();
                        altSummary = AppUtils.appendSuffix(altSummary, ".").trim();
                        appSettingInfo.setAltSummary(TextUtils.concat(altSummary,
                                ". ", activity.getApplicationContext().getString(2131951734)).toString());
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "switch_off_wifi_all_downloads_finish")) {
                        // Below Q this key gets no caption at all. The title fallback sits in the
                        // final else branch, which a matched key never reaches.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            int captionId = 2131953947;
                            int suffixId = 2131952606;
                            // On Q and above the suffix format gets "10+" as its argument.
                            appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId), " (",
                                    activity.getString(suffixId, "10+"), ")").toString());
                            String altCaption = activity.getApplicationContext().getString(captionId);
                            String altSuffix = activity.getApplicationContext().getString(suffixId, "10+");
                            appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                        }
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "switch_off_wifi_all_downloads_finish_only")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            int captionId = 2131953948;
                            int suffixId = 2131952606;
                            appSettingInfo.setCaption(TextUtils.concat(activity.getString(captionId), " (",
                                    activity.getString(suffixId, "10+"), ")").toString());
                            String altCaption = activity.getApplicationContext().getString(captionId);
                            String altSuffix = activity.getApplicationContext().getString(suffixId, "10+");
                            appSettingInfo.setAltCaption(TextUtils.concat(altCaption, " (", altSuffix, ")").toString());
                        }
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "smbpndetc")) {
                        // The caption format takes the string array's items joined by ", ", e.g.
                        // {"a", "b"} gives "a, b".
                        appSettingInfo.setCaption(activity.getString(2131953788, TextUtils.join(", ", activity
                                .getResources().getStringArray(2130903089))));
                        String altCaption = activity.getApplicationContext().getString(2131953788,
                                TextUtils.join(", ", activity.getApplicationContext().getResources()
                                        .getStringArray(2130903089)));
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "usstdmtf")) {
                        int captionId = 2131954284;
                        int argId = 2131953574;
                        appSettingInfo.setCaption(activity.getString(captionId, activity.getString(argId)));
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "pdit1dmplus")) {
                        int captionId = 2131954269;
                        int argId = 2131953177;
                        appSettingInfo.setCaption(activity.getString(captionId, activity.getString(argId)));
                        String altCaption = activity.getApplicationContext().getString(captionId,
                                activity.getApplicationContext().getString(argId));
                        appSettingInfo.setAltCaption(altCaption);
                    } else if (!AppUtils.equalsAny(appSettingInfo.getKey(), "password")) {
                        // The caption of any other setting (the password setting excepted) comes from its title.
                        String rTitle = readAttribute(parser, "title");
                        // No title attribute means no caption.
                        if (rTitle != null) {
                            if (!rTitle.startsWith("@")) {
                                // A literal title is the same in every language, so no alternate
                                // caption is set.
                                appSettingInfo.setCaption(rTitle);
                            } else {
                                // A title of the form "@name" is looked up by the part after "@"
                                // and read in both languages.
                                int resid = AppUtils.getIdFromName(rTitle.substring(1));
                                appSettingInfo.setCaption(activity.getString(resid));
                                String altCaption = activity.getApplicationContext().getString(resid);
                                appSettingInfo.setAltCaption(altCaption);
                                // The alternate caption is kept only when AppUtils.isSame does not
                                // report it equal to the caption, so a non-null alternate means
                                // the two languages give different text. Summaries and entries
                                // below follow the same rule.
                                if (AppUtils.isSame(appSettingInfo.getCaption(), appSettingInfo.getAltCaption()))
                                    appSettingInfo.setAltCaption(null);
                            }
                        }
                    }

                    // Summary
                    if (AppUtils.equalsAny(appSettingInfo.getKey(), "create_browser_shortcut")) {
                        int summaryId = 2131952118;
                        int argId = R.string.app_name_browser;
                        appSettingInfo.setSummary(activity.getString(summaryId, activity.getString(argId)));
                        String altSummary = activity.getApplicationContext().getString(summaryId,
                                activity.getApplicationContext().getString(argId));
                        appSettingInfo.setAltSummary(altSummary);
                    } else {
                        String rSummary = readAttribute(parser, "summary");
                        if (rSummary != null) {
                            // A literal summary is used as is, with no alternate.
                            if (!rSummary.startsWith("@")) {
                                appSettingInfo.setSummary(rSummary);
                            } else {
                                int resid = AppUtils.getIdFromName(rSummary.substring(1));
                                appSettingInfo.setSummary(activity.getString(resid));
                                String altSummary = activity.getApplicationContext().getString(resid);
                                appSettingInfo.setAltSummary(altSummary);
                                if (AppUtils.isSame(appSettingInfo.getSummary(), appSettingInfo.getAltSummary()))
                                    appSettingInfo.setAltSummary(null);
                            }
                        }
                    }

                    // Entries
                    if (AppUtils.equalsAny(appSettingInfo.getKey(), "nav_gesture_override")) {
                        // Entries are stored as one string joined with "`~>", e.g. {"A", "B", "C"}
                        // becomes "A`~>B`~>C". Whatever splits it must use the same separator, and
                        // an entry whose text contains "`~>" would split into extra entries. The
                        // array order is kept.
                        appSettingInfo.setEntries(TextUtils.join("`~>", new String[]{activity.getString(2131953252),
                                activity.getString(2131952898),
                                activity.getString(2131952696),
                                activity.getString(2131952723),
                                activity.getString(2131953617)}));
                        appSettingInfo.setAltEntries(TextUtils.join("`~>", new String[]{activity.getApplicationContext().getString(2131953252),
                                activity.getApplicationContext().getString(2131952898),
                                activity.getApplicationContext().getString(2131952696),
                                activity.getApplicationContext().getString(2131952723),
                                activity.getApplicationContext().getString(2131953617)}));
                        if (AppUtils.isSame(appSettingInfo.getEntries(), appSettingInfo.getAltEntries()))
                            appSettingInfo.setAltEntries(null);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "url_contents")) {
                        appSettingInfo.setEntries(TextUtils.join("`~>", activity.getResources()
                                .getStringArray(2130903095)));
                        appSettingInfo.setAltEntries(TextUtils.join("`~>", activity.getApplicationContext()
                                .getResources().getStringArray(2130903095)));
                        if (AppUtils.isSame(appSettingInfo.getEntries(), appSettingInfo.getAltEntries()))
                            appSettingInfo.setAltEntries(null);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "drm_protected_video_handling")) {
                        appSettingInfo.setEntries(TextUtils.join("`~>", activity.getResources()
                                .getStringArray(2130903050)));
                        appSettingInfo.setAltEntries(TextUtils.join("`~>", activity.getApplicationContext()
                                .getResources().getStringArray(2130903050)));
                        if (AppUtils.isSame(appSettingInfo.getEntries(), appSettingInfo.getAltEntries()))
                            appSettingInfo.setAltEntries(null);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "rendering_mode")) {
                        appSettingInfo.setEntries(TextUtils.join("`~>", new String[]{activity.getString(2131953193),
                                activity.getString(2131953191),
                                activity.getString(2131953189),
                                activity.getString(2131953192),
                                activity.getString(2131953190)}));
                        appSettingInfo.setAltEntries(TextUtils.join("`~>", new String[]{activity.getApplicationContext().getString(2131953193),
                                activity.getApplicationContext().getString(2131953191),
                                activity.getApplicationContext().getString(2131953189),
                                activity.getApplicationContext().getString(2131953192),
                                activity.getApplicationContext().getString(2131953190)}));
                        if (AppUtils.isSame(appSettingInfo.getEntries(), appSettingInfo.getAltEntries()))
                            appSettingInfo.setAltEntries(null);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_pref_primary_tile",
                            "idm_pref_secondary_tile", "idm_pref_tertiary_tile", "idm_pref_quaternary_tile")) {
                        // Tile entries are built per call, once for each language, and shared by
                        // all four tile keys.
                        List tileEntries = getTileEntries(activity);
                        List altTileEntries = getTileEntries(activity.getApplicationContext());
                        appSettingInfo.setEntries(TextUtils.join("`~>", tileEntries));
                        appSettingInfo.setAltEntries(TextUtils.join("`~>", altTileEntries));
                        if (AppUtils.isSame(appSettingInfo.getEntries(), appSettingInfo.getAltEntries()))
                            appSettingInfo.setAltEntries(null);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "seactioncond")) {
                        // Three entries in a fixed order. The first and third pass through
                        // AppUtils.appendSuffix with "!", and the second is used as read.
                        String title2 = AppUtils.appendSuffix(activity.getString(2131952321), "!");
                        String summary2 = activity.getString(2131953245);
                        String summary3 = AppUtils.appendSuffix(activity.getString(2131952615), "!");
                        CharSequence[] entries = new CharSequence[]{title2, summary2, summary3};
                        String altTitle2 = AppUtils.appendSuffix(activity.getApplicationContext()
                                .getString(2131952321), "!");
                        String altSummary2 = activity.getApplicationContext().getString(2131953245);
                        String altSummary3 = AppUtils.appendSuffix(activity.getApplicationContext()
                                .getString(2131952615), "!");
                        CharSequence[] altEntries = new CharSequence[]{altTitle2, altSummary2, altSummary3};
                        appSettingInfo.setEntries(TextUtils.join("`~>", entries));
                        appSettingInfo.setAltEntries(TextUtils.join("`~>", altEntries));
                        if (AppUtils.isSame(appSettingInfo.getEntries(), appSettingInfo.getAltEntries()))
                            appSettingInfo.setAltEntries(null);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_pref_information_shown_window_overlay")) {
                        appSettingInfo.setEntries(TextUtils.join("`~>", new String[]{activity.getString(2131952619),
                                activity.getString(2131953462),
                                activity.getString(2131953871),
                                activity.getString(2131952492)}));
                        appSettingInfo.setAltEntries(TextUtils.join("`~>", new String[]{activity.getApplicationContext().getString(2131952619),
                                activity.getApplicationContext().getString(2131953462),
                                activity.getApplicationContext().getString(2131953871),
                                activity.getApplicationContext().getString(2131952492)}));
                        if (AppUtils.isSame(appSettingInfo.getEntries(), appSettingInfo.getAltEntries()))
                            appSettingInfo.setAltEntries(null);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_pref_move_files_download_finish")) {
                        appSettingInfo.setEntries(TextUtils.join("`~>", new String[]{activity.getString(2131952260),
                                activity.getString(2131953978),
                                activity.getString(2131952403),
                                activity.getString(2131952404),
                                activity.getString(2131953106),
                                activity.getString(2131952251)}));
                        appSettingInfo.setAltEntries(TextUtils.join("`~>", new String[]{activity.getApplicationContext().getString(2131952260),
                                activity.getApplicationContext().getString(2131953978),
                                activity.getApplicationContext().getString(2131952403),
                                activity.getApplicationContext().getString(2131952404),
                                activity.getApplicationContext().getString(2131953106),
                                activity.getApplicationContext().getString(2131952251)}));
                        if (AppUtils.isSame(appSettingInfo.getEntries(), appSettingInfo.getAltEntries()))
                            appSettingInfo.setAltEntries(null);
                    } else if (AppUtils.equalsAny(appSettingInfo.getKey(), "idm_pref_select_tabs")) {
                        // Tab names come from DownloadUtils.getTabs, once with the activity and
                        // once with the application context.
                        List tabs = DownloadUtils.getTabs(activity);
                        List altTabs = DownloadUtils.getTabs(activity.getApplicationContext());
                        appSettingInfo.setEntries(TextUtils.join("`~>", tabs));
                        appSettingInfo.setAltEntries(TextUtils.join("`~>", altTabs));
                        if (AppUtils.isSame(appSettingInfo.getEntries(), appSettingInfo.getAltEntries()))
                            appSettingInfo.setAltEntries(null);
                    } else {
                        // Entries of any other setting come from its "entries" array resource, if it has one.
                        try {
                            String rEntries = readAttribute(parser, "entries");
                            // Only "@name" references are read. An entries attribute given as
                            // literal text is ignored.
                            if (rEntries != null && rEntries.startsWith("@")) {
                                int resid = AppUtils.getIdFromName(rEntries.substring(1));
                                appSettingInfo.setEntries(TextUtils.join("`~>", activity.getResources()
                                        .getStringArray(resid)));
                                appSettingInfo.setAltEntries(TextUtils.join("`~>", activity.getApplicationContext()
                                        .getResources().getStringArray(resid)));
                                if (AppUtils.isSame(appSettingInfo.getEntries(), appSettingInfo.getAltEntries()))
                                    appSettingInfo.setAltEntries(null);
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                    // Reached only if every step above completed. Any Throwable thrown while
                    // building the caption or summary drops this setting silently. Failures
                    // outside this inner try, such as reading a screen title or parser.next(), end
                    // the whole method instead.
                    settingInfos.add(appSettingInfo);
                } catch (Throwable ignored) {
                }
            }
            // Returns from inside the try, so the finally block still closes the parser before the
            // list reaches the caller.
            return settingInfos;
        } finally {
            // Runs both after the normal return and when an exception escapes, so the parser is
            // closed on every path.
            AppUtils.closeQuietly(parser);
        }
    }

}
