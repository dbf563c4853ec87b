package app.core;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.CookieManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class AppUtils {

	public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"MMM dd, yyyy");
	public static final SimpleDateFormat dateTime24Format = new SimpleDateFormat(
			"MMM dd, yyyy HH:mm");
	public static final SimpleDateFormat dateTime12Format = new SimpleDateFormat(
			"MMM dd, yyyy hh:mm a");
	/**
	 * Guards rebuilding serverSettings.
	 */
	public static final Object lock = new Object();
	/**
	 * Both groups are greedy. "#!a!b!c" gives group 1 "a!b" and group 2 "c".
	 */
	public static final Pattern hashBangPattern = Pattern.compile(
			"^#!(.*)!(.*)$", Pattern.CASE_INSENSITIVE);
	/**
	 * The split is at the last '#'. "file/x#y#z" gives "x#y" and "z".
	 */
	public static final Pattern filePattern = Pattern.compile(
			"^file/(.*)#(.*)$", Pattern.CASE_INSENSITIVE);
	public static final Set torrentTypes = new HashSet(Arrays.asList("torrent"));
    public static final Map mimeTypes = new HashMap();
    public static final Map desktopUaMap = new HashMap();
	public static final Map capResMap = new HashMap();
    public static final Gson gson = new Gson();
    /**
     * [:|=] also accepts a literal '|'. The lazy group stops at the first closing quote, so
     * `CODECS="c",AUDIO="aud1"` captures "aud1".
     */
    public static Pattern audioPattern = Pattern.compile(",? *AUDIO *[:|=] *\"(.+?)\"", Pattern.CASE_INSENSITIVE);
    public static Map serverSettings;
	public static Long cachedValue = null;
    public static Map localeMap;

	public static Map applyServerSettings(Context context, int defaultVersion,
                                          String serverSettingsJson) {
		// Expects a JSON object whose values are all strings. Every later read goes through this
		// map, and keys the server omits come back as null.
		Map map = gson.fromJson(serverSettingsJson,
				new TypeToken<Map<String, String>>() {
				}.getType());
		// If parseVersion yields zero or less, the caller's defaultVersion is stored as
		// server_version instead.
		int version = parseVersion((String) map.get("version"));
		version = version > 0 ? version : defaultVersion;

		// Only "1" or "true" set these flags. Any other value leaves them as they were, so this
		// code never clears a rating.
		if (matchesAny((CharSequence) map.get("rated"), "1", "true"))
			ratingPrefs(context).setRated(context, true, true);
		if (matchesAny((CharSequence) map.get("ref_saved"), "1", "true"))
			ratingPrefs(context).setRefSaved(true, true);

		// Unconditional writes pass null for absent keys. The containsKey-guarded writes below
		// keep the stored value, and the guarded writes with an else branch delete it.
		prefs(context).setString("idate", (String) map.get("idate"));
		prefs(context).setString("desktop_user_agent",
				(String) map.get("ua"));
        prefs(context).setString("mobile_user_agent",
                normalizeUserAgent((String) map.get("ua_android")) );
		prefs(context).setString("app_update_url",
				(String) map.get("update_url"));
		prefs(context).setString("app_update_md5",
				(String) map.get("update_md5"));
		prefs(context).setString("admob_pub_id", (String) map.get("admob_id"));
		prefs(context).setString("kissanime_captcha_pe",
				(String) map.get("kissanime_captcha_pe"));
		prefs(context).setString("kissanime_challenge_form_key",
				(String) map.get("kissanime_challenge_form_key"));
		prefs(context).setString("kissanime_challenge_form_key_value",
				(String) map.get("kissanime_challenge_form_key_value"));
		prefs(context).setString("force_desktop_ua",
				(String) map.get("force_desktop_ua"));
		prefs(context).setInt("server_version", version);
		prefs(context).setInt("server_check_day",
				Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
		prefs(context).setString("idmp_sale", (String) map.get("idmp_sale"));
		if(map.containsKey("idmp_show_icon_diag"))
			prefs(context).setString("idmp_show_icon_diag", (String) map.get("idmp_show_icon_diag"));
		if(map.containsKey("dcmfnongr"))
			prefs(context).setString("dcmfnongr", (String) map.get("dcmfnongr"));
		if(map.containsKey("safd_key"))
			prefs(context).setString("safd_key", (String) map.get("safd_key"));
		if(map.containsKey("idm_tg_ws_ts_link"))
			prefs(context).setString("idm_tg_ws_ts_link", (String) map.get("idm_tg_ws_ts_link"));
		if(map.containsKey("idm_tg_ab_ts_link"))
			prefs(context).setString("idm_tg_ab_ts_link", (String) map.get("idm_tg_ab_ts_link"));

		prefs(context).setString("srv_adm", (String) map.get("srv_adm"));
		prefs(context).setString("ad_schemas", (String) map.get("ad_schemas"));
		prefs(context).setString("d_desktop_ua",
				(String) map.get("d_desktop_ua"));
		prefs(context).setString("d_domain_ua", (String) map.get("d_domain_ua"));
		prefs(context).setString("d_no_ua_download",
				(String) map.get("d_no_ua_download"));
		prefs(context).setString("d_without_req_header",
				(String) map.get("d_without_req_header"));
		prefs(context).setString("d_with_req_header",
				(String) map.get("d_with_req_header"));
		prefs(context).setString("d_replacement", (String) map.get("d_replacement"));
		prefs(context).setString("d_advd_blacklist_int", (String) map.get("d_advd_blacklist_int"));
		prefs(context).setString("d_advd_blacklist_notld_int", (String) map.get("d_advd_blacklist_notld_int"));
		prefs(context).setString("d_advd_blacklist_domain_pattern_int", (String) map.get("d_advd_blacklist_domain_pattern_int"));
		prefs(context).setString("d_b64dm8_whitelist", (String) map.get("d_b64dm8_whitelist"));

		prefs(context).setString("d_dbd_list", (String) map.get("d_dbd_list"));
		prefs(context).setString("d_skip_media_cap_new", (String) map.get("d_skip_media_cap_new"));
		prefs(context).setString("d_skip_res_cap", (String) map.get("d_skip_res_cap"));
		prefs(context).setString("d_skip_landscape_payback", (String) map.get("d_skip_landscape_payback"));
		prefs(context).setString("d_skip_logcat_line", (String) map.get("d_skip_logcat_line"));
		prefs(context).setString("sv_site_settings", (String) map.get("sv_site_settings"));
		prefs(context).setString("a_concat_cond", (String) map.get("a_concat_cond"));
		prefs(context).setString("v_concat_cond", (String) map.get("v_concat_cond"));

		prefs(context).setString("cap_res", (String) map.get("cap_res"));

		prefs(context).setInt("browser_es_t_count", toIntOrDefault(map.get("browser_es_t_count"),-1));
		prefs(context).setString("crcd",
				(String) map.get("crcd"));
		prefs(context).setString("yjaid",
				(String) map.get("yjaid"));
		prefs(context).setString("sqoptu",
				(String) map.get("sqoptu"));
		prefs(context).setString("sgoptu",
				(String) map.get("sgoptu"));
		prefs(context).setString("faurls",
				(String) map.get("faurls"));
		prefs(context).setString("saurls",
				(String) map.get("saurls"));
		if(map.containsKey("aps_ad_depth"))
			prefs(context).setString("aps_ad_depth",
				(String) map.get("aps_ad_depth"));
		if(map.containsKey("aps_fs_ad_depth"))
			prefs(context).setString("aps_fs_ad_depth",
					(String) map.get("aps_fs_ad_depth"));
		if(map.containsKey("aps_fs_ad_depth_new"))
			prefs(context).setString("aps_fs_ad_depth_new",
					(String) map.get("aps_fs_ad_depth_new"));
		if(map.containsKey("aps_fetch_int_ms"))
			prefs(context).setString("aps_fetch_int_ms",
					(String) map.get("aps_fetch_int_ms"));
		if(map.containsKey("aps_fetch_int_ms_new"))
			prefs(context).setString("aps_fetch_int_ms_new",
					(String) map.get("aps_fetch_int_ms_new"));
		if(map.containsKey("aps_refresh_int_ms"))
			prefs(context).setString("aps_refresh_int_ms",
					(String) map.get("aps_refresh_int_ms"));
		if(map.containsKey("bnrims"))
			prefs(context).setString("bnrims",
					(String) map.get("bnrims"));
		if(map.containsKey("unamgr"))
			prefs(context).setString("unamgr",
					(String) map.get("unamgr"));
		if(map.containsKey("smbnem"))
			prefs(context).setString("smbnem",
					(String) map.get("smbnem"));
		if(map.containsKey("smfsem"))
			prefs(context).setString("smfsem",
					(String) map.get("smfsem"));
		if(map.containsKey("dduagt"))
			prefs(context).setString("dduagt",
					(String) map.get("dduagt"));
		if(map.containsKey("dduagt3p"))
			prefs(context).setString("dduagt3p",
					(String) map.get("dduagt3p"));
		if(map.containsKey("esmamob"))
			prefs(context).setString("esmamob",
					(String) map.get("esmamob"));
		if(map.containsKey("trurl"))
			prefs(context).setString("trurl",
					(String) map.get("trurl"));

		if(map.containsKey("fsadnd"))
			prefs(context).setString("fsadnd",
					(String) map.get("fsadnd"));
		if(map.containsKey("gdapik"))
			prefs(context).setString("gdapik",
					(String) map.get("gdapik"));
		if(map.containsKey("gdoauthrequ"))
			prefs(context).setString("gdoauthrequ",
					(String) map.get("gdoauthrequ"));
		if(map.containsKey("gdoauthci"))
			prefs(context).setString("gdoauthci",
					(String) map.get("gdoauthci"));
		if(map.containsKey("gdoauthredu"))
			prefs(context).setString("gdoauthredu",
					(String) map.get("gdoauthredu"));
		if(map.containsKey("goauthua"))
			prefs(context).setString("goauthua",
					(String) map.get("goauthua"));
		if(map.containsKey("goauthuas"))
			prefs(context).setString("goauthuas",
					(String) map.get("goauthuas"));

		if(map.containsKey("ftchore"))
			prefs(context).setString("ftchore",
					(String) map.get("ftchore"));

		// Removed when absent, so a link the server stops sending does not linger from an earlier
		// response.
		if(map.containsKey("idm_tg_link"))
			prefs(context).setString("idm_tg_link",
					(String) map.get("idm_tg_link"));
		else
			prefs(context).remove("idm_tg_link");

		if(map.containsKey("srv_enable_copy"))
			prefs(context).setString("srv_enable_copy",
					(String) map.get("srv_enable_copy"));
		else
			prefs(context).remove("srv_enable_copy");

		prefs(context).setString("capture_logcat_on_crash",
				(String) map.get("capture_logcat_on_crash"));
		prefs(context).setString("ban_dis",
				(String) map.get("ban_dis"));
		if(map.containsKey("cifurls"))
			prefs(context).setString("cifurls",
					(String) map.get("cifurls"));
		else
			prefs(context).remove("cifurls");

		if(map.containsKey("ihpn"))
			prefs(context).setString("ihpn",
					(String) map.get("ihpn"));
		else
			prefs(context).remove("ihpn");

		if(map.containsKey("ufdfpd"))
			prefs(context).setString("ufdfpd",
					(String) map.get("ufdfpd"));
		else
			prefs(context).remove("ufdfpd");

		if(map.containsKey("mtdfafd"))
			prefs(context).setString("mtdfafd",
					(String) map.get("mtdfafd"));

		prefs(context).setString("sspkgn",
				(String) map.get("sspkgn"));
		prefs(context).setString("srv_1dmfv",
				(String) map.get("srv_1dmfv"));
		prefs(context).setString("ptjeid",
				(String) map.get("ptjeid"));
		prefs(context).setString("tdumpat",
				(String) map.get("tdumpat"));
		prefs(context).setString("vpnprname",
				(String) map.get("vpnprname"));
		prefs(context).setString("abfauis",
				(String) map.get("abfauis"));
		prefs(context).setString("abfuiui",
				(String) map.get("abfuiui"));

		if(map.containsKey("ddosctr"))
			prefs(context).setString("ddosctr",
				(String) map.get("ddosctr"));
		if(map.containsKey("ddoscpr"))
			prefs(context).setString("ddoscpr",
					(String) map.get("ddoscpr"));

		if(map.containsKey("bncce"))
			prefs(context).setString("bncce",
				(String) map.get("bncce"));
		// Goes straight to the default SharedPreferences with a synchronous commit, not through
		// prefs(context).
		if(map.containsKey("fsainfo_key"))
			PreferenceManager.getDefaultSharedPreferences(context).edit()
	    		.putString("fsainfo_key",
				(String) map.get("fsainfo_key")).commit();
		if(map.containsKey("dbfsns"))
			prefs(context).setString("dbfsns",
					(String) map.get("dbfsns"));
		// acatracker_srv always tracks the server. acatracker is seeded from it only when no local
		// value exists yet, so a stored acatracker is not overwritten.
		if(map.containsKey("acatracker_srv")) {
			prefs(context).setString("acatracker_srv", (String) map.get("acatracker_srv"));
			if(!prefs(context).contains("acatracker"))
				prefs(context).setString("acatracker", (String) map.get("acatracker_srv"));
		}
		// The loaders run after the raw strings are persisted and rebuild the in-memory maps from
		// the same strings.
		loadAdSchemas(gson, (String) map.get("ad_schemas"));
		loadDesktopUaMap(gson, (String) map.get("d_desktop_ua"));
		// The returned map carries loadDomainUa's result in place of the raw string, but only when
		// the server sent d_domain_ua.
		String d_domain_ua = loadDomainUa(gson, (String) map.get("d_domain_ua"));
		if(map.containsKey("d_domain_ua"))
			map.put("d_domain_ua", d_domain_ua);
		loadNoUaDownload(gson, (String) map.get("d_no_ua_download"));
		loadWithoutReqHeader(gson, (String) map.get("d_without_req_header"));
		loadWithReqHeader(gson, (String) map.get("d_with_req_header"));
		loadReplacement(gson, (String) map.get("d_replacement"));
		loadAdvdBlacklistInt(gson, (String) map.get("d_advd_blacklist_int"));
		loadAdvdBlacklistNotldInt(gson, (String) map.get("d_advd_blacklist_notld_int"));
		loadAdvdBlacklistDomainPatternInt(gson, (String) map.get("d_advd_blacklist_domain_pattern_int"));
		loadB64dm8Whitelist(gson, (String) map.get("d_b64dm8_whitelist"));

		loadDbdList(gson, (String) map.get("d_dbd_list"));
		loadSkipMediaCapNew(gson, (String) map.get("d_skip_media_cap_new"));
		loadSkipResCap(gson, (String) map.get("d_skip_res_cap"));
		loadSkipLandscapePayback(gson, (String) map.get("d_skip_landscape_payback"));
		loadSkipLogcatLine(gson, (String) map.get("d_skip_logcat_line"));
		loadSiteSettings(gson, (String) map.get("sv_site_settings"));
		loadAConcatCond(gson, (String) map.get("a_concat_cond"));
		loadVConcatCond(gson, (String) map.get("v_concat_cond"));

		loadCapRes(gson, (String) map.get("cap_res"));

		String dbisidsJson = (String) map.get("dbisids");
		// Throwable is caught so malformed rule JSON cannot abort applying the rest of the
		// settings. Null or empty input skips the save.
		try{
			if(!TextUtils.isEmpty(dbisidsJson)) {
				List list = gson.fromJson(dbisidsJson, new TypeToken<List<ScriptRule>>() {
				}.getType());
				FilterRepository.getInstance(context).saveScriptRules((Collection) list);
			}
		}catch (Throwable soe){
			soe.printStackTrace();
		}
		loadCpjce((String) map.get("cpjce"),true);
		// Called last so listeners see every preference and in-memory map already updated.
		onSettingsLoaded(context, true);
		return map;
	}

	/**
	 * Each resource argument is wrapped in <b> before formatting. For "Save %1$s" with argument
	 * "File", this yields "Save <b>File</b>", rendered bold. With no arguments the string is
	 * rendered unformatted.
	 */
	public static CharSequence fromHtmlResIds(Context context, int strResId, int... resIds) {
		if (resIds == null || resIds.length == 0)
			return Html.fromHtml(context.getString(strResId));

		int argCount = resIds.length;
		Object[] content = new Object[argCount];
		for (int ix = 0; ix < argCount; ix ++) {
			content[ix] = "<b>" + context.getString(resIds[ix]) + "</b>";
		}

		return Html.fromHtml(context.getString(strResId, content));
	}

	/**
	 * Same as fromHtmlResIds, but the arguments are given directly instead of as resource ids.
	 */
	public static CharSequence fromHtmlArgs(Context context, int strResId, CharSequence... args) {
		if (args == null || args.length == 0)
			return Html.fromHtml(context.getString(strResId));

		int argCount = args.length;
		Object[] content = new Object[argCount];
		for (int ix = 0; ix < argCount; ix ++) {
			content[ix] = "<b>" + args[ix] + "</b>";
		}

		return Html.fromHtml(context.getString(strResId, content));
	}

	public static void loadDesktopUaMap(Gson gson,String json) {
		try {
			Map dmap = desktopUaMap;
			// Cleared before parsing, so null JSON or a parse failure leaves the map empty.
			dmap.clear();
			if (json == null) return;
			Map map = gson.fromJson(json, new TypeToken<Map<String, String>>() {
			}.getType());
			if (map != null) {
				// An empty JSON object still leaves one "EMPTY" entry, so it differs from null
				// JSON, which leaves the map empty.
				if (map.size() == 0)
					dmap.put("EMPTY", "");
				else
					dmap.putAll(map);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Repopulates the same map instance in place, so references callers already hold see the
	 * reloaded contents.
	 */
	public static Map getServerSettings(boolean forceReload) {
		try {
			if (forceReload || serverSettings == null) {
				synchronized (lock) {
					// A thread that also passed the outer null check re-enters and reloads,
					// replacing the contents with the same database rows.
					if (serverSettings == null) {
						serverSettings = new HashMap();
					} else {
						serverSettings.clear();
					}

					serverSettings.putAll(DownloadDatabase.getInstance().settingsDao().getSettingsMap());
				}
			}
		}catch (Exception se){
			// settings stay as they were when the database can't be read
		}
		return serverSettings;
	}

	public static SimpleDateFormat getDateFormat() {
		return dateFormat;
	}

	public static Map getServerSettings() {
		return getServerSettings(false);
	}

	public static long dayStartMillis(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		// The Calendar is local, so mutating it in place is harmless here.
		return dayStart(cal, false);
	}

	/**
	 * The 12- or 24-hour choice follows the setting seen through the localized context.
	 */
	public static SimpleDateFormat getDateTimeFormat(Context context) {
		return android.text.format.DateFormat.is24HourFormat((Context) localizedContext(context, getCachedValue()))
				? dateTime24Format : dateTime12Format;
	}

	/**
	 * With copyCal false the caller's Calendar is moved to 23:59:59.999 of its own day, in its own
	 * time zone.
	 */
	public static long endOfDay(Calendar cal, boolean copyCal) {
		if (copyCal)
			cal = (Calendar) cal.clone();

		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);

		return cal.getTimeInMillis();
	}

	public static String getCookies(String url) {
		try {
			String cookies = null;
			if (!isEmptyOrNull(url)) {
				// URLs made only of spaces, newlines and tabs, or not recognised as URLs, are
				// normalized first. The lookup runs only if the normalized form passes isUrl.
				if (containsOnly(url, new HashSet(Arrays.asList(' ', '\n', '\t'))) || !isUrl(url)) {
					String url_ = normalizeUrl(url);
					if (!isEmptyOrNull(url_) && isUrl(url_))
						cookies = CookieManager.getInstance().getCookie(url_);
				} else
					cookies = CookieManager.getInstance().getCookie(url);
			}
			return cookies;
		}catch (Throwable se){return null;}
	}

	public static void loadCapRes(Gson gson,String json) {
		try {
			Map dmap = capResMap;
			dmap.clear();
			if (json == null) return;
			Map map = gson.fromJson(json, new TypeToken<Map<String, String>>() {
			}.getType());
			// Unlike loadDesktopUaMap, an empty object leaves this map empty with no marker entry.
			if (map != null && map.size() > 0) {
				dmap.putAll(map);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * mimeTypes maps a MIME type to its extension, so the search runs over values and returns the
	 * key. An empty extension returns "".
	 */
	public static String getMimeType(String fileExt) {
		if (TextUtils.isEmpty(fileExt))
			return "";

		Map mtm = mimeTypes;
		// Loaded lazily on first use, when nothing has filled the map yet.
		if (mtm.size() == 0) {
			loadMimeTypes(null);
		}

		String audioType = null;

		// "mp3" becomes ".mp3". Anything already containing a dot, such as "tar.gz", is used
		// unchanged.
		if (!fileExt.contains("."))
			fileExt = "." + fileExt;

		// non-audio types win; the first audio match is the fallback
		if (mtm.containsValue(fileExt))
			for (Map.Entry e: (Set<Map.Entry>)mtm.entrySet()) {
				if (((String) e.getValue()).equals(fileExt)) {
					if (((String) e.getKey()).startsWith("audio/")) {
						if (TextUtils.isEmpty(audioType))
							audioType = (String) e.getKey();
					} else {
						return (String) e.getKey();
					}
				}
			}

			// "" means no type matched.
			return audioType == null ? "" : audioType;
	}

}
