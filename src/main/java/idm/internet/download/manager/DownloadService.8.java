package idm.internet.download.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.aspsine.multithreaddownload.DownloadInfo;
import app.core.CombinedNotificationManager;
import app.core.TaskQueue;
import app.core.DownloadListener4;
import app.core.Logger3;
import app.core.MultiThreadDownload;
import app.core.SmartFile;
import app.core.DataSession;
import app.core.DownloadError;
import app.core.AppUtils;
import app.core.LinkType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import me.zhanghai.android.materialprogressbar.R;

/**
 * Background service that picks up links from the clipboard, keeps running tasks and queued
 * downloads, and publishes their state through notifications and package-restricted broadcasts.
 * The maps below are concurrent because they are read by broadcastState and notification code
 * while tasks change.
 */
public class DownloadService extends Service implements DownloadListener4, EventDispatcher.CallbackListener {

    public final ConcurrentHashMap<Integer, MultiThreadDownload> tasks = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Integer, DownloadInfo> activeInfos =
            new ConcurrentHashMap<>();
    public final TaskQueue taskQueue = new TaskQueue();
    public final AtomicBoolean minimalMode = new AtomicBoolean(false);

    public final AtomicLong lastClipCheckTime = new AtomicLong(0);
    public final AtomicBoolean broadcastPending = new AtomicBoolean(false);
    public final AtomicBoolean foregroundStarted = new AtomicBoolean(false);
    public CombinedNotificationManager notificationManager;
    public volatile DownloadInfo lastInfo = null;
    public volatile DataSession primarySession = null;
    public volatile DataSession secondarySession = null;
    public volatile DataSession fallbackSession = null;
    /**
     * May be null. broadcastMinimal treats null the same as empty, and it always clears this list
     * once it has tried to send it.
     */
    public ArrayList<DownloadInfo> pendingInfos;

