package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.adapters.SearchableAdapter;
import acr.browser.lightning.dialog.IActionableDialogStringResProvider;
import acr.browser.lightning.utils.App;
import acr.browser.lightning.view.DismissListener;
import acr.browser.lightning.view.FileNameView;
import acr.browser.lightning.view.PinchWebview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.CustomDNSInfo;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Torrent;
import com.aspsine.multithreaddownload.Tracker;
import com.rengwuxian.materialedittext.ESwitch;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import app.core.MaterialDialog;
import app.core.BackgroundTask;
import app.core.ActivityHost;
import app.core.ResultHolder;
import app.core.Callback2;
import app.core.Task2;
import app.core.ActivityResultHost;
import app.core.ListSelection;
import app.core.AutoDownloadSettings;
import core.AppUtils;
import app.core.ActionIconInfo;
import app.core.CheckedChangeHandler;
import app.core.ChoiceAdapter;
import app.core.Sentiment;
import app.core.TorrentFileEntry;
import app.core.MaxValueInputFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public abstract class DownloadDialogs {
  public static void showTileChooser(Activity activity, int tile, Runnable callback) {
      List<TorrentFileEntry> tiles = loadTiles(activity);
      // Stays -1 when no tile id is saved or the saved id matches none of the loaded entries, so
      // nothing is preselected.
      int sel = -1;
      int id = AppUtils.getSettings(activity).tileIdFor(tile);
      if (id >= 0)
          for (int i = 0; i < tiles.size(); i++) {
              if (tiles.get(i).getId() == id) {
                  sel = i;
                  break;
              }
          }
      String title;
      String tileKey;
      // Tiles 3, 4 and 5 get their own service class and key; any other value falls back to the
      // primary tile and "tile1info".
      Class<?> tile_ = IDMTileServicePrimary.class;
      switch (tile) {
          case 3:
              title = activity.getString(R.string.app_tile_2);
              tile_ = IDMTileServiceSecondary.class;
              tileKey = "tile2info";
              break;
          case 4:
              title = activity.getString(R.string.app_tile_3);
              tile_ = IDMTileServiceTertiary.class;
              tileKey = "tile3info";
              break;
          case 5:
              title = activity.getString(R.string.app_tile_4);
              tile_ = IDMTileServiceQuaternary.class;
              tileKey = "tile4info";
              break;
          default:
              title = activity.getString(R.string.app_tile_1);
              tileKey = "tile1info";
      }
      // Copied into a final local because tile_ is reassigned in the switch and lambdas may only
      // capture effectively final variables.
      final Class<?> tile_f = tile_;
      // Shared between the ChoiceAdapter and the positive handler so both work with the same
      // dialog reference.
      AtomicReference dialogRef = new AtomicReference<>();
      new MaterialDialog.Builder(activity)
              .cancelable(false)
              .canceledOnTouchOutside(false)
              .title(activity.getString(R.string.app_tile_select_app_common, title))
              .choice(AppUtils.isDarkTheme(activity) ? R.drawable.item_list_dark : R.drawable.item_list, new ChoiceAdapter(tiles, id, activity, title, dialogRef, tileKey, tile))
              .items(tiles)
              .selection(sel, (dlgF, itemView, which, text) -> onTileSelected(dlgF, itemView, which, text))
              .negativeText(R.string.cancel)
              .positiveText(R.string.ok)
              .onNegative((dialog, which) -> onTileNegative(dialog, which))
              .onPositive((dialog, which) -> onTilePositive(tiles, activity, tileKey, dialogRef, tile_f, tile, callback, dialog, which))
              .show();
  }

  public static void submitDnsInfo(Callback2 callback, ETextView provider, CustomDNSInfo dnsServer, ETextView dnsAddress, View v) {
    // The DNS is applied only when the returned item's callback runs, not when this info is built.
    callback.run(new ActionIconInfo(provider.getText().toString(), dnsServer.getAddress(), (Callback2) item -> applyDns(dnsServer, dnsAddress, (String) item)));
  }

  public static void showConnectionSettings(Activity activity, AtomicBoolean supportRestart) {
      View dialogView = activity.getLayoutInflater().inflate(R.layout.layout_dialog_connection_settings, null);
      ESwitch dnsSettings = dialogView.findViewById(R.id.dnsSwitch);
      ESwitch dnsOverride = dialogView.findViewById(R.id.dnsOverride);
      ESwitch dnsSecure = dialogView.findViewById(R.id.dnsSecure);
      ESwitch autoRetry = dialogView.findViewById(R.id.autoRetry);
      ESwitch autoResume = dialogView.findViewById(R.id.autoResume);
      ESwitch limitSettings = dialogView.findViewById(R.id.limitConnection);
      EditText maxConn = dialogView.findViewById(R.id.maxConnections);
      EditText maxSpeed = dialogView.findViewById(R.id.maxSpeed);
      AutoDownloadSettings connInfo = AppUtils.getConnectionInfo(AppUtils.getThemeId());
      dnsSettings.setChecked(connInfo.isDnsEnabled());
      dnsOverride.setChecked(connInfo.isDnsOverride());
      dnsSecure.setChecked(connInfo.isDnsSecure());
      // The secure switch only makes sense with an override, so it starts enabled only when
      // override is on.
      dnsSecure.setEnabled(connInfo.isDnsOverride());
      autoRetry.setChecked(connInfo.isAutoRetry());
      autoResume.setChecked(connInfo.isAutoResume());
      limitSettings.setChecked(connInfo.isLimitEnabled());
      maxConn.setEnabled(connInfo.isLimitEnabled());
      // Zero or negative stored values leave the field empty instead of showing "0".
      if (connInfo.getMaxConnections() > 0) {
          maxConn.setText(String.valueOf(connInfo.getMaxConnections()));
      }
      if (connInfo.getMaxSpeed() > 0) {
          maxSpeed.setText(String.valueOf(connInfo.getMaxSpeed()));
      }
      // Listeners are attached after the initial checked and enabled states are set, so restoring
      // saved values does not trigger them.
      limitSettings.setOnCheckedChangeListener((b, isChecked) -> onDnsSwitchChanged(maxConn, b, isChecked));
      dnsOverride.setOnCheckedChangeListener((b, isChecked) -> onRelatedSwitch(dnsSecure, b, isChecked));
      new MaterialDialog.Builder(activity)
              .titleRes(R.string.app_file_mgr_connection_info)
              .cancelable(false)
              .canceledOnTouchOutside(false)
              .customView(dialogView, false)
              .negativeText(R.string.cancel)
              .positiveText(R.string.ok)
              .onNegative((dialog, which) -> onConnectionNegative(dialog, which))
              .onPositive((dialog, which) -> onConnectionPositive(connInfo, autoResume, supportRestart, dnsSettings, dnsOverride, dnsSecure, autoRetry, limitSettings, maxConn, maxSpeed, dialog, which))
              .show();
  }

  public static void showTrackers(Activity activity, DialogInterface dialog, DownloadInfo dl, TextView desc) {
    boolean filter = AppUtils.getSettings(activity).isMultiSelect();
    ResultHolder resultHolder = new ResultHolder();
    Callback2 OnPost = trackerList -> fillTrackers(activity, resultHolder, dl, filter, desc, (List) trackerList);
    // Runs in the background only when a host is available, preferring the dialog over the
    // activity; otherwise the trackers are collected synchronously on the calling thread.
    if (activity instanceof ActivityHost || dialog instanceof ActivityHost) {
      BackgroundTask<List> task = new BackgroundTask<List>((ActivityHost) (dialog instanceof ActivityHost ? dialog : activity)) {
        @Override
        public List doInBackground() {
          // Non-torrent downloads always yield an empty list, so fillTrackers still runs.
          if (dl.isTorrent())
            return filter ? dl.getTorrent().collectTrackers(resultHolder) :
                    dl.getTorrent().collectTrackersAlt(resultHolder);
          return new ArrayList<>();
        }

        @Override
        public void onSuccess2(List res) {
          OnPost.run(res);
        }
      };
      task.execute();
    } else {
      List trackers;
      if (dl.isTorrent()) {
        Torrent torrent = dl.getTorrent();
        trackers = filter ? torrent.collectTrackers(resultHolder) :
                torrent.collectTrackersAlt(resultHolder);
      } else
        trackers = new ArrayList<>();
      OnPost.run(trackers);
    }
  }

  public static void editTrackers(Activity activity, DownloadInfo info, Runnable callback, DismissListener onDismiss) {
    View trackersPanel = activity.getLayoutInflater().inflate(R.layout.layout_trackers_editor, null, false);
    MaterialEditText trackerText = trackersPanel.findViewById(R.id.trackers_editor);
    List<String> added = new ArrayList<>();
    // Explicit tracker URLs take precedence; the parsed Tracker objects are read only when no URL
    // list exists.
    if (info.getTorrent().getTrackerUrls() != null) {
      for (String tracker : info.getTorrent().getTrackerUrls()) {
        // Duplicates are dropped with a case-sensitive match, while the REMOVE and ADD keywords
        // are dropped in any case.
        if (!added.contains(tracker) && !tracker.equalsIgnoreCase("REMOVE") &&
                !tracker.equalsIgnoreCase("ADD")) {
          added.add(tracker);
        }
      }
    } else {
      Tracker[] rawTrackers = info.getTorrent().getTrackers(activity);
      if (rawTrackers != null) {
        for (Tracker t : rawTrackers) {
          String key = t.getUrl();
          if (!added.contains(key) && !key.equalsIgnoreCase("REMOVE") && !key.equalsIgnoreCase("ADD")) {
            added.add(key);
          }
        }
      }
    }
    // One tracker per line, each followed by a newline, so the editor text always ends with a
    // newline when it is not empty.
    StringBuilder trackersBuilder = new StringBuilder();
    for (String tracker : added) {
      trackersBuilder.append(tracker);
      trackersBuilder.append("\n");
    }
    trackerText.setText(trackersBuilder.toString());
    // The working list and builder are cleared once the text is set; the dialog only reads the
    // edit field afterwards.
    added.clear();
    trackersBuilder.setLength(0);
    new MaterialDialog.Builder(activity)
            .title(activity.getString(R.string.trackers_editor) + "(" + activity.getString(R.string.trackers_editor_info) + ")")
            .positiveText(R.string.ok)
            .negativeText(R.string.copy)
            .customView(trackersPanel, true)
            .onPositive((dialog, which) -> onTrackersPositive(trackerText, info, callback, dialog, which))
            .dismissListener(onDismiss)
            .show();
  }

  public static void applyThresholdAndDismiss(Activity ctx, Callback2 callback, MaterialDialog dialog, Sentiment which) {
    // Empty or unparsable input counts as 0.
    int threshold = AppUtils.parseIntOrDefault(dialog.getInputView().getText(), 0);
    // Anything below 10, including negatives and 0, is stored as -1; for example "5" becomes -1
    // and "10" stays 10.
    if (threshold < 10)
      threshold = -1;
    AppUtils.getSettings(ctx).setThreshold(threshold, true);
    if (callback != null) {
      // The callback gets the value that was stored, not the raw input.
      callback.run(threshold);
    }
    dialog.dismiss();
  }

  public static void showSearchList(Activity activity,
                                    CharSequence title,
                                    boolean multiSelect,
                                    Bitmap actIcon,
                                    List entries,
                                    ListSelection.Listener onSelected) {
      View actsView = activity.getLayoutInflater().inflate(R.layout.layout_searchable_list, null);
      // The filter is cast to EditText when looked up but then held as a TextView, since only the
      // text watcher is needed.
      TextView filterView = (EditText) actsView.findViewById(R.id.filter);
      RecyclerView listView = actsView.findViewById(R.id.cmdlist);
      TextView dialogTitle = actsView.findViewById(R.id.dialog_title);
      dialogTitle.setTextColor(AppUtils.getThemeTextColor(AppUtils.getThemeId()));
      SearchableAdapter adapt = new SearchableAdapter<>(dialogTitle, multiSelect, actIcon, entries);
      listView.setLayoutManager(new LinearLayoutManager(activity));
      // Item animations are turned off so that each filter pass redraws the list without change
      // animations.
      listView.setItemAnimator(null);
      listView.setAdapter(adapt);
      filterView.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {

          }

          @Override
          public void onTextChanged(CharSequence cs, int i, int i1, int i2) {

          }

          @Override
          public void afterTextChanged(Editable editable) {
              // The query is trimmed and lowercased before it is handed to the adapter.
              String query = editable.toString().trim().toLowerCase();
              adapt.search(query);
          }
      });
      // The count in the title is that of all entries and does not follow the filter.
      MaterialDialog dialog = new MaterialDialog.Builder(activity)
              .title(TextUtils.concat(title, " (", String.valueOf(entries.size()), ")"))
              .cancelable(true)
              .canceledOnTouchOutside(false)
              .customView(actsView, false)
              .negativeText(R.string.close)
              .build();
      // The listener is set only after build because it needs the dialog; show comes last so a
      // selection cannot arrive before the listener exists.
      adapt.setListener((i, i1, item) -> onItemSelected(onSelected, dialog, i, i1, (ListSelection) item));
      dialog.show();
  }

    public static void logEvent(String tag, String nav, String s, String nav1, long id) {
    }


  public static  void showAppPicker(ActivityHost host, final Set<String> selected, Callback2 OnPost) {
    Activity activity = host.getActivity();
    new BackgroundTask<List<App>>(host) {
      @Override
      public List<App> doInBackground() {
        // Apps whose package name is in the selected set are marked before the list is shown, so
        // earlier choices appear checked.
        List<App> apps = DownloadUtils.loadInstalledApps(activity);
        for (App ap : apps) {
          if (selected.contains(ap.getPackageName())) {
            ap.setSelected(true);
          }
        }
        return apps;
      }

      @Override
      public void onSuccess2(List<App> apps) {
        showActionableDialog(host, ContextCompat.getDrawable(activity, R.drawable.ic_apps_black_24dp), activity.getString(R.string.white_list_select_app),
                new IActionableDialogStringResProvider() {
                  @Override
                  public CharSequence getActionText(Context context) {
                    return context.getString(R.string.app_common_action_white_list);
                  }

                  @Override
                  public CharSequence getNothingText(Context context) {
                    return context.getString(R.string.there_is_no, context.getString(R.string.app_common_action_white_list));
                  }

                  @Override
                  public CharSequence getConfirmationText(Context context, int count) {
                    // No confirmation text is given for this picker.
                    return null;
                  }
                }, apps, OnPost, null, null, false);
      }
    }.execute();
  }

  public static void resumeWebview(PinchWebview webView, DialogInterface dialog) {
    // Any Throwable from resuming timers is ignored, so the caller always carries on.
    try {
      webView.resumeTimers();
    } catch (Throwable exc) {
    }
  }

  public static void showSizeLimitDialog(Activity activity, Runnable callback) {
    View dialogView = activity.getLayoutInflater().inflate(R.layout.layout_dialog_size_limit, null);
    ESwitch sizeLimit = dialogView.findViewById(R.id.size_limit_enabled);
    ESwitch speedLimit = dialogView.findViewById(R.id.speed_limit_enabled);
    MaterialEditText sizeLower = dialogView.findViewById(R.id.size_lower_input);
    MaterialEditText sizeUpper = dialogView.findViewById(R.id.size_upper_input);
    // One filter instance is shared by both size fields.
    MaxValueInputFilter longFilter = new MaxValueInputFilter();
    sizeLower.setFilters(new InputFilter[]{longFilter});
    sizeUpper.setFilters(new InputFilter[]{longFilter});
    sizeLimit.setChecked(AppUtils.getSettings(activity).isSizeLimitEnabled());
    // A stored minimum or maximum of 0 or less leaves the field empty.
    sizeLower.setText(AppUtils.getSettings(activity).getMinSize() > 0 ? String.valueOf(AppUtils.getSettings(activity).getMinSize()) : null);
    speedLimit.setChecked(AppUtils.getSettings(activity).isSpeedLimitEnabled());
    sizeUpper.setText(AppUtils.getSettings(activity).getMaxSize() > 0 ? String.valueOf(AppUtils.getSettings(activity).getMaxSize()) : null);
    new MaterialDialog.Builder(activity)
            .titleRes(R.string.app_file_size_limit_desc)
            .canceledOnTouchOutside(false)
            .positiveText(R.string.ok)
            .negativeText(R.string.cancel)
            .neutralText(R.string.reset_downloads)
            .customView(dialogView, true)
            .onPositive((dialog, which) -> onSizeLimitPositive(activity, sizeLimit, sizeLower, speedLimit, sizeUpper, callback, dialog, which))
            .onNeutral((dialog, which) -> onSizeLimitNeutral(activity, callback, dialog, which))
            .show();
  }


    public static void showActionableList(MyAppCompatActivity ctx, CharSequence title,
                                                 List list, Callback2 OnPost, List prepared, String dontAskAgain, boolean dismiss) {
      showActionableDialog(ctx, null, title, new IActionableDialogStringResProvider() {

          @Override
          public CharSequence getActionText(Context context) {
              return ctx.getString(R.string.deny_downloads);
          }

          @Override
          public CharSequence getConfirmationText(Context context, int count) {
              return ctx.getString(R.string.app_downloads_deny_items, count);
          }

          @Override
          public CharSequence getNothingText(Context context) {
              return ctx.getString(R.string.there_is_no, ctx.getString(R.string.deny_downloads));
          }

      }, list, OnPost, prepared, dontAskAgain, dismiss);
  }

  public static void showMoveFilesDialog(Activity activity, final Runnable runnable) {
    View dialogView = activity.getLayoutInflater().inflate(R.layout.layout_download_files_move, null);
    ESwitch moveFiles = dialogView.findViewById(R.id.move_files_enabled);
    EditText finishedPath = dialogView.findViewById(R.id.move_files_path);
    View finishedPathPanel = dialogView.findViewById(R.id.move_files_path_panel);
    CheckBox disableCatalogue = dialogView.findViewById(R.id.move_files_disable_catalogue);
    CheckBox chkNonTorrent = dialogView.findViewById(R.id.move_files_non_torrent);
    CheckBox chkTorrent = dialogView.findViewById(R.id.move_files_torrent);
    CheckBox chkDifferentMount = dialogView.findViewById(R.id.move_files_with_different_mount);
    CheckedChangeHandler moveFilesListener = new CheckedChangeHandler(finishedPath, finishedPathPanel, chkNonTorrent, chkTorrent, chkDifferentMount, disableCatalogue);
    // The listener is attached before the saved state is restored, so a restored change updates
    // the dependent path and check boxes.
    moveFiles.setOnCheckedChangeListener(moveFilesListener);
    // The switch shows the inverse of the stored flag, and it is set only when the key exists;
    // otherwise it keeps its layout default.
    if (AppUtils.getPrefs(activity).contains("idm_pref_move_files_download_finish")) {
      moveFiles.setChecked(!AppUtils.getPrefs(activity).getBoolean("idm_pref_move_files_download_finish"));
    }
    // Falls back to the general cataloguing preference when no move-specific value is stored.
    disableCatalogue.setChecked(AppUtils.getPrefs(activity).getBoolean("idm_pref_move_file_disable_cataloguing", AppUtils.getPrefs(activity).getBoolean("idm_pref_disable_cataloguing")));
    // Defaults to checked when external storage is not ready.
    chkDifferentMount.setChecked(AppUtils.getPrefs(activity).getBoolean("idm_pref_move_files_different_storage", !AppUtils.isExternalStorageReady()));
    chkNonTorrent.setChecked(AppUtils.getPrefs(activity).getBoolean("idm_pref_move_files_download_finish_non_torrent", true));
    chkTorrent.setChecked(AppUtils.getPrefs(activity).getBoolean("idm_pref_move_files_download_finish_torrent", true));
    String curPath = AppUtils.toDisplayPath(AppUtils.getPrefs(activity).getString("idm_pref_move_files_download_finish_path"));
    finishedPath.setText(curPath);
    // Puts the cursor at the end of the restored path.
    finishedPath.setSelection(finishedPath.length());
    finishedPathPanel.setOnClickListener(v -> onPickFolder(finishedPath, activity, curPath, v));
    new MaterialDialog.Builder(activity)
            .canceledOnTouchOutside(false)
            .cancelable(false)
            .titleRes(R.string.move_files)
            .customView(dialogView, false)
            .positiveText(R.string.ok)
            .negativeText(R.string.cancel)
            .onNegative((dialog, which) -> onMoveNegative(dialog, which))
            .onPositive((dialog, which) -> onMovePositive(moveFiles, activity, finishedPath, chkNonTorrent, chkTorrent, chkDifferentMount, disableCatalogue, runnable, dialog, which))
            .dismissListener(new DismissListener() {
                @Override
                public void onDialogDismiss(DialogInterface dialog) {
                    (((ActivityResultHost) activity)).setActivityResultListener(null);
                }
            })
            .onCancel(dialog -> onMoveFilesDismiss(activity, finishedPath, dialog))
            .show();
  }


  public static void askFileName(ActivityHost host, DownloadInfo dl, Callback2 OnPost) {
    Activity activity = host.getActivity();
    // The title gets a trailing "!" and the skip string is used as the dialog content.
    showFileNameDialog(host, dl,
    activity.getString(R.string.rename_file) + "!",
    activity.getString(R.string.skip),
    item -> fileNameFor(dl, activity, (String) item),
            OnPost);
  }

  public static void showFileNameDialog(ActivityHost host, DownloadInfo dl, CharSequence title, CharSequence desc, Task2 OnPre, Callback2 OnPost) {
    Activity activity = host.getActivity();
    FileNameView fileNamePanel = (FileNameView) activity.getLayoutInflater().inflate(R.layout.file_name_view, null);
    fileNamePanel.setFileName(dl.getFileName());
    // Neither back nor an outside touch closes this dialog, so only its buttons can end it.
    new MaterialDialog.Builder(activity)
            .title(title)
            .canceledOnTouchOutside(false)
            .cancelable(false)
            .customView(fileNamePanel, true)
            .neutralText(R.string.reset_downloads)
            .content(desc)
            .positiveText(R.string.ok)
            .onNegative((dialog, which) -> onFileNameNegative(dialog, which))
            .onNeutral((dialog, which) -> onFileNameNeutral(fileNamePanel, dialog, which))
            .onPositive(new FileNameConfirmListener(fileNamePanel, activity, dl, host, OnPre, OnPost))
            .show();
  }
}
