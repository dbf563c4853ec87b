/*
 * Helpers for showing formatted resource strings, opening a file in another app, and reading
 * settings that stay cached in static fields until reset. The cached values (the string map, the
 * abmfe flag and the anchor script) are each filled on first use or by an explicit load and then
 * reused. Every method and field is static and holds no per-call state.
 */
package app;

import app.core.SmartFile;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import app.core.ErrorListener;

// Cached settings, link patterns, default browser lookup, file opening and formatted-text helpers.
public abstract class AppUtils extends app.core.AppUtils
{
	public static Map primaryMap;
	public static Map secondaryMap;
	public static final Map cachedMap = new HashMap();
	public static Boolean cachedAbmfe = null;
	public static Long cachedLong = null;
	public static String cachedAnchorScript = null;
	/**
	 * Groups are folder id, key and file id; "folder/a#k/file/x" yields a, k, x.
	 * FOLDER_HASH_PATTERN also matches this input, with group 2 becoming "k/file/x", so the more
	 * specific patterns must be tried first.
	 */
	public static final Pattern FOLDER_FILE_PATTERN = Pattern.compile("^folder/(.*)#(.*)/file/(.*)$", Pattern.CASE_INSENSITIVE);
	/**
	 * Groups are split by the greedy first group, so "#F!a!b!c" gives "a!b" and "c".
	 */
	public static final Pattern HASH_F_PATTERN = Pattern.compile("^#F!(.*)!(.*)$", Pattern.CASE_INSENSITIVE);
	public static final Pattern FOLDER_HASH_PATTERN = Pattern.compile("^folder/(.*)#(.*)$", Pattern.CASE_INSENSITIVE);
	public static final Pattern FOLDER_FOLDER_PATTERN = Pattern.compile("^folder/(.*)#(.*)/folder/(.*)$", Pattern.CASE_INSENSITIVE);
	/**
	 * The lazy group stops at the first closing parenthesis after "mpd-time-csf", capturing any
	 * suffix such as extra parameters.
	 */
	public static final Pattern MPD_TIME_PATTERN = Pattern.compile("\\(format=mpd-time-csf(.*?)\\)", Pattern.CASE_INSENSITIVE);

	/**
	 * Each vararg is a string resource id whose text is wrapped in <b> before substitution. For
	 * "Move %1$s to %2$s" with ids for "A" and "B", the result is "Move <b>A</b> to <b>B</b>"
	 * parsed as HTML. Newlines become <br /> because the HTML parser would otherwise fold them
	 * into spaces.
	 */
	public static CharSequence formatResourceIds(Context c, int formatId, int ... resources)
	{
		if ((resources == null) || (resources.length == 0)) return Html.fromHtml(c.getString(formatId).replace("\n", "<br />"));
		
		Object[] args = new Object[resources.length];

		for (int i = 0; i < resources.length; i ++) args[i] = "<b>" + c.getString(resources[i]) + "</b>";
		
		return Html.fromHtml(c.getString(formatId, args).replace("\n", "<br />"));
	}
	
	/**
	 * Like formatResourceIds, but the arguments are taken as given, so any markup inside them is
	 * also interpreted by the HTML parser.
	 */
	public static CharSequence formatHtml(Context c, int formatId, CharSequence ... strings)
	{
		if ((strings == null) || (strings.length == 0)) return Html.fromHtml(c.getString(formatId).replace("\n", "<br />"));
		
		Object[] args = new Object[strings.length];

		for (int i = 0; i < strings.length; i ++) args[i] = "<b>" + strings[i] + "</b>";
		
		return Html.fromHtml(c.getString(formatId, args).replace("\n", "<br />"));
	}
	