    /**
     * Reads the clipboard's first text item and sends a link-like first line to the matching
     * downloader. If direct download is off, the link opens in the browser instead. Every failure
     * is caught and printed, so a bad clip never reaches the caller.
     */
    public final void checkClipboard() {
        long currentTime = System.currentTimeMillis();
        // Check if 1 second has passed since the last check
        if (currentTime - lastClipCheckTime.get() > 1000) {
            // The timestamp is stored before the clipboard is read, so a check that throws still
            // counts toward the throttle. Example: last check at 10000 ms, a call at 10900 is
            // skipped and a call at 11001 proceeds.
            lastClipCheckTime.set(currentTime);
            try {
                ClipboardManager clipboardManager =
                        (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager.hasPrimaryClip()) {
                    ClipData clipData = clipboardManager.getPrimaryClip();
                    if (clipData.getDescription().hasMimeType("text/*")) {
                        // Skip text that this app copied itself
                        if (!AppUtils.isNullOrEmpty(clipData.getDescription().getLabel()) &&
                                clipData.getDescription().getLabel().equals("CPFROM1DM")) {
                            return;
                        }
                        // Only the first clip item is looked at. getText() is null for non-text
                        // items, and the resulting exception is caught by the outer handler.
                        String url = clipData.getItemAt(0).getText().toString();
                        if (AppUtils.isBlankText(url)) {
                            return;
                        }
                        try {
                            url = url.replace("\r", "").trim();
                            int index = url.indexOf("\n");
                            if (index > 0) {
                                url = url.substring(0, index).trim();
                            }
                            if (AppUtils.isBlankText(url)) {
                                return;
                            }

                            if (AppUtils.isInvalidUrl(url)) {
                                return;
                            }
                            boolean directMegaLink = AppUtils.isMegaFileLink(url);
                            LinkType linkType = AppUtils.detectLinkType(url);
                            // Order matters here because the first matching branch wins. MEGA
                            // folders or direct MEGA file links are tested first, then the
                            // site-specific checks, and only then the torrent and direct-link
                            // handling.
                            if (linkType == LinkType.MEGA_FOLDER || directMegaLink) {
                                if (AppUtils.getSettings(getApplicationContext()).isDirectDownloadEnabled()) {
                                    startVideoDownload(url, directMegaLink, false);
                                } else {

                                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is
                                    // started from a Service context, which has no task of its
                                    // own.
                                    openInBrowser(NotificationHelper.getBrowserIntent(getApplicationContext())
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .setData(Uri.parse(url))
                                    );
                                }
                            } else if (AppUtils.isTumblrLink(url)) {
                                if (AppUtils.getSettings(getApplicationContext()).isDirectDownloadEnabled()) {
                                    startLinkDownload(url, LinkType.TUMBLR, false, false);
                                } else {

                                    openInBrowser(NotificationHelper.getBrowserIntent(getApplicationContext())
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .setData(Uri.parse(url))
                                    );
                                }


                            } else if (AppUtils.isRedditLink(url)) {
                                if (AppUtils.getSettings(getApplicationContext()).isDirectDownloadEnabled()) {
                                    startLinkDownload(url, LinkType.REDDIT, false, false);
                                } else {

                                    openInBrowser(NotificationHelper.getBrowserIntent(getApplicationContext())
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .setData(Uri.parse(url))
                                    );
                                }

                            } else if (AppUtils.isTwitterLink(url)) {
                                if (AppUtils.getSettings(getApplicationContext()).isDirectDownloadEnabled()) {
                                    startLinkDownload(url, LinkType.TWITTER, false, false);
                                } else {

                                    openInBrowser(NotificationHelper.getBrowserIntent(getApplicationContext())
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .setData(Uri.parse(url))
                                    );
                                }
                            } else if (AppUtils.isPinterestLink(url)) {
                                if (AppUtils.getSettings(getApplicationContext()).isDirectDownloadEnabled()) {
                                    startSocialDownload(url, LinkType.PINTEREST, false, false);
                                } else {

                                    openInBrowser(NotificationHelper.getBrowserIntent(getApplicationContext())
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .setData(Uri.parse(url))
                                    );
                                }
                            } else if (AppUtils.isGoogleImageLink(url)) {
                                if (AppUtils.getSettings(getApplicationContext()).isDirectDownloadEnabled()) {
                                    startSocialDownload(url, LinkType.GOOGLE_APP_IMAGE, false, false);
                                } else {

                                    openInBrowser(NotificationHelper.getBrowserIntent(getApplicationContext())
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .setData(Uri.parse(url))
                                    );
                                }
                            } else if (AppUtils.isTikTokLink(url)) {
                                if (AppUtils.getSettings(getApplicationContext()).isDirectDownloadEnabled()) {
                                    startSocialDownload(url, LinkType.TIKTOK, false, false);
                                } else {

                                    openInBrowser(NotificationHelper.getBrowserIntent(getApplicationContext())
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            .setData(Uri.parse(url))
                                    );
                                }
                            } else if (AppUtils.isTorrentEnabled()) {
                                SmartFile smartFile = new SmartFile(url);
                                if (smartFile.isValid() && smartFile.isAvailable()) {
                                    // A valid, available file that does not end in ".torrent" is
                                    // ignored without any feedback.
                                    if (url.toLowerCase().endsWith(".torrent")) {

                                        if (AppUtils.getSettings(getApplicationContext()).isDirectDownloadEnabled()) {
                                            startTorrentDownload(url, "", true, false, false);
                                        } else {

                                            openInBrowser(NotificationHelper.getBrowserIntent(getApplicationContext())
                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                    .setData(Uri.parse(url))
                                            );
                                        }


                                    }
                                } else {
                                    Uri uri = Uri.parse(url);
                                    // The scheme check is case-insensitive, so "MAGNET:?..." is
                                    // treated the same as "magnet:?...".
                                    if (uri != null && uri.getScheme() != null
                                            && uri.getScheme().equalsIgnoreCase("magnet")) {
                                        if (AppUtils.getSettings(getApplicationContext()).isDirectDownloadEnabled()) {
                                            startTorrentDownload(url, "", true, false, false);
                                        } else {

                                            openInBrowser(NotificationHelper.getBrowserIntent(getApplicationContext())
                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                    .setData(Uri.parse(url))
                                            );
                                        }

                                    } else {
                                        if (AppUtils.isDirectLink(url)) {
                                            AtomicBoolean contentFound = new AtomicBoolean(false);
                                            // checkUrl may set contentFound even when it returns
                                            // false. In that case the link has already been judged
                                            // and the asynchronous UriCheckTask fallback is
                                            // skipped.
                                            if (checkUrl(url, contentFound)) {

                                                if (AppUtils.getSettings(getApplicationContext()).isDirectDownloadEnabled()) {
                                                    startTorrentDownload(url, "", false, false, false);
                                                } else {

                                                    openInBrowser(NotificationHelper.getBrowserIntent(getApplicationContext())
                                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                            .setData(Uri.parse(url))
                                                    );
                                                }

                                            } else {
                                                if (!contentFound.get()) {
                                                    new UriCheckTask(url, false)
                                                            .execute();
                                                }
                                            }
                                        }

                                    }
                                }
                            } else {
                                if (AppUtils.isDirectLink(url)) {
                                    AtomicBoolean contentFound = new AtomicBoolean(false);
                                    if (checkUrl(url, contentFound)) {

                                        if (AppUtils.getSettings(getApplicationContext()).isDirectDownloadEnabled()) {
                                            startTorrentDownload(url, "", false, false, false);
                                        } else {

                                            openInBrowser(NotificationHelper.getBrowserIntent(getApplicationContext())
                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                    .setData(Uri.parse(url))
                                            );
                                        }

                                    } else {
                                        if (!contentFound.get()) {
                                            new UriCheckTask(url, false)
                                                    .execute();
                                        }

                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Level 0 considers the secondary and fallback sessions, and level 1 the primary and fallback
     * sessions. Any other level, or any Throwable raised while checking, reports false. The
     * fallback session counts as running for both levels.
     */
    public boolean hasRunningTask(int level) {
        try {
            if (level == 0) {
                if (secondarySession != null && !secondarySession.isFinished()) {
                    return true;
                }
                return fallbackSession != null && !fallbackSession.isFinished();
            } else if (level == 1) {
                if (primarySession != null && !primarySession.isFinished()) {
                    return true;
                }
                return fallbackSession != null && !fallbackSession.isFinished();
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Returns true only when a notification with this id is active and none of its actions carries
     * a "pause" extra set to true. It returns false if the id is not showing, and always false
     * below API 26. The foreground notification built in updateForeground marks its exit and stop
     * actions with that extra.
     */
    public final boolean isPausedNotification(int id) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            StatusBarNotification[] barNotifications = notificationManager.getActiveNotifications();
            for (StatusBarNotification barNotification : barNotifications) {
                if (barNotification.getId() == id) {
                    if (barNotification.getNotification() != null && barNotification.getNotification().actions != null) {
                        for (Notification.Action action : barNotification.getNotification().actions) {
                            if (action.getExtras() != null && action.getExtras().getBoolean("pause")) {
                                return false;
                            }
                        }

                    }

                    // An active notification without any actions also counts as paused.
                    return true;

                }
            }
        }
        return false;
    }

    /**
     * Posts a dismissible error notification. The tag and id pair from info identifies it, so
     * posting again for the same download replaces the previous error instead of adding another
     * one.
     */
    public final void showErrorNotification(DownloadInfo info, DownloadError error) {

        String msg = error.buildMessage(this, false, info.ۦۘ۠(), info);
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder
                (getApplicationContext(),
                        NotificationHelper.getDownloadChannelId(this));
        // BigTextStyle lets the full message show when the notification is expanded. The content
        // text below is what the collapsed view shows.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(msg);
        notificationBuilder.setStyle(bigTextStyle);

        if (AppUtils.getSettings(getApplicationContext()).isPrivateNotification()) {
            // VISIBILITY_SECRET keeps the notification off the lock screen when private
            // notifications are enabled.
            notificationBuilder.setVisibility(Notification.VISIBILITY_SECRET);
        }
        notificationBuilder.setContentTitle(getString(R.string.error))
                .setContentText(msg);
        if (Build.VERSION.SDK_INT < 21) {
            notificationBuilder.setSmallIcon(R.drawable.download_icon);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.download_icon);
        }
        notificationBuilder
                .setOngoing(false)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis());
        NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(getApplicationContext());
        if (Build.VERSION.SDK_INT >= 31) {
            notificationBuilder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
        }
        mNotifyMgr.notify(info.ۦۛ۠(), info.ۦۘۢ(),
                notificationBuilder.build());
    }


    /**
     * Refreshes the progress notification or the single notification, then the grouped summary or
     * single entry, and finally broadcasts info. The broadcast is sent whichever notification path
     * was taken.
     */
    public final void updateNotification(DownloadInfo info, String message) {
        Logger3.log("DownloadService", message);
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        StringBuilder stringBuilder = new StringBuilder();
        StringBuilder stringBuilder1 = new StringBuilder();
        AtomicInteger stopped = new AtomicInteger(0);
        if (minimalMode.get()) {
            // In minimal mode only the global disable switch is checked, and the progress/single
            // setting below is not consulted.
            if (!AppUtils.getNotificationSettings(getApplicationContext(), false).isNotificationDisabled()) {

                // Java evaluates arguments left to right, so createProgressListener runs before
                // atomicBoolean.get() and stopped.get() are read further down this call. Anything
                // the listener sets synchronously is therefore passed in. Moving those reads
                // before the listener call would pass the initial false and 0.
                NotificationHelper.showProgressNotification(DownloadService.this,
                        createProgressListener(atomicBoolean,
                                stringBuilder,
                                stringBuilder1,
                                stopped),
                        stringBuilder,
                        stringBuilder1,
                        true,
                        atomicBoolean.get(),
                        activeInfos,
                        stopped.get());
            }
        } else {

            if (AppUtils.getSettings(getApplicationContext()).isProgressNotificationEnabled()) {

                NotificationHelper.showProgressNotification(DownloadService.this,
                        createProgressListener(atomicBoolean,
                                stringBuilder,
                                stringBuilder1,
                                stopped),
                        stringBuilder,
                        stringBuilder1,
                        false,
                        atomicBoolean.get(),
                        activeInfos,
                        stopped.get()
                );
            } else {

                NotificationHelper.showSingleNotification(DownloadService.this, info);
            }
        }


        // The summary is used only when summaries and grouped notifications are both enabled.
        // appendSummary fills old with HTML markup, which is why it goes through Html.fromHtml,
        // and it returns the progress shown with it.
        if (AppUtils.getSettings(getApplicationContext()).isSummaryEnabled(getApplicationContext()) && AppUtils.getSettings(getApplicationContext()).isGroupedNotification()) {

            CharSequence summary;
            StringBuilder old = new StringBuilder();
            float progress = appendSummary(old);
            summary = Html.fromHtml(old.toString());
            notificationManager.updateTextSummary(summary, progress);
        } else {
            notificationManager.updateSingle(info);
        }
        broadcastDownloadInfo(info);
    }


    /**
     * With force set, it posts the id 1 foreground notification if notifications can be shown.
     * Without force, it first cancels id 1 and re-posts it only when foreground-on-idle is on and
     * progress notifications are off. Every exception is swallowed, including a refused
     * startForeground call, and in that case foregroundStarted stays unchanged.
     */
    public void updateForeground(boolean force) {

        try {
            // lastInfo is cleared on every call, even when nothing gets posted.
            lastInfo = null;
            if (force) {
                if (NotificationHelper.canShowNotification(getApplicationContext())) {
                    NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(),
                            NotificationHelper.getForegroundChannelId(this)
                    );
                    if (Build.VERSION.SDK_INT < 21) {
                        notification.setSmallIcon(R.drawable.download_icon);
                    } else {
                        notification.setSmallIcon(R.drawable.download_icon);
                    }
                    if (AppUtils.getSettings(getApplicationContext()).isPrivateNotification()) {
                        notification.setVisibility(Notification.VISIBILITY_SECRET);
                    }
                    notification.setWhen(System.currentTimeMillis());

                    String stopTitle = getString(R.string.stop);


                    notification.setContentTitle(getString(R.string.started));
                    notification.setOnlyAlertOnce(true);


                    // Each PendingIntent here has its own request code, so FLAG_UPDATE_CURRENT on
                    // one never replaces another, including the matching exit intent built in the
                    // idle branch.
                    PendingIntent exitPendingIntent =
                            PendingIntent.getService(getApplicationContext(),
                                    6,
                                    new Intent(getApplicationContext(), DownloadService.class)
                                            .setAction("idm.internet.download.manager:action_exit_service"),
                                    AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

                    NotificationCompat.Action exit =
                            new NotificationCompat.Action(R.drawable.ic_cancel,
                                    getString(R.string.exit).toUpperCase(),
                                    exitPendingIntent);


                    PendingIntent startAllPendingIntent =
                            PendingIntent.getService(getApplicationContext(),
                                    7,
                                    new Intent(getApplicationContext(), DownloadService.class)
                                            .setAction("idm.internet.download.manager:action_start_all"),
                                    AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));


                    String resume = getString(R.string.resume);
                    NotificationCompat.Action resumeAll = new NotificationCompat.Action(
                            R.drawable.ic_play,
                            resume.toUpperCase(), startAllPendingIntent);

                    PendingIntent stopAllPendingIntent =
                            PendingIntent.getService(getApplicationContext(),
                                    8,
                                    new Intent(getApplicationContext(), DownloadService.class)
                                            .setAction("idm.internet.download.manager:action_stop_all_notification"),
                                    AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

                    NotificationCompat.Action stopAll = new NotificationCompat.Action(
                            R.drawable.ic_stop,
                            stopTitle.toUpperCase(), stopAllPendingIntent);


                    // These "pause" extras are what isPausedNotification looks for, so this
                    // notification is never reported as paused.
                    if (exit.getExtras() != null) {
                        exit.getExtras().putBoolean("pause", true);
                    }

                    if (stopAll.getExtras() != null) {
                        stopAll.getExtras().putBoolean("pause", true);
                    }

                    notification.addAction(exit);
                    notification.addAction(resumeAll);
                    notification.addAction(stopAll);

                    Intent mActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
                    // A timestamp action makes each activity intent distinct, so a new
                    // PendingIntent is created rather than an older one for request code 0 being
                    // reused.
                    mActivityIntent.setAction(Long.toString(System.currentTimeMillis()));

                    PendingIntent mPending =
                            PendingIntent.getActivity(getApplicationContext(),
                                    0,
                                    mActivityIntent,
                                    AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
                    notification.setContentIntent(mPending);
                    if (Build.VERSION.SDK_INT >= 31) {
                        notification.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
                    }

                    startForeground(1, notification.build());
                    // The flag is set only after startForeground returns without throwing.
                    foregroundStarted.set(true);
                }
            } else {
                NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(getApplicationContext());
                // id 1 is cancelled before the branch below may post it again under the same id.
                // If that branch does not run, no foreground notification is left showing.
                mNotifyMgr.cancel(1);
                if (AppUtils.getSettings(getApplicationContext()).isForegroundOnIdle() && !AppUtils.getSettings(getApplicationContext()).isProgressNotificationEnabled()) {
                    NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(),
                            NotificationHelper.getForegroundChannelId(this)
                    );
                    notification.setContentTitle(
                                    getString(R.string.started))
                            .setOnlyAlertOnce(true);
                    if (Build.VERSION.SDK_INT < 21) {
                        notification.setSmallIcon(R.drawable.download_icon);
                    } else {
                        notification.setSmallIcon(R.drawable.download_icon);
                    }


                    if (AppUtils.getSettings(getApplicationContext()).isPrivateNotification()) {
                        notification.setVisibility(Notification.VISIBILITY_SECRET);
                    }

                    PendingIntent exitPendingIntent =
                            PendingIntent.getService(getApplicationContext(),
                                    9,
                                    new Intent(getApplicationContext(), DownloadService.class)
                                            .setAction("idm.internet.download.manager:action_exit_service"),
                                    AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

                    NotificationCompat.Action exit =
                            new NotificationCompat.Action(R.drawable.ic_cancel,
                                    getString(R.string.exit).toUpperCase(),
                                    exitPendingIntent);


                    PendingIntent startAllPendingIntent =
                            PendingIntent.getService(getApplicationContext(),
                                    10,
                                    new Intent(getApplicationContext(), DownloadService.class)
                                            .setAction("idm.internet.download.manager:action_start_all"),
                                    AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));


                    String resume = getString(R.string.resume);
                    NotificationCompat.Action resumeAll = new NotificationCompat.Action(
                            R.drawable.ic_play,
                            resume.toUpperCase(), startAllPendingIntent);

                    PendingIntent stopAllPendingIntent =
                            PendingIntent.getService(getApplicationContext(),
                                    11,
                                    new Intent(getApplicationContext(), DownloadService.class)
                                            .setAction("idm.internet.download.manager:action_stop_all_notification"),
                                    AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

                    NotificationCompat.Action stopAll = new NotificationCompat.Action(
                            R.drawable.ic_stop,
                            getString(R.string.stop).toUpperCase(), stopAllPendingIntent);


                    if (exit.getExtras() != null) {
                        exit.getExtras().putBoolean("pause", true);
                    }

                    if (stopAll.getExtras() != null) {
                        stopAll.getExtras().putBoolean("pause", true);
                    }

                    notification.addAction(exit);
                    notification.addAction(resumeAll);
                    notification.addAction(stopAll);

                    // setWhen(0) gives the idle notification a fixed time rather than the moment
                    // it was rebuilt.
                    notification.setWhen(0);
                    Intent mActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
                    mActivityIntent.setAction(Long.toString(System.currentTimeMillis()));
                    PendingIntent mPending =
                            PendingIntent.getActivity(getApplicationContext(),
                                    0,
                                    mActivityIntent,
                                    AppUtils.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
                    notification.setContentIntent(mPending);
                    if (Build.VERSION.SDK_INT >= 31) {
                        notification.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
                    }
                    startForeground(1, notification.build());
                    foregroundStarted.set(true);
                }
            }

        } catch (Exception ignore) {

        }
    }

    /**
     * Sends the collected pending infos as three parallel int arrays in the same format as
     * broadcastState(true). pendingInfos is cleared in the finally block even if building or
     * sending fails, so a failed batch is dropped rather than kept for a retry.
     */
    public final void broadcastMinimal() {
        try {
            if (pendingInfos == null || pendingInfos.size() == 0) {
                return;
            }
            try {
                Map<Integer, IntegerPair> ids = new HashMap<>();
                for (DownloadInfo pendingInfo : pendingInfos) {
                    // Keyed by ۦۘۢ(), so when two pending infos share a key only the later one is
                    // sent.
                    ids.put(pendingInfo.ۦۘۢ(), new IntegerPair(pendingInfo.ۦۚ۟(),
                            pendingInfo.ۦۙۘ()));
                }

                Intent intentMinimal = new Intent();
                intentMinimal.setAction("idm.internet.download.manager:action_download_state_broad_cast_minimal");
                // setPackage limits delivery to receivers inside this app's own package.
                intentMinimal.setPackage(getPackageName());
                Bundle boundle = new Bundle();
                int[] keys = new int[ids.size()];
                int[] states = new int[ids.size()];
                int[] retries = new int[ids.size()];
                // Starting at -1 and incrementing before each write keeps index i pointing to the
                // same entry in keys, states and retries.
                int i = -1;
                for (Map.Entry<Integer, IntegerPair> hashMapEntry : ids.entrySet()) {
                    i++;
                    keys[i] = hashMapEntry.getKey();
                    states[i] = hashMapEntry.getValue().getState();
                    retries[i] = hashMapEntry.getValue().getRetries();

                }
                boundle.putIntArray("ids", keys);
                boundle.putIntArray("states", states);
                boundle.putIntArray("retries", retries);
                intentMinimal.putExtra("result", boundle);
                sendBroadcast(intentMinimal);
                ids.clear();

            } catch (Throwable ignored) {

            } finally {
                pendingInfos.clear();

            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Failures are ignored, so a missed removal only leaves the cache entry in place.
     */
    public final void broadcastRemoveFromCache(DownloadInfo info) {
        try {
            Intent intent = new Intent();
            intent.setAction("idm.internet.download.manager:ACTION_REMOVE_FILENAME_FROM_CACHE"
            );
            intent.setPackage(getPackageName());
            intent.putExtra("extra_data", info.ۦۗۛ());
            intent.putExtra("extra_title", info.ۦۘۗ());
            sendBroadcast(intent);
        }catch (Throwable ignored){

        }


    }
    public final void broadcastDownloadInfo(DownloadInfo info) {
        try {
            Intent intent = new Intent();
            intent.setAction("idm.internet.download.manager:action_download_broad_cast");
            intent.setPackage(getPackageName());
            intent.putExtra("extra_download_info", info.ۦۖ۬(true));
            sendBroadcast(intent);
        } catch (Throwable ignored) {

        }
    }

    /**
     * Broadcasts the id, state and retries of every running task and every queued item. The
     * minimal action is used when immediate is true, and the full action otherwise.
     * refreshForeground runs after the try block, so it happens even when the broadcast fails.
     */
    public final void broadcastState(boolean immediate, boolean refreshForeground) {
        // The flag is cleared before the snapshot is taken, so a flag set while it is being built
        // stays set after this call.
        broadcastPending.set(false);
        try {
            Map<Integer, IntegerPair> identifiers = new HashMap<>();
            for (MultiThreadDownload downloadTask : tasks.values()) {
                identifiers.put(downloadTask.getInfo().ۦۘۢ(), new IntegerPair(downloadTask.getInfo().ۦۚ۟(), downloadTask.getInfo().ۦۙۘ()));
            }
            try {
                // Queued items are added after running tasks, so a queued entry replaces a task
                // entry with the same key. An item that is not a DownloadInfo ends the iteration
                // quietly, keeping the entries already added.
                taskQueue.forEach(item ->{
                    DownloadInfo queued = (DownloadInfo) item;
                    identifiers.put(queued.ۦۘۢ(),
                            new IntegerPair(queued.ۦۚ۟(),
                                    queued.ۦۙۘ()
                            ));

                });
            }catch (Throwable ignore){

            }
            Intent intent = new Intent();
            if (immediate) {
                intent.setAction("idm.internet.download.manager:action_download_state_broad_cast_minimal");
            } else {
                intent.setAction("idm.internet.download.manager:action_download_state_broad_cast");
            }
            intent.setPackage(getPackageName());
            Bundle bundle = new Bundle();

            int[] keys = new int[identifiers.size()];
            int[] states = new int[identifiers.size()];
            int[] retries = new int[identifiers.size()];
            int index = -1;
            for (Map.Entry<Integer, IntegerPair> entry : identifiers.entrySet()) {
                index++;
                keys[index] = entry.getKey();
                states[index] = entry.getValue().getState();
                retries[index] = entry.getValue().getRetries();
            }

            bundle.putIntArray("ids", keys);
            bundle.putIntArray("states", states);
            bundle.putIntArray("retries", retries);


            intent.putExtra("result", bundle);
            sendBroadcast(intent);
            identifiers.clear();
        } catch (Throwable ignore) {

        }
        if (refreshForeground) {
            refreshForeground();
        }
    }
}
