/*
 * Builds and shows a dialog that lists detected media streams so the user can download, preview,
 * copy or discard each one. The constructor sorts the list, may turn converted TS entries back to
 * TS, and puts a placeholder item first so that adapter position 0 is always the header row. A row
 * tap, or a download entry in a row's menu, goes through startDownload, which builds a
 * DownloadInfo from the task and this object's setting fields and passes it to the callback. The
 * adapter, a subtitle byte cache and the activity are shared by the inner classes. Dismissing the
 * dialog calls release, which clears them, so no work should run on this object after that.
 */
package app.core;

import acr.browser.lightning.utils.Utils;
import acr.browser.lightning.view.CircularTextView;
import acr.browser.lightning.view.DismissListener;
import acr.browser.lightning.view.OnRecyclerViewItemClickListener;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.rengwuxian.materialedittext.ETextView;

import app.core.MaterialDialog;

import idm.internet.download.manager.DownloadDialogs;
import idm.internet.download.manager.DownloadUtils;

import io.presage.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadListDialog {

    /**
     * Holds the header placeholder at index 0 and the sorted tasks after it; swipes and the menu's
     * remove entry take items out of it directly.
     */
    public final MediaAdapter adapter;
    /**
     * Keyed by a subtitle's stream URL and filled by SubtitleLoadTask, so a second preview of the
     * same subtitle is shown without a new request; emptied in release.
     */
    public final Map subtitleCache = new HashMap<>();
    public Activity activity;
    public DownloadCallback2 callback;
    public String fileName, savePath, userAgent, referer;
    public boolean resumable, useMobileData, useCookies, multiThread, ignoreSsl, readOnly;
    public int threadCount, readTimeout, connectTimeout, retryCount;
    /**
     * Inflated on first use by HeaderAdapter and kept here, so the header's checkboxes are set up
     * only once per dialog.
     */
    public View headerView;

    public DownloadListDialog(Activity activity, List list, String fileName, String savePath, String userAgent,
                              boolean resumable, boolean useMobileData, boolean multiThread,
                              boolean useCookies, boolean ignoreSsl, int threadCount, int retryCount, String referer,
                              int connectTimeout, int readTimeout, boolean readOnly, DownloadCallback2 callback) {
        this.activity = activity;
        // Sorting happens before the placeholder is added, so the placeholder stays first whatever
        // order the comparator gives.
        Collections.sort(list, new ItemComparator());
        // With the stored setting off, any task already marked converted is switched back to its
        // TS MIME type and extension, so the rows match the header checkbox's initial state.
        if (!AppUtils.getSettings(activity).isTsConversionEnabled())
            applyConversion(list, false);
        // One extra slot is reserved for the header placeholder.
        final List all = new ArrayList<>(list.size() + 1);
        all.add(new DownloadTask2(""));//placeholder for the header view
        all.addAll(list);
        this.readOnly = readOnly;
        // The adapter's constructor reads activity to compute its padding, so activity must be
        // assigned before this line, as it is above.
        adapter = new HeaderAdapter(this, all, activity);
        this.fileName = fileName;
        this.savePath = savePath;
        this.userAgent = userAgent;
        this.resumable = resumable;
        this.useMobileData = useMobileData;
        this.multiThread = multiThread;
        this.useCookies = useCookies;
        this.ignoreSsl = ignoreSsl;
        this.threadCount = threadCount;
        this.retryCount = retryCount;
        this.referer = referer;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.callback = callback;
    }

    /**
     * Returns true only when the view exists and its visibility really changes; a null view or an
     * unchanged state returns false and the view is not touched.
     */
    public static boolean setVisibilityIfChanged(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
            return true;
        }
        return false;
    }

    /**
     * Does nothing once the callback is null, which is the case after release.
     */
    public final void startDownload(DownloadTask2 task) {
        if (callback != null) {
            String file = task.getFileName();
            // A preset name replaces the task's file name but keeps the task's extension; for
            // example, task "clip.mp4" with fileName "My Video" gives "My Video.mp4", fileName "My
            // Video.mp4" is kept as is, and a task name without a dot takes fileName unchanged.
            if (!TextUtils.isEmpty(fileName)) {
                final int pos = file.lastIndexOf('.');
                if (pos != -1) {
                    String ext = file.substring(pos);
                    if (fileName.endsWith(ext))
                        file = fileName;
                    else
                        file = fileName + ext;
                } else
                    file = fileName;
            }
            // Copies the task's attributes and this dialog's setting fields into a new
            // DownloadInfo. The directory comes from resolveSavePath for the task's file type, and
            // the retry limit and speed limits are read from the current network and settings at
            // the time of the call.
            DownloadInfo info = new DownloadInfo(true)
                    .setUrl(task.getUrl(true))
                    .setAudioUri(task.getSecondUrl(true))
                    .setFileName(file)
                    .setTotalSize(task.getSize())
                    .setLiveStream(task.isLive())
                    .setDirectory(resolveSavePath(task.getFileType()))
                    .setCategory(task.getFileType())
                    .setMimeType(task.getMimeType())
                    .setReferer(userAgent)
                    .setWifiOnly(useMobileData)
                    .setRetryEnabled(multiThread)
                    .setHidden(useCookies)
                    .setAdvanceDownloadMethod(ignoreSsl)
                    .setUseReferer(retryCount)
                    .setProxy(resumable)
                    .setCookies(referer)
                    .setThreadCount(threadCount, true)
                    .setSecureUri(readOnly)
                    .setMaxRetries(AppUtils.networkOf(activity, false).getMaxRetries())
                    .applySpeedLimits(activity)
                    .setOriginalName(task.getFileName())
                    .setTitle(fileName)
                    .setHasNoAudio(task.hasWarning())
                    .setLinkType(connectTimeout)
                    .setSpecialType(readTimeout)
                    .setConversionNeeded(task.isConverted())
                    .setDuration(task.getDuration())
                    .setStreaming(true)
                    .setIdentifier(task.getCookies())
                    .setHeaders(task.getReferer())
                    .setM3u8KeyReq(task.hasExtraLabel())
                    .setEncrypted(task.isEncrypted())
                    .setSplitType(task.hasSeparateStreams())
                    .setTotalSegments(task.getPartCount());
            info.setRangeSupported(task.getExtraData());

            // The cast requires getThreads to return an ArrayList or null; a null list skips the
            // loop and is passed on as null.
            ArrayList<ThreadInfo> threads = (ArrayList<ThreadInfo>) task.getThreads();
            if (threads != null) {
                // Each prepared thread entry gets the key of the new DownloadInfo before both are
                // handed over together.
                for (ThreadInfo thread : threads) {
                    thread.setName(info.getKey());
                }
            }
            // The callback shows its own add dialog; this list dialog is not closed here.
            callback.showAddDialog(info, threads, fileName, false);
        }
    }

    /**
     * Runs from the dialog's cancel listener and only forwards the event.
     */
    public final void onCancelled(DialogInterface di) {
        if (callback != null)
            callback.onCancel();
    }

    //// MediaViewHolder Listeners //////

    public final void onItemClicked(int position, DownloadTask2 item) {
        // Any exception while building the download is shown as an error message and does not
        // leave the click handler.
        try {
            startDownload(item);
        } catch (Exception e) {
            AppUtils.showError(activity, e.getMessage());
        }
    }

    ////// Misc ////////

    public final void onCancelClicked(MaterialDialog d, Sentiment s) {
        // The positive button closes the list: it reports a cancel, then dismisses, which also
        // fires the dismiss listener and so release.
        if (callback != null) {
            callback.onCancel();
        }
        d.dismiss();
    }

    /** Shows the list of streams (see showDialog). */
    public void show() {
        showDialog();
    }

    public void showDialog() {
        // dialog layout
        View view = activity.getLayoutInflater().inflate(2131558747, null);
        TextView titleView = (ETextView) view.findViewById(R.id.title);
        titleView.setTextColor(ContextCompat.getColor(activity, AppUtils.isDarkTheme(activity) ?
                sg.bigo.ads.R.color.white : sg.bigo.ads.R.color.black));//update theme color
        view.findViewById(2131362562).setVisibility(View.GONE);
        // recycler view
        RecyclerView recyclerView = view.findViewById(2131362559);
        recyclerView.setFocusable(false);
        // With no item animator, removals and full refreshes redraw at once.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        // The dialog does not close on its own button (autoDismiss off) and cannot be cancelled by
        // back or outside touch, so onCancelClicked and the last swipe are the shown ways it is
        // dismissed.
        DownloadListDialog self = this;
        // dialog
        final MaterialDialog dialog = new MaterialDialog.Builder(activity)
                .autoDismiss(false)
                .allowKeyboard(true)
                .cancelable(false)
                .customView(view, false)
                .positiveText(activity.getString(2131952023))
                .onPositive((d, s) -> self.onCancelClicked(d, s))
                .cancelListener(di -> self.onCancelled(di))
                .dismissListener(new DismissListener() {
                    @Override
                    public void onDialogDismiss(DialogInterface di) {
                        // Every dismissal notifies the callback and then releases this object,
                        // including the dismissal that follows removing the last row.
                        if (callback != null)
                            callback.onDismiss();
                        release();
                    }
                })
                .build();

        // Rows can be swiped away to either side; dragging is off because no drag directions are
        // given and onMove returns false.
        ItemTouchHelper dragDismissHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // The header row reports no swipe directions, so it can never be removed by a
                // swipe.
                if (viewHolder instanceof MediaAdapter.HeaderViewHolder)
                    return 0;
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                int position = viewHolder.getAdapterPosition();
                adapter.remove(position);
                // A count of 1 means only the header placeholder is left, so the dialog closes
                // itself.
                if (adapter.getItemCount() <= 1)
                    dialog.dismiss();
            }
        });
        dragDismissHelper.attachToRecyclerView(recyclerView);
        // listeners
        adapter.setOnItemClickListener((OnRecyclerViewItemClickListener<DownloadTask2>) (i, item) -> self.onItemClicked(i, item));
        // show dialog
        dialog.show();
    }

    /**
     * @param convert true to convert TS streams to AAC/MP4, false to keep them as TS
     * @return true if any item was changed
     */
    public final boolean applyConversion(List list, boolean convert) {
        // Only tasks with a single stream that are not excluded, are TS and whose converted flag
        // differs from convert are changed. Audio switches between audio/aac with ".aac" and
        // audio/mp2t with ".ts"; video between video/mp4 with ".mp4" and video/mp2t with ".ts";
        // other media types are left alone and do not count as a change. For example, a video
        // "a.ts" with convert true becomes "a.mp4", video/mp4, converted, and the method returns
        // true.
        boolean update = false;
        for (DownloadTask2 t : (List<DownloadTask2>) list) {
            if (!t.hasSeparateStreams() && !t.isExcluded() && t.isTsStream() &&
                    t.isConverted() != convert) {
                if (t.getMediaType(false) == DownloadTask2.MediaType.AUDIO) {
                    t.setMimeType(convert ? "audio/aac" : "audio/mp2t");
                    t.setDisplayName(core.AppUtils.replaceExtension(t.getDisplayName(), convert ? ".aac" : ".ts"));
                    t.setConverted(convert);
                    update = true;
                } else if (t.getMediaType(false) == DownloadTask2.MediaType.VIDEO) {
                    t.setMimeType(convert ? "video/mp4" : "video/mp2t");
                    t.setDisplayName(core.AppUtils.replaceExtension(t.getDisplayName(), convert ? ".mp4" : ".ts"));
                    t.setConverted(convert);
                    update = true;
                }
            }
        }
        return update;
    }

    /**
     * After this, callback and activity are null, so startDownload does nothing and code that
     * reads activity must not run.
     */
    public final void release() {
        adapter.destroy();
        subtitleCache.clear();
        callback = null;
        activity = null;
    }

    /**
     * The alternate folder is used only when it is enabled and not blocked; if it is not used, or
     * its built path is empty, the default folder is used. The type and the useCookies flag go to
     * the path builder unchanged, and the local variable hides the savePath field.
     */
    public final String resolveSavePath(int type) {
        String savePath = null;
        if (!AppUtils.getSettings(activity).isAlternateFolderBlocked() && AppUtils.getSettings(activity).isAlternateFolderEnabled()) {
            savePath = AppUtils.buildDownloadPath(activity, AppUtils.getSettings(activity).getAlternateFolder(true), type, useCookies);
        }
        if (TextUtils.isEmpty(savePath)) {
            savePath = AppUtils.buildDownloadPath(activity, AppUtils.getSettings(activity).getDefaultFolder(), type, useCookies);
        }
        return savePath;
    }

    /**
     * Inner adapter tied to its dialog: subclasses supply the header view, and this class binds
     * media rows and handles row clicks, menu actions and removals. View type 1 marks the header
     * at position 0; all other rows use the default type.
     */
    public abstract class MediaAdapter extends RecyclerView.Adapter {

        /**
         * The same list the dialog built, so its index 0 is the placeholder and adapter positions
         * equal list indexes.
         */
        public final List items;
        /**
         * Six dp converted to pixels once and used to move the icon when a badge is shown.
         */
        public final int topPadding;
        public OnRecyclerViewItemClickListener itemClickListener;

        public MediaAdapter(List items) {
            this.items = items;
            topPadding = AppUtils.dpToPx(DownloadListDialog.this.activity, 6);
        }

        public abstract View createHeaderView(MediaAdapter adapter, LayoutInflater inflater, ViewGroup parent);

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            RecyclerView.ViewHolder vh;
            if (viewType == 1) {
                vh = new HeaderViewHolder(createHeaderView(this, inflater, viewGroup));
            } else {
                vh = new MediaViewHolder(inflater.inflate(2131558743, viewGroup, false));
            }
            return vh;
        }

        /**
         * Clearing the listener stops row taps from reaching the dialog after release.
         */
        public void destroy() {
            itemClickListener = null;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
            // Header holders are skipped here; their content comes from createHeaderView.
            if (holder1 instanceof MediaViewHolder) {
                final MediaViewHolder vh = ((MediaViewHolder) holder1);
                final DownloadTask2 task = (DownloadTask2) items.get(position);
                vh.nameView.setText(task.getDisplayName());
                vh.iconView.setImageDrawable(activity.getResources().getDrawable(DownloadUtils.getFileIcon(task.getFileType(), AppUtils.isDarkTheme(activity), false, false)));
                // With a badge, the icon gets top and right padding to make room for it; padding
                // is reset only when it differs, so rebinding a row does not request layout again.
                if (task.hasBadge()) {
                    vh.badge.setVisibility(View.VISIBLE);
                    if (vh.iconView.getPaddingTop() != topPadding)
                        vh.iconView.setPadding(0, topPadding, topPadding, 0);
                } else {
                    vh.badge.setVisibility(View.GONE);
                    if (vh.iconView.getPaddingTop() != 0)
                        vh.iconView.setPadding(0, 0, 0, 0);
                }
                // Subtitles never show a status line; otherwise a warning takes priority over the
                // separate-streams note, and with neither the line is hidden.
                if (task.getMediaType(false) == DownloadTask2.MediaType.SUBTITLE)
                    vh.statusView.setVisibility(View.GONE);
                else if (task.hasWarning()) {
                    vh.statusView.setText(2131953211);
                    vh.statusView.setVisibility(View.VISIBLE);
                } else if (task.hasSeparateStreams()) {
                    vh.statusView.setText(2131952561);
                    vh.statusView.setVisibility(View.VISIBLE);
                } else vh.statusView.setVisibility(View.GONE);
                // A known size is shown formatted, with a "~" prefix only when there are parts,
                // followed by a parts line. An unknown size uses the estimate with "~", or the
                // unknown string; for example, size 0, an estimate of 10 MB and 5 parts show "~10
                // MB" and then the parts line.
                int threads = task.getPartCount();
                if (task.getSize() <= 0) {
                    long size = task.getEstimatedSize(false);
                    if (size > 0)
                        vh.sizeView.setText(threads > 0 ? TextUtils.concat("~", AppUtils.formatSize(false, size, 1),
                                "\n", activity.getString(2131953184, threads))
                                : TextUtils.concat("~", AppUtils.formatSize(false, size, 1)));
                    else
                        vh.sizeView.setText(threads > 0 ? TextUtils.concat(activity.getString(me.zhanghai.android.materialprogressbar.R.string.unknown), "\n",
                                activity.getString(2131953184, threads)) : activity.getString(me.zhanghai.android.materialprogressbar.R.string.unknown));
                } else {
                    vh.sizeView.setText(threads > 0 ? TextUtils.concat(
                            "~", AppUtils.formatSize(false, task.getSize(), 1),
                            "\n", activity.getString(2131953184, threads))
                            : AppUtils.formatSize(false, task.getSize(), 1));
                }
                // In read-only mode a fixed string is shown in place of the URL.
                vh.pathView.setText(readOnly ? activity.getString(2131954007) : task.getUrl(true));
                setVisibilityIfChanged(vh.extraView, task.hasExtraLabel() ? View.VISIBLE : View.GONE);
                vh.infoView.setTextWithVisibility(DownloadUtils.getMediaInfo(activity, task.getBitrate(), task.getQuality(), task.getResolution()));
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)//first view is the header
                return 1;
            // The default type, 0, means a media row.
            return super.getItemViewType(position);
        }

        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            itemClickListener = listener;
        }

        /**
         * Expects an adapter position, which matches the list index because both include the
         * placeholder at 0.
         */
        public void remove(int pos) {
            items.remove(pos);
            notifyItemRemoved(pos);
        }

        /**
         * Rows are redrawn only when at least one task actually changed.
         */
        public void setTSConversionAndNotify(boolean convert) {
            if (applyConversion(items, convert))
                notifyDataSetChanged();
        }

        /**
         * True as soon as any task in the list is a TS stream; the header uses this to decide
         * whether to offer the conversion checkbox.
         */
        public boolean isConversionNeeded() {
            for (DownloadTask2 t : (List<DownloadTask2>) items) {
                if (t.isTsStream())
                    return true;
            }
            return false;
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Looks up its child views once and wires the row and menu-button clicks. Both handlers
         * read the current adapter position when clicked, not the position at bind time, so they
         * stay correct after removals.
         */
        public class MediaViewHolder extends RecyclerView.ViewHolder {
            public final TextView nameView;
            public final TextView statusView;
            public final TextView sizeView, pathView;
            public final CircularTextView badge;
            public final ImageView iconView;
            public final LinearLayout menuButton;
            public final TextView extraView;
            public final ETextView infoView;

            public MediaViewHolder(View view) {
                super(view);
                // Status and extra-label text use the accent color; the badge's stroke and fill
                // both use the theme color.
                final int popupPromptColor = Color.parseColor(AppUtils.getAccentColorHex(DownloadListDialog.this.activity));
                badge = view.findViewById(2131363170);
                nameView = view.findViewById(com.ironsource.adapters.aps.R.id.name);
                statusView = view.findViewById(2131363517);
                extraView = view.findViewById(2131363148);
                infoView = view.findViewById(2131362119);
                sizeView = view.findViewById(2131363836);
                pathView = view.findViewById(2131363140);
                iconView = view.findViewById(R.id.icon);
                menuButton = view.findViewById(2131363438);
                statusView.setTextColor(popupPromptColor);
                extraView.setTextColor(popupPromptColor);
                badge.setStrokeWidth(1);
                final int bColor = AppUtils.toColor(AppUtils.getSettings(DownloadListDialog.this.activity).getThemeColor());
                badge.setStrokeColor(bColor);
                badge.setSolidColor(bColor);
                itemView.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        final int position = getAdapterPosition();
                        // A position outside the list, such as -1 while a row is being removed,
                        // triggers a full refresh and the click is dropped.
                        if (position < 0 || position >= items.size()) {
                            notifyDataSetChanged();
                            return;
                        }
                        itemClickListener.onItemClick(position, (DownloadTask2) items.get(position));
                    }
                });
                menuButton.setOnClickListener(v -> {
                    final int position = getAdapterPosition();
                    if (position < 0 || position >= items.size()) {
                        notifyDataSetChanged();
                        return;
                    }
                    final DownloadTask2 task = (DownloadTask2) items.get(position);
                        PopupMenu popup = new PopupMenu(DownloadListDialog.this.activity, v);
                        MenuInflater inflater = DownloadListDialog.this.activity.getMenuInflater();
                        inflater.inflate(2131689472, popup.getMenu());
                        // In read-only mode three entries are hidden and one entry is shown. A
                        // task with separate streams that is not single-stream gets a second
                        // entry, and both titles get a suffix naming which stream they act on.
                        if (DownloadListDialog.this.readOnly) {
                            popup.getMenu().findItem(2131361909).setVisible(false);
                            popup.getMenu().findItem(2131362044).setVisible(false);
                            popup.getMenu().findItem(2131362048).setVisible(false);
                            final MenuItem download = popup.getMenu().findItem(2131362003);
                            download.setVisible(true);
                            if (task.hasSeparateStreams() && !task.isSingleStream()) {
                                final MenuItem play = popup.getMenu().findItem(2131362004);
                                play.setVisible(true);
                                download.setTitle(TextUtils.concat(activity.getString(2131953446), " ", activity.getString(2131954303)));
                                play.setTitle(TextUtils.concat(activity.getString(2131953446), " ", activity.getString(2131951816)));
                            }
                        } else {
                            // Otherwise the play entry is shown for everything but subtitles. A
                            // task with separate streams gets four entries, each titled with an
                            // action string and a stream label.
                            final MenuItem play = popup.getMenu().findItem(2131362056);
                            final MenuItem share = popup.getMenu().findItem(2131362003);
                            if (task.getMediaType(false) != DownloadTask2.MediaType.SUBTITLE)
                                play.setVisible(true);
                            share.setVisible(true);
                            if (task.hasSeparateStreams() && !task.isSingleStream()) {
                                final MenuItem load = popup.getMenu().findItem(2131362057);
                                final MenuItem loadNext = popup.getMenu().findItem(2131362004);
                                load.setVisible(true);
                                loadNext.setVisible(true);
                                play.setTitle(TextUtils.concat(activity.getString(2131951692), " ", activity.getString(2131954303)));
                                load.setTitle(TextUtils.concat(activity.getString(2131951692), " ", activity.getString(2131951816)));
                                share.setTitle(TextUtils.concat(activity.getString(2131953446), " ", activity.getString(2131954303)));
                                loadNext.setTitle(TextUtils.concat(activity.getString(2131953446), " ", activity.getString(2131951816)));
                            }
                        }
                    // The listener keeps the task and the position from the moment the menu
                    // opened.
                    popup.setOnMenuItemClickListener(new MenuClickListener(task, position));

                    popup.show();
                });

            }

            /**
             * Chooses its action by menu item id: open or play one of the task's two URLs, preview
             * a subtitle, start a download, remove the row, copy the URL, or show a dialog with
             * the links. It returns true for every item, so the menu treats each one as handled.
             */
            public class MenuClickListener implements PopupMenu.OnMenuItemClickListener {
                public final int position;
                public final DownloadTask2 task;

                public MenuClickListener(DownloadTask2 task, int position) {
                    this.task = task;
                    this.position = position;
                }

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // This entry opens the task's second URL rather than its stream URL.
                    if (item.getItemId() == 2131362057) {
                        AppUtils.openMedia(activity, task.getSecondUrl(true), task.getFileType(),
                                task.getMimeType(), userAgent, referer, savePath,
                                task.getHeaders(), activity.getString(2131953918), activity.getString(2131952474), true);
                    } else if (item.getItemId() == 2131362004) {
                        // Any error from playback, Throwable included, is caught and shown in a
                        // simple dialog with its message.
                        try {
                            DownloadDialogs.playMedia(activity, false,
                                    task.getSecondUrl(true), userAgent, referer, savePath, task.getQuality(),
                                    task.getHeaders(), true, false, fileName, readOnly, resumable);
                        } catch (Throwable e) {
                            new MaterialDialog.Builder(activity).title
                                            (activity.getString(2131954034) + "!")
                                    .content(e.getMessage()).positiveText
                                    (activity.getString(2131951685)).show();
                        }
                    } else if (item.getItemId() == 2131362056) {
                        AppUtils.openMedia(activity, task.getStreamUrl(), task.getFileType(),
                                task.getMimeType(), userAgent, referer, savePath,
                                task.getHeaders(), activity.getString(2131953918), activity.getString(2131952474),
                                task.getMediaType(false) == DownloadTask2.MediaType.AUDIO);
                    } else if (item.getItemId() == 2131362003) {
                        // For subtitles this entry previews the file: cached bytes are shown at
                        // once, and otherwise SubtitleLoadTask fetches them first; confirming the
                        // preview starts the download. An empty stream URL does nothing.
                        if (task.getMediaType(false) == DownloadTask2.MediaType.SUBTITLE) {
                            final String name = task.getStreamUrl();
                            if (!TextUtils.isEmpty(name)) {
                                byte[] subtitle = (byte[]) subtitleCache.get(name);
                                if (subtitle != null)
                                    Utils.showSubtitlePreView(activity, subtitle,
                                            () -> onPreviewDownload(task));
                                else
                                    new SubtitleLoadTask(activity, name, subtitle).execute();
                            }
                        } else {

                            try {
                                // Other media types are played from the stream URL, with the audio
                                // flag taken from the task's media type.
                                DownloadDialogs.playMedia(activity, false,
                                        task.getStreamUrl(), userAgent, referer, savePath, task.getQuality(),
                                        task.getHeaders(), task.getMediaType(false) == DownloadTask2.MediaType.AUDIO,
                                        false, fileName, readOnly, resumable);
                            } catch (Throwable e) {
                                new MaterialDialog.Builder(activity).title
                                                (activity.getString(2131954034) + "!")
                                        .content(e.getMessage()).positiveText(activity.getString(2131951685)).show();
                            }
                        }
                    } else if (item.getItemId() == 2131361933) {
                        startDownload(task);
                    } else if (item.getItemId() == 2131361918) {
                        try {
                            // remove already notifies the removal; the full refresh after it makes
                            // every remaining row rebind.
                            MediaAdapter.this.remove(position);
                            MediaAdapter.this.notifyDataSetChanged();
                        } catch (Exception e) {
                            AppUtils.showError(activity, e.getMessage());
                        }
                    } else if (item.getItemId() == 2131361909) {
                        // Copies the primary URL, then shows a toast on success or an error
                        // message on failure.
                        if (AppUtils.copyToClipboard(activity, task.getUrl(true)))
                            AppUtils.toast(activity, activity.getString(2131952331));
                        else
                            AppUtils.showError(activity, activity.getString(2131952334));
                    } else if (item.getItemId() == 2131362048) {

                        // Shows the task's links, and tapping a link copies it. The second link is
                        // shown only for split streams, and the neutral button starts the
                        // download.
                        View view = activity.getLayoutInflater().inflate(2131558736, null);
                        TextView t1 = view.findViewById(2131363649);
                        TextView t2 = view.findViewById(2131363782);

                        t1.setOnClickListener(v -> copyTitle(task, v));
                        t2.setOnClickListener(v -> copyPath(task, v));
                        if (task.hasSeparateStreams() && !task.isSingleStream()) {
                            t1.setText(TextUtils.concat(AppUtils.formatLabel(activity.getString(2131954303)),
                                    "\n", task.getUrl(true)));
                            t2.setText(TextUtils.concat(AppUtils.formatLabel(activity.getString(2131951816)),
                                    "\n", task.getSecondUrl(true)));
                            t2.setVisibility(View.VISIBLE);
                        } else
                            t1.setText(task.getUrl(true));

                        new MaterialDialog.Builder(activity)
                                .cancelable(false)
                                .title(2131952328)
                                .customView(view, false)
                                .positiveText(2131952023)
                                .neutralText(2131951671)
                                .onNeutral((final MaterialDialog d, final Sentiment s) -> startDownloadFromMenu(task, d, s))
                                .show();
                    }
                    return true;
                }

                /**
                 * Copies the task's primary URL, whatever the method name suggests.
                 */
                public final void copyTitle(DownloadTask2 task, View v) {
                    if (AppUtils.copyToClipboard(activity, task.getUrl(true)))
                        AppUtils.toast(activity,
                                activity.getString(2131952331));
                    else
                        AppUtils.showError(activity, activity.getString(2131952334));
                }

                /**
                 * Copies the task's second URL.
                 */
                public final void copyPath(DownloadTask2 task, View v) {
                    if (AppUtils.copyToClipboard(activity, task.getSecondUrl(true)))
                        AppUtils.toast(activity, activity.getString(2131952331));
                    else
                        AppUtils.showError(activity, activity.getString(2131952334));
                }

                /**
                 * Starts the download; the dialog and button arguments are not read.
                 */
                public final void startDownloadFromMenu(DownloadTask2 task, final MaterialDialog d, final Sentiment s) {
                    startDownload(task);
                }


                public final void onPreviewDownload(DownloadTask2 task) {
                    startDownload(task);
                }

                /**
                 * Fetches up to about maxBytes of a subtitle in the background, then shows a
                 * preview on the UI thread. A non-empty result is stored in subtitleCache under
                 * subtitleName.
                 */
                public class SubtitleLoadTask extends ProgressTask<Void> {

                    public final String subtitleName;
                    public final byte[] cachedBytes;
                    /**
                     * Byte limit passed to each request; the multi-part loop also stops once its
                     * total goes past this value.
                     */
                    public int maxBytes = 5000;
                    public byte[] subtitleBytes;

                    public SubtitleLoadTask(Activity activity, String subtitleName, byte[] cachedBytes) {
                        super(activity);
                        this.subtitleName = subtitleName;
                        this.cachedBytes = cachedBytes;
                    }

                    @Override
                    public void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // A null or empty result shows a generic error and no preview.
                        if (subtitleBytes == null || subtitleBytes.length == 0) {
                            AppUtils.showError(DownloadListDialog.this.activity,
                                    DownloadListDialog.this.activity.getString(me.zhanghai.android.materialprogressbar.R.string.some_error_occurred));
                            return;
                        }

                        Utils.showSubtitlePreView(DownloadListDialog.this.activity, subtitleBytes,
                                () -> onPreviewConfirmed(task));
                    }

                    public final void onPreviewConfirmed(DownloadTask2 task) {
                        startDownload(task);
                    }

                    @Override
                    public Void doInBackground() throws DownloadError, IOException {
                        // With more than one part, each part URL is fetched in order and appended.
                        // If a part returns null and userAgent is empty, the request is repeated
                        // with the task's URL in that argument. For example, parts of 3000 bytes
                        // with maxBytes 5000 reach 3000 and then 6000, which is over the limit, so
                        // the loop stops and the preview gets 6000 bytes.
                        if (task.getThreads() != null && task.getThreads().size() > 1) {
                            ByteArrayOutputStream sb = new ByteArrayOutputStream();
                            try {
                                for (int t = 0; t < task.getThreads().size(); t++) {
                                    byte[] bytes = AppUtils.downloadBytes(((ThreadInfo) task.getThreads().get(t)).getUrl(),
                                            savePath, null,
                                            userAgent, resumable,
                                            new AtomicInteger(readTimeout), null, maxBytes, task.getHeaders());
                                    if (bytes == null && TextUtils.isEmpty(userAgent)) {
                                        bytes = AppUtils.downloadBytes(((ThreadInfo) task.getThreads().get(t)).getUrl(), savePath, null,
                                                task.getUrl(true), resumable, new AtomicInteger(readTimeout), null,
                                                maxBytes, task.getHeaders());
                                    }
                                    if (bytes != null && bytes.length > 0)
                                        sb.write(bytes);
                                    if (sb.size() > maxBytes)
                                        break;
                                }
                                // If nothing was collected, subtitleBytes stays null and
                                // onPostExecute reports the error.
                                if (sb.size() > 0) {
                                    subtitleBytes = sb.toByteArray();
                                }
                            } finally {
                                // The stream is closed even when a part download throws.
                                sb.close();
                            }
                        } else {
                            // A single-part subtitle is fetched from subtitleName directly.
                            subtitleBytes = AppUtils.downloadBytes(subtitleName, savePath, null,
                                    userAgent, resumable,
                                    new AtomicInteger(readTimeout), null, maxBytes, task.getHeaders());
                            // retry with the page url when the first request returned nothing
                            if (subtitleBytes == null && TextUtils.isEmpty(userAgent)) {
                                subtitleBytes = AppUtils.downloadBytes(subtitleName, savePath, null,
                                        task.getUrl(true), resumable, new AtomicInteger(readTimeout), null, maxBytes, task.getHeaders());
                            }
                        }
                        // Only a non-empty result is cached, so a failed fetch is tried again on
                        // the next preview.
                        if (subtitleBytes != null && subtitleBytes.length > 0) {
                            subtitleCache.put(subtitleName, subtitleBytes);
                        }
                        return null;
                    }
                }
            }

        }
    }

}
