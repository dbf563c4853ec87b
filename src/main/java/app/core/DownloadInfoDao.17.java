package app.core;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Torrent;

// Stores download records in the database.
public class DownloadInfoDao extends DatabaseHolder {

    public final String tableName;

    // Inserts a download row. An existing row is left alone when skipExisting is set, otherwise it is updated.
    public boolean insert(DownloadInfo info, boolean skipExisting, boolean broadcast) {
        try {
            // The lookup passes info.ۦۛ۠() as returned, while the tag column below stores its
            // uppercased form.
            if (exists(info.ۦۛ۠())) {
                if (!skipExisting) {
                    update(info);
                }
                // An existing row returns true whether it was updated or skipped. This path sends
                // no broadcast and does not call info.ۦۤ۫.
                return true;
            }
            SQLiteDatabase database = getDatabase();
            // When info.ۦۢۛ() is false or AppUtils.isTorrentSupported() is false, this plain
            // insert runs and no torrent columns are written.
            if (!info.ۦۢۛ() || !AppUtils.isTorrentSupported()) {
                // Columns, placeholders and values are matched by position, 61 of each here.
                // Adding a column means adding its name, one "?" and one value in the same slot.
                // Booleans are stored as 1 or 0, usesaf is always bound as 0, and the password
                // passes through AppUtils.encodePassword before it is stored.
                database.execSQL("insert into downloads(" +
                        "tag" +
                        ", uri" +
                        ", path" +
                        ", name" +
                        ", threadnum" +
                        ", state" +
                        ", user" +
                        ", pass" +
                        ", type" +
                        ", resume" +
                        ", addedon" +
                        ", completedon" +
                        ", scheduled" +
                        ", speedlimit" +
                        ", wifionly" +
                        ", proxy" +
                        ", retry" +
                        ", advance_download_method" +
                        ", link_type" +
                        ", special_type" +
                        ", conversion_needed" +
                        ", runtime" +
                        ", use_uuid4_parts" +
                        ", useragent" +
                        ", usesaf" +
                        ", referer" +
                        ", contenttype" +
                        ", maxretries" +
                        ", length" +
                        ", hidden" +
                        ", m3u8threadnum" +
                        ", ordernum" +
                        ", use_referer" +
                        ", referer_orig" +
                        ", use_db_resume" +
                        ", cookies" +
                        ", thread_count_user" +
                        ", original_name" +
                        ", content_encoding" +
                        ", move_file" +
                        ", active_time" +
                        ", audio_uri" +
                        ", is_m3u8" +
                        ", is_m3u8_encrypted" +
                        ", is_split_type" +
                        ", part_count" +
                        ", m3u8_percent_completeion" +
                        ", version" +
                        ", torrent_finished" +
                        ", thread_percents" +
                        ", ffmpeg_concat_required" +
                        ", identifier" +
                        ", ffmpeg_concat_required_audio" +
                        ", ffmpeg_concat_required_video" +
                        ", additional_headers" +
                        ", m3u8_key_req" +
                        ", initial_url" +
                        ", secure_uri" +
                        ", additional_fields" +
                        ", moved" +
                        ", dir_is_folder" +
                        ") values(" +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?)", new Object[]{info.ۦۛ۠().toUpperCase(), info.ۦۛۢ(), info.ۦۗۛ(), info.ۦۘۗ(), info.ۦۚۘ(), info.ۦۚۜ(true), info.ۦۛۘ(), AppUtils.encodePassword(info.ۦۙۨ()), info.ۦۛ۟(), info.ۦۙۗ().ۦۖ۬(), info.ۦۖۙ(), info.ۦۗۧ(), (info.ۦ۠۟() ? 1 : 0), info.ۦۗۙ(), (info.ۦۡۥ() ? 1 : 0), (info.ۦ۠ۜ() ? 1 : 0), (info.ۦ۠۠() ? 1 : 0), (info.ۦۜۧ() ? 1 : 0), info.ۦۘۡ(), info.ۦۚۤ(), (info.ۦۜ۟() ? 1 : 0), info.ۦۚۦ(), (info.ۦۢۙ() ? 1 : 0), info.ۦۛۖ(), 0, info.ۦۙ۠(), info.ۦۗۥ(), info.ۦۘۖ(), info.ۦۘ۠(), (info.ۦ۠ۙ() ? 1 : 0), info.ۦۘۙ(), info.ۦۙۤ(), info.ۦۛۗ(), info.ۦۙۚ(), (info.ۦۢۘ() ? 1 : 0), info.O(), info.ۦۚۛ(), info.ۦۙ۫(), info.ۦۗۨ(), (info.ۦ۟ۛ() ? 1 : 0), info.ۦۖۛ(), info.ۦۗ۬(), (info.ۥۡۧۗ() ? 1 : 0), (info.ۦ۟ۡ() ? 1 : 0), (info.ۦۢۚ() ? 1 : 0), info.ۦۛۦ(), info.ۦۛ۬(), info.ۦۛۛ(), info.ۦۘۤ(), info.ۦۙۜ(), (info.ۦۡۤ() ? 1 : 0), info.ۦۘۨ(), (info.ۦۤ۬ۗ() ? 1 : 0), (info.ۦۡۧ() ? 1 : 0), info.ۦۖۖ(), (info.ۦ۟ۤ() ? 1 : 0), info.ۦۘۦ(), (info.ۦۢۖ() ? 1 : 0), info.ۦۖ۟(), (info.ۦ۟ۜ() ? 1 : 0), (info.ۦۜۖ() ? 1 : 0)});
            } else {
                // Torrent downloads store their torrent state in extra columns.
                Torrent torrent = info.ۦۚۙ();
                // The same positional rule holds here with 56 of each. is_torrent is always bound
                // as 1, and the torrent values come from the Torrent returned by info.ۦۚۙ(). If
                // that Torrent is null, the first read from it throws and the method returns
                // false. The audio, m3u8, ffmpeg and header columns of the plain insert are not
                // written on this path.
                database.execSQL("insert into downloads(" +
                        "tag" +
                        ", uri" +
                        ", path" +
                        ", name" +
                        ", threadnum" +
                        ", state" +
                        ", user" +
                        ", pass" +
                        ", type" +
                        ", resume" +
                        ", addedon" +
                        ", completedon" +
                        ", scheduled" +
                        ", speedlimit" +
                        ", wifionly" +
                        ", proxy" +
                        ", retry" +
                        ", advance_download_method" +
                        ", link_type" +
                        ", special_type" +
                        ", conversion_needed" +
                        ", runtime" +
                        ", use_uuid4_parts" +
                        ", useragent" +
                        ", usesaf" +
                        ", referer" +
                        ", contenttype" +
                        ", maxretries" +
                        ", length" +
                        ", hidden" +
                        ", m3u8threadnum" +
                        ", ordernum" +
                        ", is_torrent" +
                        ", is_sequential" +
                        ", file_priorities" +
                        ", file_progress" +
                        ", new_trackers" +
                        ", torrent_down_limit" +
                        ", torrent_up_limit" +
                        ", torrent_seeders" +
                        ", torrent_leechers" +
                        ", torrent_finished" +
                        ", new_torrent" +
                        ", info_hash" +
                        ", use_referer" +
                        ", referer_orig" +
                        ", use_db_resume" +
                        ", cookies" +
                        ", thread_count_user" +
                        ", original_name" +
                        ", content_encoding" +
                        ", move_file" +
                        ", active_time" +
                        ", version" +
                        ", moved" +
                        ", dir_is_folder" +
                        ") values(" +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                        "?, ?, ?, ?, ?, ?)", new Object[]{info.ۦۛ۠().toUpperCase(), info.ۦۛۢ(), info.ۦۗۛ(), info.ۦۘۗ(), info.ۦۚۘ(), info.ۦۚۜ(true), info.ۦۛۘ(), AppUtils.encodePassword(info.ۦۙۨ()), info.ۦۛ۟(), info.ۦۙۗ().ۦۖ۬(), info.ۦۖۙ(), info.ۦۗۧ(), (info.ۦ۠۟() ? 1 : 0), info.ۦۗۙ(), (info.ۦۡۥ() ? 1 : 0), (info.ۦ۠ۜ() ? 1 : 0), (info.ۦ۠۠() ? 1 : 0), (info.ۦۜۧ() ? 1 : 0), info.ۦۘۡ(), info.ۦۚۤ(), (info.ۦۜ۟() ? 1 : 0), info.ۦۚۦ(), (info.ۦۢۙ() ? 1 : 0), info.ۦۛۖ(), 0, info.ۦۙ۠(), info.ۦۗۥ(), info.ۦۘۖ(), info.ۦۘ۠(), (info.ۦ۠ۙ() ? 1 : 0), info.ۦۘۙ(), info.ۦۙۤ(), 1, (torrent.ۦۘ۠() ? 1 : 0), torrent.ۦۖۜ(), torrent.ۥۡ۬ۗ(), torrent.ۦۗۥ(), info.ۦۗۙ(), info.ۦۛۡ(), torrent.ۦۗۚ(), torrent.ۦۗۧ(), info.ۦۘۤ(), (torrent.ۦۘۛ() ? 1 : 0), torrent.ۦۗۢ(), info.ۦۛۗ(), info.ۦۙۚ(), (info.ۦۢۘ() ? 1 : 0), info.O(), info.ۦۚۛ(), info.ۦۙ۫(), info.ۦۗۨ(), (info.ۦ۟ۛ() ? 1 : 0), info.ۦۖۛ(), info.ۦۛۛ(), (info.ۦ۟ۜ() ? 1 : 0), (info.ۦۜۖ() ? 1 : 0)});
            }

            // This is reached only after one of the inserts succeeded, because an exception above
            // skips it.
            info.ۦۤ۫(resolveKey(info.ۦۛ۠()));

            if (broadcast) {
                // A broadcast failure is swallowed, so a stored row still returns true.
                try {
                    // Receivers must match this action string exactly.
                    AppUtils.getAppContext().sendBroadcast(new Intent("idm.internet.download.manager:ACTION_DOWNLOAD_ROW_INSERTED"));
                } catch (Throwable ignore) {
                }
            }
            return true;
        } catch (Exception e) {
            // Any exception from exists, update, either insert or resolveKey ends here. Because
            // resolveKey runs after the row is written, false does not prove that nothing was
            // stored.
            return false;
        }
    }

}
