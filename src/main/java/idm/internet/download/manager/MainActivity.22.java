package idm.internet.download.manager;
import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.database.HistoryDatabase;
import acr.browser.lightning.fragment.MyFragment;
import acr.browser.lightning.view.DismissListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.google.android.material.tabs.TabLayout;
import com.rengwuxian.materialedittext.EButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import core.AppDialog;
import core.AppUtils;
import app.core.DownloadComparator;
import app.core.DownloadManager;
import app.core.DownloadService2;
import app.core.ProgressTask;
import app.core.Sentiment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import toan.android.floatingactionmenu.FloatingActionButton;
import toan.android.floatingactionmenu.FloatingActionsMenu;

public class MainActivity extends MyAppCompatActivity implements ItemAdapter.Listener, DownloadFilesDialog.FilesLoadedListener {

	// variables
	public final DownloadReceiver downloadReceiver = new DownloadReceiver();
	public int pendingTab = 0;
	public volatile int pagerId = R.id.page_pending;
	public int lastTab = -1;
	public boolean isBusy = false;
	/**
	 * Each executor runs its tasks one at a time in submission order. With two of them, work on
	 * one never waits behind the other.
	 */
	public final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
	public final ExecutorService secondaryExecutor = Executors.newSingleThreadExecutor();
	public final AtomicBoolean initialized = new AtomicBoolean(false);
	public final AtomicBoolean refreshing = new AtomicBoolean(false);
	public final Map pendingMap = new HashMap<>();
	public final AtomicBoolean loaded = new AtomicBoolean(false);
	/**
	 * Null means no request code is pending.
	 */
	public Integer pendingRequestCode = null;

	// view elements
	public View rootView;
	public FloatingActionButton fab;
	public FloatingActionsMenu actionsMenu;
	public ViewGroup container;
	public Toolbar toolbar;
	public TabLayout tabLayout;
	public HistoryDatabase historyDatabase;
	public DownloadService2 downloadService;
	public ViewPager viewPager;
	public MaterialProgressBar progressBar;
	public TabPagerAdapter pagerAdapter;
	public DownloadDialogHolder dialogHolder;
	public ExecutorService executor;
	public MaterialEditText linkInput;
	public ItemAdapter itemAdapter;
	public RecyclerView recyclerView;

	public static class DownloadListFragment extends MyFragment {

		public String mode;
		public String label;
		public TextView emptyText;
		public RecyclerView list;
		public EButton positiveButton, negativeButton;
		public LinearLayout bottomBar;
		public int viewId = R.id.page_pending;
		/**
		 * Built with the same id as the default viewId; keep the two in step.
		 */
		public final DownloadComparator comparator = new DownloadComparator(R.id.page_pending);
		public final AtomicBoolean busy = new AtomicBoolean(false);