	/**
	 * Newlines are not converted here, so line breaks in the format are folded by the HTML parser.
	 */
	public static CharSequence formatBold(Context c, int formatId, CharSequence ... strings)
	{
		if ((strings == null) || (strings.length == 0)) return Html.fromHtml(c.getString(formatId));
		
		Object[] args = new Object[strings.length];

		for (int i = 0; i < strings.length; i ++) args[i] = "<b>" + strings[i] + "</b>";
		
		// With arguments the formatted string is parsed as HTML, so the <b> tags show as bold
		// text.
		return Html.fromHtml(c.getString(formatId, args));
	}
	
	public static void openFile(SmartFile file, Context c, Uri uri, String mimeType, final ErrorListener l, String packageName)
	{
		Intent intent = null;
		
		// A custom intent is tried only for files flagged as using a custom handler; a null result
		// falls through to the generic ACTION_VIEW intent.
		if (file.usesCustomHandler()) intent = getCustomIntent(c, (Uri) resolveUri(file.toFileUri(), uri));

			if (intent == null)
			{
				intent = new Intent(Intent.ACTION_VIEW);
				
				// With no known MIME type the wildcard type lets any viewer be offered.
				if (isNullOrEmpty(mimeType)) 
				{
					intent.setDataAndType(uri, "*/*");
				}
				else
				{
					if (mimeType.equals("application/vnd.android.package-archive"))
					{
						// APKs get the install action only when isInstallerPackage accepts
						// packageName and the platform is Android 8.0 or later; otherwise they are
						// opened as a plain view.
						if (!isInstallerPackage(packageName))
						{
							intent.setDataAndType(uri, mimeType);
						}
						else if (Build.VERSION.SDK_INT >= 26)
						{
							if (canInstallPackages(c))
							{
								intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
								intent.setDataAndType(uri, mimeType);
								// Clearing the target lets the system choose the installer and
								// makes the failure path retry instead of reporting an error.
								packageName = null;
							}
							else
							{
								// Without the unknown-sources permission, the settings screen for
								// this app is opened and the file is not opened at all.
								Intent permIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + c.getPackageName()));
								
								c.startActivity(permIntent);
								
								return;
							}
						}
						else
						{
							intent.setDataAndType(uri, mimeType);
						}
					}
					else
					{
						intent.setDataAndType(uri, mimeType);
					}
				}
			}

			if (!TextUtils.isEmpty(packageName))
			{
				// "package`~>class" targets a specific component, otherwise only the package is set
				if (packageName.contains("`~>"))
				{
					// The split must give at least two parts; anything after a second separator is
					// ignored.
					final String[] parts = packageName.split(Pattern.quote("`~>"));

					intent.setComponent(new ComponentName(parts[0], parts[1]));
				}
				else
				{
					intent.setPackage(packageName);
				}
			}
			
			// The URI grants let the receiving app read and write the content, and the new-task
			// flag is needed because the context may not be an activity.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		
			try
			{
				c.startActivity(intent);
			}
			catch (Exception e)
			{
				// A failure with an explicit target is reported to the listener; otherwise the
				// intent is retried with the wildcard type, and a second failure propagates.
				if (!TextUtils.isEmpty(packageName))
				{
					l.onError(l, null);
				}
				else
				{
					intent.setDataAndType(uri, "*/*");
					c.startActivity(intent);
				}
			}
	}

	/**
	 * The map is always cleared first, so a null string, a JSON "null" or a parse error leaves it
	 * empty. A parsed empty object stores the "EMPTY" marker, so the map is non-empty after any
	 * successful load.
	 */
	public static void loadMapCache(Gson gson, String cachedMapStr)
	{
		try
		{
			cachedMap.clear();
			
			if (cachedMapStr == null) return;
			
			Map map = gson.fromJson(cachedMapStr, new TypeToken<Map<String, String>>(){}.getType());
			
			if (map != null)
			{
				if (map.size() == 0)
				{
					cachedMap.put("EMPTY", "");
				}
				else
				{
					cachedMap.putAll(map);
				}
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	/**
	 * The preference is read once, defaulting to true; later changes are seen only if cachedAbmfe
	 * is set back to null.
	 */
	public static boolean isAbmfeEnabled()
	{
		if (cachedAbmfe == null) cachedAbmfe = PreferenceManager.getDefaultSharedPreferences(getAppContext()).getBoolean("abmfe", true);
		
		return cachedAbmfe.booleanValue();
	}
	
	/**
	 * The stored "cpjce" value replaces the built-in script, and the value "DISABLE" yields an
	 * empty string. forceReload rereads the preference even when a value is cached.
	 */
	public static String getAnchorScript(boolean forceReload)
	{
		if ((cachedAnchorScript == null) || forceReload)
		{
			cachedAnchorScript = PreferenceManager.getDefaultSharedPreferences(getAppContext()).getString("cpjce", "(function() {if (typeof document.logAnchorOrImageHitEvent !== 'undefined' && document.logAnchorOrImageHitEvent !== null) return;document.addEventListener((window.PointerEvent ? 'pointerdown' : 'mousedown'), function(ev) {try {if (ev.target.tagName.toUpperCase() === 'IMG') {var url = '';var title = ev.target.alt;if (ev.target.parentElement.tagName.toUpperCase() === 'A') {url = ev.target.parentElement.href;if (title === null || title.length === 0) {title = ev.target.parentElement.innerText;}}window.JSInterface.logAnchorOrImageHit(window.location.href, url, ev.target.src, '', title, false);} else {var img = null;var style = '';if (ev.target.tagName.toUpperCase() === 'I') {style = ev.target.getAttribute('style');if (style !== null && style.indexOf('url(') !== -1) img = ev.target;else {style = '';}}if (img === null) {var images = ev.target.querySelectorAll('img, i[style*=\"url(\"]');if (images.length === 0) {style = ev.target.getAttribute('style');if (style !== null && style.indexOf('url(') !== -1) img = ev.target;else {style = '';}if (img === null) {if (images.length === 0) images = ev.target.querySelectorAll('[style*=\"background-image: url(\"]');if (images.length === 0) images = ev.target.parentElement.querySelectorAll('img, i[style*=\"url(\"]');if (images.length === 0) images = ev.target.parentElement.querySelectorAll('[style*=\"background-image: url(\"]');}}if(images.length > 1) {var temp = new Array();for (var i in images) {var im = images[i];if(typeof im.offsetParent !== 'undefined' && im.offsetParent !== null) {temp.push(im);}}images = temp;}var domain = window.location.hostname.toLowerCase();var limit = (domain === 'imdb.com' || domain.lastIndexOf('.imdb.com') != -1) ? 2 : 1;if (images.length <= limit && images[0].clientWidth > 100 && images[0].clientHeight > 100) img = images[0];}if (img !== null) {var src = '';var url = '';var title = '';if (img.tagName.toUpperCase() === 'IMG') {src = img.src;title = img.alt;} else if (style === null || style.length === 0) {style = img.getAttribute('style');}if (img.parentElement.tagName.toUpperCase() === 'A') {url = img.parentElement.href;if (title === null || title.length === 0) {title = img.parentElement.innerText;}}window.JSInterface.logAnchorOrImageHit(window.location.href, url, src, style, title, false);} else {window.JSInterface.logAnchorOrImageHit('', '', '', '', '', false);}}} catch (err) {try {window.JSInterface.logAnchorOrImageHit('', '', '', '', '', false);} catch (err2) {}}}, false);document.addEventListener('click', function(ev) {if (ev.target.tagName.toUpperCase() === 'A') {window.JSInterface.logAnchorOrImageHit(window.location.href, ev.target.href, '', '', '', true);}}, false);document.logAnchorOrImageHitEvent = 1;})();");
			
			if ("DISABLE".equals(cachedAnchorScript)) cachedAnchorScript = "";
		}
		
		return cachedAnchorScript;
	}
	
	/**
	 * Package and class name start empty rather than null, so callers can use them without null
	 * checks.
	 */
	public static class BrowserInfo
	{
		public String packageName = "";
		public String className = "";
	}
}
