package app.core;

import android.database.Cursor;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.WebsiteSettingsInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadInfoDao extends DatabaseHolder {

	public List getSecureDownloads() {
		List list = new ArrayList();
		Cursor cursor = null;
		try {
			// Only rows that are not torrents, have secure_uri set to 1 and whose state is not 105
			// are loaded. Any query or column error propagates to the caller; the cursor is still
			// closed in the finally block.
			cursor = getDatabase().rawQuery("select * from downloads where is_torrent <> 1 and secure_uri == 1 and state <> ?",
					new String[] { String.valueOf(105) });
			while (cursor.moveToNext()) {
				DownloadInfo downloadInfo = new DownloadInfo();
				downloadInfo.ۦۤ۫(cursor.getInt(cursor.getColumnIndex("_id")));
				downloadInfo.ۦۤ۟(cursor.getString(cursor.getColumnIndex("tag")));
				downloadInfo.ۦۧۡ(cursor.getString(cursor.getColumnIndex("uri")));
				downloadInfo.ۦۤۜ(cursor.getString(cursor.getColumnIndex("path")));
				downloadInfo.ۦۥۢ(cursor.getString(cursor.getColumnIndex("name")));
				downloadInfo.ۦۨۙ(
						cursor.getInt(cursor.getColumnIndex("threadnum")), false);
				downloadInfo.ۦۧۘ(
						cursor.getInt(cursor.getColumnIndex("resume")));
				// This value comes from a getter on the same object, so it depends on what the
				// setters above have already filled in.
				downloadInfo.ۦۡۡ(
						downloadInfo.ۦۙۗ() == TriState.YES);
				downloadInfo.ۦۨۜ(
						cursor.getInt(cursor.getColumnIndex("state")));
				downloadInfo.ۦۧۛ(
						downloadInfo.ۦۚ۟());
				String string = cursor.getString(cursor.getColumnIndex("user"));
				// The pass column is stored encrypted and is decrypted before it is handed over
				// with the user name.
				String decrypt = AppUtils
						.decrypt(cursor.getString(cursor.getColumnIndex("pass")));
				downloadInfo.ۦۤۙ(string, decrypt);
				downloadInfo.ۦۧ۬(
						cursor.getInt(cursor.getColumnIndex("type")));
				downloadInfo.ۦۡ۠(
						cursor.getString(cursor.getColumnIndex("addedon")));
				downloadInfo.ۦۢ۫(
						cursor.getString(cursor.getColumnIndex("completedon")));
				downloadInfo.ۦۦۡ(
						cursor.getInt(cursor.getColumnIndex("scheduled")) == 1);
				downloadInfo.ۦۤۛ(
						cursor.getInt(cursor.getColumnIndex("speedlimit")));
				downloadInfo.ۦۧۤ(
						cursor.getInt(cursor.getColumnIndex("torrent_up_limit")));
				downloadInfo.ۦۨ۬(
						cursor.getInt(cursor.getColumnIndex("wifionly")) == 1);
				downloadInfo.ۦۧۚ(
						cursor.getInt(cursor.getColumnIndex("proxy")) == 1);
				downloadInfo.ۦۦۢ(
						cursor.getInt(cursor.getColumnIndex("retry")) == 1);
				downloadInfo.ۦۧۥ(
						cursor.getString(cursor.getColumnIndex("useragent")));
				downloadInfo.ۦۧ۠(
						cursor.getString(cursor.getColumnIndex("referer")));
				downloadInfo.ۦۢۢ(
						cursor.getString(cursor.getColumnIndex("contenttype")));
				downloadInfo.ۦۥۧ(
						cursor.getInt(cursor.getColumnIndex("maxretries")));
				downloadInfo.ۦۤ۬(
						cursor.getInt(cursor.getColumnIndex("hidden")) == 1);
				downloadInfo.ۦۦۗ(
						cursor.getInt(cursor.getColumnIndex("m3u8threadnum")));
				downloadInfo.ۦۥۤ(
						cursor.getInt(cursor.getColumnIndex("ordernum")));
				downloadInfo.ۦۧۧ(
						cursor.getInt(cursor.getColumnIndex("use_referer")));
				downloadInfo.ۦۧۢ(
						cursor.getInt(cursor.getColumnIndex("use_db_resume")) == 1);
				downloadInfo.ۦۨۘ(
						cursor.getInt(cursor.getColumnIndex("thread_count_user")));
				downloadInfo.ۦۥ۟(
						cursor.getString(cursor.getColumnIndex("original_name")));
				downloadInfo.ۦۥۦ(
						cursor.getInt(cursor.getColumnIndex("old_parts_type")) == 1);
				downloadInfo.ۦۥۥ(
						cursor.getInt(cursor.getColumnIndex("old_m3u8_type")) == 1);
				downloadInfo.ۦۤۧ(
						cursor.getInt(cursor.getColumnIndex("has_no_audio")) == 1);
				downloadInfo.ۦۢۧ(
						cursor.getInt(cursor.getColumnIndex("advance_download_method")) == 1);
				downloadInfo.ۦۦۛ(
						cursor.getInt(cursor.getColumnIndex("link_type")));
				downloadInfo.ۦۦۧ(
						cursor.getInt(cursor.getColumnIndex("special_type")));
				downloadInfo.ۦۧۨ(
						cursor.getInt(cursor.getColumnIndex("use_uuid4_parts")) == 1);
				downloadInfo.ۦۢ۠(
						cursor.getInt(cursor.getColumnIndex("conversion_needed")) == 1);
				downloadInfo.ۦۦ۠(
						cursor.getDouble(cursor.getColumnIndex("runtime")));
				downloadInfo.ۦۢۡ(
						cursor.getString(cursor.getColumnIndex("cookies")));
				downloadInfo.ۦۧۗ(
						cursor.getString(cursor.getColumnIndex("referer_orig")));
				downloadInfo.ۦۢۜ(
						cursor.getString(cursor.getColumnIndex("content_encoding")));
				downloadInfo.ۦۡۢ(
						cursor.getLong(cursor.getColumnIndex("active_time")));
				downloadInfo.ۦۢۤ(
						cursor.getString(cursor.getColumnIndex("audio_uri")));
				downloadInfo.ۦۦۘ(
						cursor.getInt(cursor.getColumnIndex("is_m3u8")) == 1);
				downloadInfo.ۦۦ۟(
						cursor.getInt(cursor.getColumnIndex("is_m3u8_encrypted")) == 1);
				downloadInfo.ۦۦۥ(
						cursor.getInt(cursor.getColumnIndex("is_split_type")) == 1);
				downloadInfo.ۦۨۗ(
						cursor.getInt(cursor.getColumnIndex("part_count")));
				downloadInfo.ۦۧ۫(
						cursor.getInt(cursor.getColumnIndex("m3u8_percent_completeion")));
				downloadInfo.ۦۧۦ(
						cursor.getInt(cursor.getColumnIndex("version")));
				downloadInfo.ۦۨۤ(
						cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required")) == 1);
				downloadInfo.ۦۤ۠(
						cursor.getString(cursor.getColumnIndex("identifier")));
				downloadInfo.ۦۨۥ(
						cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required_audio")) == 1);
				downloadInfo.ۦۨۢ(
						cursor.getInt(cursor.getColumnIndex("ffmpeg_concat_required_video")) == 1);
				downloadInfo.ۦۢۦ(
						cursor.getString(cursor.getColumnIndex("additional_headers")));
				downloadInfo.ۦۦۙ(
						cursor.getInt(cursor.getColumnIndex("m3u8_key_req")) == 1);
				downloadInfo.ۦۤۡ(
						cursor.getString(cursor.getColumnIndex("initial_url")));
				downloadInfo.ۦۦۦ(
						cursor.getInt(cursor.getColumnIndex("secure_uri")) == 1);
				downloadInfo.ۦۢ۬(
						cursor.getString(cursor.getColumnIndex("additional_fields")));
				// This is also derived from the object's own state, so leave it below the fields
				// loaded before it.
				downloadInfo.ۦۨ۟(downloadInfo.ۦۛۥ());
				downloadInfo.ۦۧۙ(AppUtils.parseThreadPercents(
						cursor.getString(cursor.getColumnIndex("thread_percents"))));
				// The stored state can be overridden here. The checks run in order and the first
				// match wins; if none match, the state read from the row stays. They run after the
				// thread percents are set, so keep them after that step.
				if (downloadInfo.ۦۜۤ()) {
					downloadInfo.ۦۨۜ(171);
				} else if (downloadInfo.ۦ۟ۨ(true, false)) {
					downloadInfo.ۦۨۜ(145);
				} else if (downloadInfo.ۦۜۡ()) {
					downloadInfo.ۦۨۜ(0);
				}
				// Length is set before the branch below. That branch may use a value taken from
				// the object instead of the stored torrent_finished column.
				downloadInfo.ۦۦۚ(
						cursor.getLong(cursor.getColumnIndex("length")));
				if (downloadInfo.ۥۡۧۗ() && downloadInfo.ۦ۟ۗ()
						&& downloadInfo.ۦۘ۠() > 0L) {
					downloadInfo.ۦۥۜ(
							downloadInfo.ۦۘ۠());
				} else {
					downloadInfo.ۦۥۜ(
							cursor.getLong(cursor.getColumnIndex("torrent_finished")));
				}
				downloadInfo.ۦۥ۬(
						cursor.getInt(cursor.getColumnIndex("move_file")) == 1);
				downloadInfo.ۦۥۡ(
						cursor.getInt(cursor.getColumnIndex("moved")) == 1);
				downloadInfo.ۦۤۚ(
						cursor.getInt(cursor.getColumnIndex("dir_is_folder")) == 1);
				list.add(downloadInfo);
			}
		} finally {
			AppUtils.closeQuietly(cursor);
		}
		return list;
	}

	public Map getWebsiteSettings() {
		Cursor cursor = null;
		try {
			cursor = getDatabase().rawQuery("select * from site_settings", null);
			// The map is presized to the row count. If two rows share a domain, the later row
			// replaces the earlier one.
			Map<String, WebsiteSettingsInfo> map = new HashMap<String, WebsiteSettingsInfo>(cursor.getCount());
			while (cursor.moveToNext()) {
				String domain = cursor.getString(cursor.getColumnIndex("domain"));
				WebsiteSettingsInfo settingsInfo = new WebsiteSettingsInfo();
				settingsInfo.ۦۚۚ(domain);
				settingsInfo.ۦۛۢ(cursor.getLong(cursor.getColumnIndex("_id")));
				settingsInfo.ۦۛۦ(cursor.getLong(cursor.getColumnIndex("features")));
				settingsInfo.ۦۛۚ(cursor.getLong(cursor.getColumnIndex("one_bit_store")));
				settingsInfo.ۦۛ۠(cursor.getLong(cursor.getColumnIndex("four_bit_store")));
				settingsInfo.ۦۛۤ(cursor.getLong(cursor.getColumnIndex("four_bit_store1")));
				settingsInfo.ۦۜۛ(cursor.getString(cursor.getColumnIndex("useragent")));
				settingsInfo.ۦۙۚ(cursor.getString(cursor.getColumnIndex("additional_extensions")));
				settingsInfo.ۦۙۙ(cursor.getString(cursor.getColumnIndex("additional_contenttypes")));
				map.put(domain, settingsInfo);
			}
			return map;
		} catch (Exception e) {
			// Any failure discards the rows read so far and returns an empty map.
			return new HashMap(0);
		} finally {
			AppUtils.closeQuietly(cursor);
		}
	}

	public boolean hasDuplicateInfoHash(String infoHash, String tag) {
		if (AppUtils.isEmpty(infoHash)) {
			return false;
		}
		Cursor cursor = null;
		boolean found;
		try {
			// Both sides are upper-cased, so the hash match ignores case. Rows with the same tag
			// are excluded, so a download never matches itself. A null tag throws inside the try
			// and is reported as no duplicate.
			cursor = getDatabase().rawQuery("select info_hash from downloads where upper(info_hash) = ? and upper(tag) <> ? limit 1",
					new String[] { infoHash.toUpperCase(), tag.toUpperCase() });
			// Because of limit 1, the count is only ever 0 or 1.
			if (cursor.getCount() > 0) {
				found = true;
			} else {
				found = false;
			}
		} catch (Exception e) {
			found = false;
		} finally {
			AppUtils.closeQuietly(cursor);
		}
		return found;
	}

	public Map getWebsiteDownloadLimits() {
		Map<String, DownloadConfig> map = new HashMap<String, DownloadConfig>();
		Cursor cursor = null;
		try {
			cursor = getDatabase().rawQuery("select _id, domain, download_limit, download_link, referer_link from website_download_limit", null);
			while (cursor.moveToNext()) {
				// Keys are lower-cased, so domains that differ only in case collapse to one entry
				// and the later row wins.
				String domain = cursor.getString(cursor.getColumnIndex("domain")).toLowerCase();
				DownloadConfig config = new DownloadConfig(cursor.getLong(cursor.getColumnIndex("_id")),
						cursor.getString(cursor.getColumnIndex("domain")).toLowerCase(),
						cursor.getInt(cursor.getColumnIndex("download_limit")),
						cursor.getInt(cursor.getColumnIndex("download_link")) == 1,
						cursor.getInt(cursor.getColumnIndex("referer_link")) == 1);
				map.put(domain, config);
			}
			return map;
		} catch (Exception e) {
			// Unlike the site settings lookup, a failure here returns the entries collected before
			// the error.
			return map;
		} finally {
			AppUtils.closeQuietly(cursor);
		}
	}

	public long getSiteSettingsId(String domain) {
		// -1 means either an empty domain or no matching row. Query errors are not caught.
		if (AppUtils.isEmpty(domain)) {
			return -1L;
		}
		Cursor cursor = null;
		try {
			// This is an exact, case-sensitive match on the domain, with no lower-casing as in the
			// download limits lookup.
			cursor = getDatabase().rawQuery("select _id from site_settings where domain = ? limit 1",
					new String[]{domain});
			if (cursor.moveToNext()) {
				return cursor.getLong(0);
			}
			return -1L;
		} finally {
			AppUtils.closeQuietly(cursor);
		}
	}

	public Set getSavedPageKeys() {
		Cursor cursor = null;
		try {
			cursor = getDatabase().rawQuery("select uuid, url from saved_pages", null);
			// Each row can add up to two keys, a url and a uuid, hence twice the row count. Urls
			// and uuids share one set, so callers cannot tell which kind matched.
			Set<String> set = new HashSet<String>(cursor.getCount() * 2);
			while (cursor.moveToNext()) {
				set.add(cursor.getString(cursor.getColumnIndex("url")));
				String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
				// Empty uuids are skipped, but the url is always added.
				if (!TextUtils.isEmpty(uuid)) {
					set.add(uuid);
				}
			}
			return set;
		} catch (Exception e) {
			return new HashSet(0);
		} finally {
			AppUtils.closeQuietly(cursor);
		}
	}

}