		// Runs the chosen menu action on a download; returns false where a dialog takes over
		public final boolean handleMenuItem(final DownloadInfo info, MenuItem item) {
			if (item.getItemId() == R.id.action_down) {
				if (info.ۦ۟ۚ() || info.ۦۢۛ() || info.ۦ۟ۗ()) {
					new AppDialog.Builder(getActivity()).title(getString(2131951655) + "!").cancelable(false)
							.negativeText(getString(2131951665))
							.items(info.ۦۢۛ() ? new String[]{getString(2131952083), getString(2131953103)} : new String[]{getString(2131952083), getString(2131953103), getString(2131953583)})
							.content(AppUtils.toHtml(getString(2131953247))).itemsCallback(new AppDialog.ListCallback() {
								@Override
								public void onSelection(AppDialog dialog, View itemView, int which, CharSequence text) {
									if (which == 0) {
										// Same intent as choice 1 except the request code. The
										// result handler tells the two apart only by 133 versus
										// 134, with the uuid in extra_data.
										getActivity().startActivityForResult(new Intent(getActivity(), FolderPicker.class).putExtra("type", 140).putExtra("extra_data", info.ۦۛ۠()), 133);
									} else if (which == 1) {
										getActivity().startActivityForResult(new Intent(getActivity(), FolderPicker.class).putExtra("type", 140).putExtra("extra_data", info.ۦۛ۠()), 134);
									} else if (which == 2) {
										applyFileAction(DownloadListFragment.this, info);
									}
									// Runs on every choice, before the picker returns a result.
									refreshList(DownloadListFragment.this, false, true);
								}
							}).show();
				} else {
					startDownload(info);
				}
			} else if (item.getItemId() == R.id.action_fdown) {
				DownloadService.resume(getActivity().getApplicationContext(), info, false);
			} else if (item.getItemId() == R.id.action_delete) {
				try {
					// Storage status changes first, so if it throws, the in-memory flag keeps its
					// old value.
					DownloadManager.getInstance().setStatus(info.ۦۛ۠(), 1);
					info.ۦۦۡ(true);
					AppUtils.showToast(getActivity(), getString(2131953928));
				} catch (Throwable e) {
					AppUtils.showError(getActivity(), e.getMessage());
				}
			} else if (item.getItemId() == R.id.action_restore) {
				try {
					DownloadManager.getInstance().setStatus(info.ۦۛ۠(), 0);
					info.ۦۦۡ(false);
					AppUtils.showToast(getActivity(), getString(2131953928));
				} catch (Throwable e) {
					AppUtils.showError(getActivity(), e.getMessage());
					// A failed restore returns early and skips the reload below.
					return true;
				}
				try {
					// A null mode throws here and the catch swallows it, so no reload happens.
					if (mode.equals("9")) {
						MainActivity.reloadDownloads((MainActivity) getActivity());
					}
				} catch (Throwable ignored) {
				}
			} else if (item.getItemId() == R.id.action_pause) {
				DownloadService.pause(getActivity(), info, false);
			} else if (item.getItemId() == R.id.action_message) {
				DownloadService.forceRecheck(getActivity(), info, "idm.internet.download.manager:action_torrent_force_recheck");
			} else if (item.getItemId() == R.id.action_copy) {
				try {
					AppUtils.openDownloadFile(getActivity(), info);
				} catch (Exception e) {
					AppUtils.showError(getActivity(), e.getMessage());
				}
			} else if (item.getItemId() == R.id.action_share) {
				try {
					AppUtils.shareDownload(getActivity(), info);
				} catch (Exception e) {
					AppUtils.showError(getActivity(), e.getMessage());
				}
			} else if (item.getItemId() == R.id.action_folder) {
				try {
					AppUtils.openFolder(getActivity(), info.ۦۗۛ());
				} catch (Exception e) {
					AppUtils.showError(getActivity(), e.getMessage());
				}
			} else if (item.getItemId() == R.id.action_rename) {
				new AppDialog.Builder(getActivity()).title(getString(me.zhanghai.android.materialprogressbar.R.string.refresh_link) + "!").textSize(16).input(getString(2131953206), "", false, (dialog, input) -> onLinkInput(dialog, input)).inputAllowEmpty(true).positiveText(getString(2131953884)).neutralText(getString(2131954238)).negativeText(getString(2131951665)).onNegative((dialog, which) -> onLinkNegative(dialog, which)).onPositive((dialog, which) -> onLinkPositive(info, dialog, which)).onNeutral((dialog, which) -> onLinkNeutral(info, dialog, which)).onDismiss(new DismissListener() {
					@Override
					public void onDialogDismiss(DialogInterface dialog) {
						// Refreshing on dismiss covers every way the dialog closes, not just the
						// buttons.
						refreshList(DownloadListFragment.this, false, true);
					}
				}).show();
				return false;
			} else if (item.getItemId() == R.id.action_name) {
				new AppDialog.Builder(getActivity()).title(getString(2131954247) + "!").autoDismiss(false).textSize(16).input(getString(2131952747), !info.ۦۢۖ() ? info.ۦۙۖ() : "", false, (dialog, input) -> onNameInput(dialog, input)).inputAllowEmpty(true).positiveText(getString(2131954238)).negativeText(getString(2131951665)).onNegative((dialog, which) -> onNameNegative(dialog, which)).onPositive((dialog, which) -> onNamePositive(info, dialog, which)).onDismiss(new DismissListener() {
					@Override
					public void onDialogDismiss(DialogInterface dialog) {
						refreshList(DownloadListFragment.this, false, true);
					}
				}).show();
				return false;
			} else if (item.getItemId() == R.id.action_chmod) {
				new AppDialog.Builder(getActivity()).cancelable(false).title(getString(2131952061)).icon(AppUtils.isNightMode(getActivity()) ? 2131231551 : 2131231552, (dialog, view) -> onTypeSelected(info, dialog, view)).content(getString(2131953512)).positiveText(getString(2131951697)).negativeText(getString(2131951683)).onPositive(new AppDialog.AppDialogListener() {
					@Override
					public void onClick(AppDialog dialog, Sentiment which) {
						new ProgressTask<Void>(getActivity()) {
							@Override
							public Void doInBackground() {
								try {
									// Does nothing unless all four checks are false. Every error
									// is swallowed, so the user only sees the list refresh.
									if (!info.ۦۜ۬() && !info.ۦۢۛ() && !info.ۦۢۚ() && !info.ۦ۟۟()) {
										info.ۦۡۛ(true, true);
										AppUtils.applyDownloadChange(DownloadListFragment.this.getActivity().getApplicationContext(), info, true);
										// A failed record removal still lets the refresh and pause
										// below run.
										try {
											DownloadManager.getInstance().removeRecord(info.ۦۛ۠());
										} catch (Throwable ignored) {
										}
										DownloadUtils.refreshDownloadRecord(DownloadListFragment.this.getActivity().getApplicationContext(), info);
										DownloadService.pause(DownloadListFragment.this.getActivity().getApplicationContext(), info, true);
									}
								} catch (Throwable ignored) {
								}
								return null;
							}

							@Override
							public void onPostExecute(Void result) {
								refreshList(DownloadListFragment.this, false, true);
								super.onPostExecute(result);
							}
						}.execute();
					}
				}).show();
			} else {
				if (item.getItemId() == R.id.action_restart) {
					// The callback returns false and keeps nothing. The single option is read
					// later through getSelectedIndices(), where null or empty both mean unchecked.
					new AppDialog.Builder(getActivity()).title(getString(2131952061)).items(new String[]{getString(2131952189)}).itemsCallbackMulti(null, new AppDialog.MultiChoiceCallback() {
						@Override
						public boolean onSelection(AppDialog dialog, Integer[] which, CharSequence[] text) {
							return false;
						}
					}).content(getString(2131952188, getString(2131953177))).positiveText(getString(2131951668)).negativeText(getString(2131951683)).onPositive(new AppDialog.AppDialogListener() {
						@Override
						public void onClick(AppDialog dialog, Sentiment which) {
							new ProgressTask<Void>(getActivity()) {
								@Override
								public Void doInBackground() {
									try {
										if (info.ۦ۟۫()) {
											DownloadService.addUrls(DownloadListFragment.this.getActivity().getApplicationContext(), Arrays.asList(info), dialog.getSelectedIndices() != null && dialog.getSelectedIndices().length > 0);
											// Holds the background task two seconds before
											// onPostExecute refreshes the row.
											SystemClock.sleep(2000);
										} else {
											if (info.ۦ۠ۚ()) {
												try {
													// Prefers the running service. Falls back to queuing
													// by uuid when the host is not MainActivity, the
													// service is null, or queueUrls throws.
													if (DownloadListFragment.this.getActivity() instanceof MainActivity && getDownloadService((MainActivity) DownloadListFragment.this.getActivity()) != null) {
														try {
															getDownloadService((MainActivity) DownloadListFragment.this.getActivity()).queueUrls(Arrays.asList(info.ۦۛ۠()));
														} catch (Throwable e) {
															DownloadService.addUuids(DownloadListFragment.this.getActivity().getApplicationContext(), new ArrayList<>(Arrays.asList(info.ۦۛ۠())));
														}
													} else {
														DownloadService.addUuids(DownloadListFragment.this.getActivity().getApplicationContext(), new ArrayList<>(Arrays.asList(info.ۦۛ۠())));
													}
												} catch (Throwable ignored) {
												}
											}
											AppUtils.applyDownloadChange(DownloadListFragment.this.getActivity().getApplicationContext(), info, dialog.getSelectedIndices() != null && dialog.getSelectedIndices().length > 0);
											DownloadManager.getInstance().getRepository().removeAll(Arrays.asList(info.ۦۛ۠()));
											// The stored path is sent back only when non-empty,
											// keyed by the download's uuid.
											if (!TextUtils.isEmpty(info.ۦۘۥ())) {
												HashMap values = new HashMap<>(1);
												values.put(info.ۦۛ۠(), info.ۦۘۥ());
												DownloadService.setDownloadPaths(DownloadListFragment.this.getActivity().getApplicationContext(), values);
											}
										}
									} catch (Throwable ignored) {
									}
									return null;
								}

								@Override
								public void onPostExecute(Void result) {
									super.onPostExecute(result);
									try {
										if (DownloadListFragment.this.getActivity() instanceof MainActivity) {
											// The row is redrawn only when the host is
											// MainActivity; the record refresh below runs either
											// way.
											notifyItemChanged((MainActivity) DownloadListFragment.this.getActivity(), info);
										}
										DownloadUtils.refreshDownloadRecord(DownloadListFragment.this.getActivity(), info);
									} catch (Exception ignored) {
									}
								}
							}.execute();
						}
					}).onDismiss(new DismissListener() {
						@Override
						public void onDialogDismiss(DialogInterface dialog) {
							refreshList(DownloadListFragment.this, false, true);
						}
					}).show();
					return false;
				} else if (item.getItemId() == R.id.action_restart_failed) {
					getActivity().startActivityForResult(new Intent(getActivity(), FolderPicker.class).putExtra("type", 140).putExtra("extra_data", info.ۦۛ۠()), 130);
				} else if (item.getItemId() == R.id.action_cha) {
					setStarred(info, true);
					// Returns false without opening a dialog.
					return false;
				} else if (item.getItemId() == R.id.action_retry) {
					setPriority(info, false);
				} else if (item.getItemId() == R.id.action_simulate_browser_click) {
					DownloadUtils.refreshDownloadRecord(getActivity().getApplicationContext(), info);
					((MainActivity) getActivity()).openInfoDialog(info, new AtomicBoolean(false), true, null, null, true);
				} else if (item.getItemId() == R.id.action_ignore) {
					if (AppUtils.copyToClipboard(getActivity().getApplicationContext(), info.ۦۛۢ())) {
						AppUtils.showToast(getActivity(), getString(2131952331));
					} else {
						AppUtils.showError(getActivity(), getString(2131952334));
					}
				} else if (item.getItemId() == R.id.action_save) {
					// Copies the two fields joined by a tab; the branch above copies the first
					// alone.
					if (AppUtils.copyToClipboard(getActivity().getApplicationContext(), info.ۦۛۢ() + "\t" + info.ۦۘۗ())) {
						AppUtils.showToast(getActivity(), getString(2131952331));
					} else {
						AppUtils.showError(getActivity(), getString(2131952334));
					}
				} else if (item.getItemId() == R.id.action_settings) {
					// Nothing happens when torrents are not supported.
					if (AppUtils.isTorrentSupported()) {
						getActivity().startActivityForResult(new Intent(getActivity().getApplicationContext(), TorrentDetails.class).putExtra("extra_title", info.ۦۘۗ()).putExtra("extra_download_info_uuid", info.ۦۛ۠()), 121);
					}
				} else if (item.getItemId() == R.id.action_open) {
					// REORDER_TO_FRONT brings an existing instance of the target forward instead
					// of stacking a new one. The list holds the single converted item.
					getActivity().startActivityForResult(new Intent(getActivity().getApplicationContext(), DownloadUtils.getTargetActivity(getActivity(), false)).putExtra("reordered", true).putExtra("extra_called_from_within_app", true).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra("extra_download_info_list", new ArrayList<>(Collections.singletonList(info.ۦۖ۬(true)))), 120);
				} else if (item.getItemId() == R.id.action_edit) {
					View dialogView = getActivity().getLayoutInflater().inflate(2131558649, null, false);
					final CheckBox scheduleBox = dialogView.findViewById(R.id.checkbox_scheduled);
					final CheckBox retryBox = dialogView.findViewById(R.id.checkbox_retry);
					final CheckBox hiddenCheck = dialogView.findViewById(R.id.checkbox_hidden);
					final TextView sizeLabel = dialogView.findViewById(R.id.textview_max_value);
					final SeekBar sizeBar = dialogView.findViewById(R.id.seekbar_max_size);
					final LinearLayout secondLayout = dialogView.findViewById(R.id.linear_layout_max_secondary);
					final TextView secondLabel = dialogView.findViewById(R.id.textview_max_secondary_value);
					final SeekBar secondBar = dialogView.findViewById(R.id.seekbar_max_size_secondary);
					final SeekBar countBar = dialogView.findViewById(R.id.seekbar_max_count);
					final CheckBox autoNameAlias = dialogView.findViewById(R.id.checkbox_auto_name);
					// The auto-name box is shown and pre-set only when a default path is
					// configured. It is read on save either way.
					if (!TextUtils.isEmpty(AppUtils.getSettings(getActivity()).getDefaultPath())) {
						autoNameAlias.setVisibility(View.VISIBLE);
						autoNameAlias.setChecked(!info.ۦ۟ۛ());
					}
					final AtomicBoolean countChanged = new AtomicBoolean(false);
					final AtomicInteger countValue = new AtomicInteger(0);
					scheduleBox.setChecked(info.ۦۡۥ());
					retryBox.setChecked(info.ۦ۠۠());
					hiddenCheck.setVisibility(View.GONE);
					try {
						if (info.ۦ۟۠()) {
							// The bar stores count minus one, so a stored count of 8 shows as
							// progress 7 and the label adds the one back. The count falls back to
							// the second value when the first is 0 or less.
							countValue.set(info.ۦۚۛ() > 0 ? info.ۦۚۛ() : info.ۦۚۘ());
							// Marks that the count row is live; without it the bar's default
							// progress would overwrite the stored count on save.
							countChanged.set(true);
							// Set before the listener below is attached, so no callback fires for
							// it and the label is written by hand on the next lines.
							countBar.setProgress(countValue.get() - 1);
							final TextView countLabel = dialogView.findViewById(R.id.textview_max_count_value);
							final View countLayout = dialogView.findViewById(R.id.linear_layout_max_count);
							try {
								countLayout.setVisibility(View.VISIBLE);
								countLabel.setText(Html.fromHtml(getString(2131953224, "<b>" + countValue.get() + "</b>")));
								countBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
									@Override
									public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
										countLabel.setText(Html.fromHtml(getString(2131953224, "<b>" + (progress + 1) + "</b>")));
									}

									@Override
									public void onStartTrackingTouch(SeekBar seekBar) {
									}

									@Override
									public void onStopTrackingTouch(SeekBar seekBar) {
									}
								});
							} catch (Throwable ignored) {
							}
						}
					} catch (Throwable ignored) {
					}
					try {
						sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
								// The top end of the bar shows the max label instead of a
								// formatted size.
								if (progress == seekBar.getMax()) {
									sizeLabel.setText(Html.fromHtml(getString(2131952346, "<b>" + getString(me.zhanghai.android.materialprogressbar.R.string.max) + "</b>")));
								} else {
									sizeLabel.setText(Html.fromHtml(getString(2131952346, "<b>" + AppUtils.formatSize(getActivity(), progress, false) + "</b>")));
								}
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
							}
						});
					} catch (Throwable ignored) {
					}
					try {
						secondBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
								if (progress == seekBar.getMax()) {
									secondLabel.setText(Html.fromHtml(getString(2131954254, "<b>" + getString(me.zhanghai.android.materialprogressbar.R.string.max) + "</b>")));
								} else {
									secondLabel.setText(Html.fromHtml(getString(2131954254, "<b>" + AppUtils.formatSize(getActivity(), progress, true) + "</b>")));
								}
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							@Override
							public void onStopTrackingTouch(SeekBar seekBar) {
							}
						});
					} catch (Throwable ignored) {
					}
					// Set after both listeners are attached so the labels follow the starting
					// value. A value equal to the bar's current progress fires no callback and
					// leaves the layout's own label text.
					sizeBar.setProgress(AppUtils.sizeToProgress(info.ۦۗۜ(), false));
					// The second size row appears only for the second check with torrent support.
					if (info.ۦۢۛ() && AppUtils.isTorrentSupported()) {
						secondLayout.setVisibility(View.VISIBLE);
						secondBar.setProgress(AppUtils.sizeToProgress(info.ۦۛۤ(), true));
					} else {
						secondLayout.setVisibility(View.GONE);
					}
					new AppDialog.Builder(getActivity()).title(getString(2131951985) + "!").negativeText(getString(2131951665)).positiveText(getString(2131951685)).customView(dialogView, true).onPositive(new AppDialog.AppDialogListener() {
						@Override
						public void onClick(AppDialog dialog, Sentiment which) {
							// The second setter in the chain always gets false, whatever the
							// dialog shows.
							info.ۦۨ۬(scheduleBox.isChecked()).ۦۧۚ(false).ۦۦۢ(retryBox.isChecked()).ۦۥ۬(autoNameAlias.ۦۖۢ());
							info.ۦۤۛ(AppUtils.parseSize(sizeBar.getProgress(), false));
							int threadCount = countBar.getProgress() + 1;
							// The count is written back only when its row was shown and the user
							// moved the bar. With a starting count of 4 and the bar moved to
							// progress 5, the count becomes 6. A hidden row leaves the count
							// untouched.
							if (countChanged.get() && countValue.get() != threadCount) {
								info.ۦۨۘ(threadCount);
							}
							// Same test as the one that shows the second row, so a hidden bar's
							// value is never saved.
							if (info.ۦۢۛ() && AppUtils.isTorrentSupported()) {
								info.ۦۧۤ(AppUtils.parseSize(secondBar.getProgress(), true));
							}
							// Persisted once, after every field from the dialog is set.
							DownloadManager.getInstance().getRepository().updateInfo(info);
							AppUtils.showToast(getActivity(), getString(2131952345));
						}
					}).onDismiss(new DismissListener() {
						@Override
						public void onDialogDismiss(DialogInterface dialog) {
							refreshList(DownloadListFragment.this, false, true);
						}
					}).show();
					return false;
				} else if (item.getItemId() == R.id.action_join) {
					if (info.ۦ۟ۢ()) {
						DownloadUtils.openUrl(getActivity(), "https://mega.nz/login/aff=AFFILIATE_ID");
					}
				} else if (item.getItemId() == R.id.action_create_account) {
					if (info.ۦ۟ۢ()) {
						DownloadUtils.openUrl(getActivity(), "https://mega.nz/register/aff=AFFILIATE_ID");
					}
				} else if (item.getItemId() == 2131361917) {
					// Each of these four branches copies info to a final local. The task keeps the
					// background error message and shows it after the refresh. A blank or null
					// message shows nothing.
					final DownloadInfo info1 = info;
					new ProgressTask<Void>(getActivity()) {
						public String errorMessage;

						@Override
						public Void doInBackground() {
							try {
								DownloadService.restartDownload(DownloadListFragment.this.getActivity(), info1);
							} catch (Throwable e) {
								errorMessage = e.getMessage();
							}
							return null;
						}

						@Override
						public void onPostExecute(Void result) {
							refreshList(DownloadListFragment.this, false, true);
							super.onPostExecute(result);
							if (!AppUtils.isBlank(errorMessage)) {
								AppUtils.showError(DownloadListFragment.this.getActivity(), errorMessage);
							}
						}
					}.execute();
				} else if (item.getItemId() == 2131361985) {
					final DownloadInfo info2 = info;
					new ProgressTask<Void>(getActivity()) {
						public String errorMessage;

						@Override
						public Void doInBackground() {
							try {
								// These three branches differ only in the two flags: false/false,
								// true/false and false/true.
								DownloadService.startOrRetry(DownloadListFragment.this.getActivity(), info2, false, false);
							} catch (Throwable e) {
								errorMessage = e.getMessage();
							}
							return null;
						}

						@Override
						public void onPostExecute(Void result) {
							refreshList(DownloadListFragment.this, false, true);
							super.onPostExecute(result);
							if (!AppUtils.isBlank(errorMessage)) {
								AppUtils.showError(DownloadListFragment.this.getActivity(), errorMessage);
							}
						}
					}.execute();
				} else if (item.getItemId() == 2131361986) {
					final DownloadInfo info3 = info;
					new ProgressTask<Void>(getActivity()) {
						public String errorMessage;

						@Override
						public Void doInBackground() {
							try {
								DownloadService.startOrRetry(DownloadListFragment.this.getActivity(), info3, true, false);
							} catch (Throwable e) {
								errorMessage = e.getMessage();
							}
							return null;
						}

						@Override
						public void onPostExecute(Void result) {
							refreshList(DownloadListFragment.this, false, true);
							super.onPostExecute(result);
							if (!AppUtils.isBlank(errorMessage)) {
								AppUtils.showError(DownloadListFragment.this.getActivity(), errorMessage);
							}
						}
					}.execute();
				} else if (item.getItemId() == 2131361956) {
					final DownloadInfo info4 = info;
					new ProgressTask<Void>(getActivity()) {
						public String errorMessage;

						@Override
						public Void doInBackground() {
							try {
								DownloadService.startOrRetry(DownloadListFragment.this.getActivity(), info4, false, true);
							} catch (Throwable e) {
								errorMessage = e.getMessage();
							}
							return null;
						}

						@Override
						public void onPostExecute(Void result) {
							refreshList(DownloadListFragment.this, false, true);
							super.onPostExecute(result);
							if (!AppUtils.isBlank(errorMessage)) {
								AppUtils.showError(DownloadListFragment.this.getActivity(), errorMessage);
							}
						}
					}.execute();
				} else if (item.getItemId() == R.id.action_feedback) {
					deleteDownloads(Collections.singletonList(info));
				}
			}
			// Branches that don't return early end here. This includes the down and chmod
			// branches, which open dialogs.
			return true;
		}
	}

}
