/*
 * Shows a dialog for setting data usage limits on three sections (mobile, wifi and a third section
 * the settings call wifi-mobile), each stored as a DataSession. show() loads the saved sessions
 * from AppUtils.getSettings, builds the views, and connects the reset buttons, the plugin button
 * and the dialog buttons to the private helpers. applySettings validates the fields and decides
 * for each section whether its limit values changed or only its switches did, and picks a CHANGE
 * broadcast, a TOGGLE broadcast or neither from that. Every change, reset and delete goes out as
 * an ordered broadcast, and settings are written inside its result receiver only when the final
 * result code is 0. State shared between show() and its callbacks lives in mutable holders
 * (AtomicBoolean, AtomicInteger, AtomicReference, StringBuilder), because lambdas and anonymous
 * classes can only capture effectively final locals.
 */
package acr.browser.lightning.dialog;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.view.DismissListener;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rengwuxian.materialedittext.ESwitch;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import app.core.AppUtils;
import app.core.DataSession;
import app.core.DataSession.SessionScope;
import app.core.JsonHelper;
import app.core.MaterialDialog;
import app.core.OptionAdapter;
import app.core.ProgressTask;
import app.core.Sentiment;
import app.core.SnackbarUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import me.zhanghai.android.materialprogressbar.R;

/**
 * The instance keeps only the activity, and each call to show() builds a fresh set of views,
 * holders and listeners, so nothing carries over from one showing of the dialog to the next.
 */
public class DataUsageDialog {

    /**
     * Keys read from the result Intent that the plugin activity returns to handlePluginResult: the
     * picked value, an error text and an error code.
     */
    private static final String EXTRA_DATA = "ext_data";
    private static final String EXTRA_ERROR = "ext_error";
    private static final String EXTRA_ERROR_CODE = "ext_error_code";
    /**
     * Keys for the four strings put on the plugin launch Intent in show(); each value is a string
     * resource read from the activity.
     */
    private static final String EXTRA_PERMISSION_TITLE = "ext_title";
    private static final String EXTRA_PERMISSION_MESSAGE = "ext_msg";
    private static final String EXTRA_PERMISSION_POSITIVE = "ext_pos";
    private static final String EXTRA_PERMISSION_NEGATIVE = "ext_neg";

    /**
     * Compared with the error code extra, which reads as 0 when absent, so a result without that
     * extra never counts as a denial.
     */
    private static final int PERMISSION_DENIED = 1;

    /**
     * Source of strings, settings, broadcasts, the plugin launch and the activity result listener;
     * every dialog and ProgressTask built here is tied to it.
     */
    private final MyAppCompatActivity activity;

    public DataUsageDialog(MyAppCompatActivity activity) {
        this.activity = activity;
    }

    // ── Plugin result handling ────────────────────────────────────────────────

    private boolean handlePluginResult(AtomicReference dialogRef, EditText sessionEdit, AtomicBoolean limitChanged, StringBuilder sessionId, int requestCode, int resultCode, Intent data) {
        // Only request code 146 is handled, the same code show() passes to startActivityForResult;
        // any other code returns false so the result is reported as not handled here.
        if (requestCode != 146) return false;
        if (data != null) {
            // Checks run in a fixed order, denial first, then an error text, then the value
            // itself, and each early return still reports the result as handled.
            int errorCode = data.getIntExtra(EXTRA_ERROR_CODE, 0);
            if (errorCode == PERMISSION_DENIED) {
                showMessage((MaterialDialog) dialogRef.get(), activity.getString(R.string.permission_denied));
                return true;
            }
            String errorMsg = data.getStringExtra(EXTRA_ERROR);
            if (!TextUtils.isEmpty(errorMsg)) {
                showMessage((MaterialDialog) dialogRef.get(), errorMsg);
                return true;
            }
            // Success needs a non-empty value in the data extra; an Intent without one gets the
            // same message as a missing Intent.
            String subscriberId = data.getStringExtra(EXTRA_DATA);
            if (TextUtils.isEmpty(subscriberId)) {
                showMessage((MaterialDialog) dialogRef.get(), activity.getString(2131953863));
            } else {
                // Puts the picked value into the session field so the user sees what will be
                // saved.
                sessionEdit.setText(subscriberId);
                // The flag is set rather than only raised, so picking a value equal to the stored
                // id clears an earlier change and applySettings does not treat the id as new.
                boolean changed = !AppUtils.isEqual(AppUtils.getSettings(activity).getSessionId(), subscriberId);
                limitChanged.set(changed);
                // The builder is the one created in show() and later read by applySettings, so its
                // contents are replaced in place; assigning a new builder to the parameter would
                // leave the caller's copy unchanged.
                sessionId.setLength(0);
                sessionId.append(subscriberId);
                showMessage((MaterialDialog) dialogRef.get(), activity.getString(2131953928));
            }
        } else {
            // A null Intent ends with the same message as an empty value, and the stored id and
            // change flag stay as they were.
            showMessage((MaterialDialog) dialogRef.get(), activity.getString(2131953863));
        }
        return true;
    }

    // ── Toggle listeners ──────────────────────────────────────────────────────

    private void enableEditMode(@NonNull View header, @Nullable AtomicBoolean editMode, View... views) {
        // Shows the header and each given view, skipping null views and views already visible.
        // When editMode is passed it is latched to true, and from then on the switch listeners in
        // show() no longer hide the fields.
        if (header.getVisibility() != View.VISIBLE) {
            header.setVisibility(View.VISIBLE);
        }
        if (editMode != null) {
            editMode.set(true);
        }
        for (View view : views) {
            if (view != null && view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sets each non-null view to GONE, which, unlike INVISIBLE, also removes its space from the
     * layout.
     */
    private void hideViews(View... views) {
        for (View view : views) {
            if (view != null && view.getVisibility() != View.GONE) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Listener body for a section with no saved session: checking its switch shows that section's
     * fields without entering edit mode, and unchecking hides them again unless edit mode was
     * entered meanwhile, for example from the action icon. Example: on shows the period row, then
     * off with editMode still false hides it.
     */
    private void toggleFields(TextView header, TextView periodLabel, View periodRow, TextView limitLabel, EditText limitEdit, AtomicBoolean editMode, boolean forceShow) {
        if (forceShow) {
            enableEditMode(header, null, periodLabel, periodRow, limitLabel, limitEdit);
        } else if (!editMode.get()) {
            hideViews(periodLabel, periodRow, limitLabel, limitEdit);
        }
    }

    /**
     * Shows the fields of all three sections and latches edit mode through enableEditMode, so once
     * any switch has triggered this the fields remain visible for the rest of the dialog.
     */
    private void enableAllFields(TextView header, AtomicBoolean editMode,
            TextView mobilePeriodLabel, View mobilePeriodRow, TextView mobileLimitLabel, EditText mobileLimitEdit,
            TextView wifiPeriodLabel, View wifiPeriodRow, TextView wifiLimitLabel, EditText wifiLimitEdit,
            TextView hotspotPeriodLabel, View hotspotPeriodRow, TextView hotspotLimitLabel, EditText hotspotLimitEdit,
            boolean forceShow) {
        enableEditMode(header, editMode,
                mobilePeriodLabel, mobilePeriodRow, mobileLimitLabel, mobileLimitEdit,
                wifiPeriodLabel, wifiPeriodRow, wifiLimitLabel, wifiLimitEdit,
                hotspotPeriodLabel, hotspotPeriodRow, hotspotLimitLabel, hotspotLimitEdit);
    }

    // ── Reset listeners ───────────────────────────────────────────────────────

    private void confirmMobileReset(DataSession session, TextView startView, TextView endView, TextView usageView, View resetBtn) {
        // Asks for confirmation, then resets the mobile session's usage through an ordered reset
        // broadcast in a ProgressTask, and afterwards redraws the start, end and usage views from
        // the stored mobile session.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(2131952061);
        builder.content(AppUtils.formatMessage(activity, 2131953515, activity.getString(2131953094)))
                .positiveText(2131951697)
                .negativeText(2131951683)
                .onPositive((dialog, action) ->
                        new ProgressTask<Void>(activity, true) {
                            @Override
                            @SuppressLint("NewApi")
                            public Void doInBackground() throws Throwable {
                                // The latch keeps doInBackground from returning until the result
                                // receiver has run, so the reload below reads whatever that
                                // receiver saved.
                                CountDownLatch latch = new CountDownLatch(1);
                                // The Intent carries a true mobile extra; the initial result code
                                // given is 0, so the code seen by the result receiver stays 0
                                // unless a receiver in the chain sets another one.
                                activity.sendOrderedBroadcast(new Intent("idm.internet.download.manager:ACTION_DATA_USAGE_LIMIT_RESET")
                                                .putExtra("ext_mobile", true), null,
                                        new BroadcastReceiver() {
                                            @Override
                                            public void onReceive(Context context, Intent intent) {
                                                try {
                                                    // Usage is reset on the in-memory session either
                                                    // way, but it is written to settings with the
                                                    // SESSION_DATA scope only when the result code is
                                                    // still 0.
                                                    if (getResultCode() == 0) {
                                                        session.resetUsage();
                                                        AppUtils.getSettings(activity)
                                                                .saveSessionSettings(session, SessionScope.SESSION_DATA);
                                                    } else {
                                                        session.resetUsage();
                                                    }
                                                } catch (Exception ignored) {
                                                } finally {
                                                    // Counting down in finally releases the waiting task
                                                    // even when the reset or save throws, since that
                                                    // exception is swallowed.
                                                    latch.countDown();
                                                }
                                            }
                                        }, null, 0, null, null);
                                latch.await();
                                // Waits another 500 ms after the receiver has run before reading
                                // the stored session back.
                                SystemClock.sleep(500);
                                // Copies the stored mobile session into the object the views, the
                                // reset button and applySettings all hold, so they share the
                                // refreshed values.
                                session.copyFrom(AppUtils.getSettings(activity).getMobileSession());
                                return null;
                            }

                            @Override
                            public void onPostExecute(Void v) {
                                super.onPostExecute(v);
                                // Redraws the three views from the refreshed session once the
                                // background step has finished.
                                setCurrentSessionDetails(session, startView, endView, usageView);
                            }
                        }.execute()).show();
    }

    /**
     * Same flow as confirmMobileReset for the wifi session: a different confirmation argument, the
     * wifi extra on the reset broadcast, saveWifiSessionSettings on result 0 and a reload from
     * getWifiSession.
     */
    private void confirmWifiReset(DataSession session, TextView startView, TextView endView, TextView usageView, View resetBtn) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(2131952061);
        builder.content(AppUtils.formatMessage(activity, 2131953515, activity.getString(2131954358)))
                .positiveText(2131951697)
                .negativeText(2131951683)
                .onPositive((dialog, action) ->
                        new ProgressTask<Void>(activity, true) {
                            @Override
                            @SuppressLint("NewApi")
                            public Void doInBackground() throws Throwable {
                                // Blocks the background step until the result receiver counts
                                // down, so the reload reads the saved state.
                                CountDownLatch latch = new CountDownLatch(1);
                                activity.sendOrderedBroadcast(new Intent("idm.internet.download.manager:ACTION_DATA_USAGE_LIMIT_RESET")
                                                .putExtra("ext_wifi", true), null,
                                        new BroadcastReceiver() {
                                            @Override
                                            public void onReceive(Context context, Intent intent) {
                                                try {
                                                    // The in-memory reset happens on any result code;
                                                    // only result 0 also stores it with SESSION_DATA.
                                                    if (getResultCode() == 0) {
                                                        session.resetUsage();
                                                        AppUtils.getSettings(activity)
                                                                .saveWifiSessionSettings(session, SessionScope.SESSION_DATA);
                                                    } else {
                                                        session.resetUsage();
                                                    }
                                                } catch (Exception ignored) {
                                                } finally {
                                                    // Released in finally so a failing save cannot leave
                                                    // the task waiting.
                                                    latch.countDown();
                                                }
                                            }
                                        }, null, 0, null, null);
                                latch.await();
                                SystemClock.sleep(500);
                                // Reloads from the stored wifi session into the shared object
                                // after a 500 ms pause.
                                session.copyFrom(AppUtils.getSettings(activity).getWifiSession());
                                return null;
                            }

                            @Override
                            public void onPostExecute(Void v) {
                                super.onPostExecute(v);
                                // Redraws the wifi start, end and usage views from the refreshed
                                // session.
                                setCurrentSessionDetails(session, startView, endView, usageView);
                            }
                        }.execute()).show();
    }

    /**
     * Same flow again for the section shown as hotspot in show(), which the settings call
     * wifi-mobile: the wifi_mobile extra, saveWifiMobileSessionSettings on result 0 and a reload
     * from getWifiMobileSession.
     */
    private void confirmWifiMobileReset(DataSession session, TextView startView, TextView endView, TextView usageView, View resetBtn) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title(2131952061);
        builder.content(AppUtils.formatMessage(activity, 2131953515, activity.getString(2131954357)))
                .positiveText(2131951697)
                .negativeText(2131951683)
                .onPositive((dialog, action) ->
                        new ProgressTask<Void>(activity, true) {
                            @Override
                            @SuppressLint("NewApi")
                            public Void doInBackground() throws Throwable {
                                // Waits for the result receiver before reloading, as in the other
                                // two reset flows.
                                CountDownLatch latch = new CountDownLatch(1);
                                activity.sendOrderedBroadcast(new Intent("idm.internet.download.manager:ACTION_DATA_USAGE_LIMIT_RESET")
                                                .putExtra("ext_wifi_mobile", true), null,
                                        new BroadcastReceiver() {
                                            @Override
                                            public void onReceive(Context context, Intent intent) {
                                                try {
                                                    // Resets usage in memory on any code, and stores it
                                                    // only on result 0.
                                                    if (getResultCode() == 0) {
                                                        session.resetUsage();
                                                        AppUtils.getSettings(activity)
                                                                .saveWifiMobileSessionSettings(session, SessionScope.SESSION_DATA);
                                                    } else {
                                                        session.resetUsage();
                                                    }
                                                } catch (Exception ignored) {
                                                } finally {
                                                    latch.countDown();
                                                }
                                            }
                                        }, null, 0, null, null);
                                latch.await();
                                SystemClock.sleep(500);
                                // Reloads the stored wifi-mobile session into the shared object
                                // after the 500 ms pause.
                                session.copyFrom(AppUtils.getSettings(activity).getWifiMobileSession());
                                return null;
                            }

                            @Override
                            public void onPostExecute(Void v) {
                                super.onPostExecute(v);
                                // Redraws the hotspot start, end and usage views from the
                                // refreshed session.
                                setCurrentSessionDetails(session, startView, endView, usageView);
                            }
                        }.execute()).show();
    }

    // ── Save ──────────────────────────────────────────────────────────────────

    private void applySettings(AtomicBoolean editMode, boolean hasExistingSettings, ESwitch mobileEnabledSwitch, ESwitch hotspotEnabledSwitch, StringBuilder sessionId,    AtomicReference dialogRef, EditText sessionEdit,
            EditText mobilePeriodText, EditText mobileLimitText, AtomicInteger mobileUnitSelection, DataSession mobileSession,
            ESwitch mobileNotifyEnabledSwitch, ESwitch wifiEnabledSwitch, EditText wifiPeriodText, EditText wifiLimitText,
            AtomicInteger wifiUnitSelection, DataSession wifiSession, ESwitch wifiNotifyEnabledSwitch, EditText hotspotPeriodText,
            EditText hotspotLimitText, AtomicInteger hotspotUnitSelection, DataSession hotspotSession, ESwitch hotspotNotifyEnabledSwitch, AtomicBoolean sessionChanged,
            boolean prevMasterState, ESwitch masterSwitch, MaterialDialog dialog, Sentiment which) {
        // Runs on the positive button. It validates the three sections, decides for each whether
        // its limit values changed (the hasChanged flags) or only its two switches did (the Slave
        // flags), then sends a CHANGE or TOGGLE broadcast and dismisses once that task finishes. A
        // validation failure returns without dismissing, and because the dialog was built with
        // autoDismiss(false) it stays open with errors on its fields. With edit mode off and no
        // stored settings there is nothing to save, so the dialog just closes.
        if (!editMode.get() && !hasExistingSettings) {
            dialog.dismiss();
            return;
        }
        // Each section starts valid and turns invalid on a non-positive period or limit; an
        // invalid section builds no result and adds nothing to any broadcast.
        boolean mobileIsValid = true;
        boolean mobileSession_hasChanged;
        boolean mobileSlave_hasChanged = false;
        boolean wifiIsValid = true;
        boolean wifiSession_hasChanged;
        boolean wifiSlave_hasChanged = false;
        boolean hotspotIsValid = true;
        boolean hotspotSession_hasChanged;
        boolean hotspotSlave_hasChanged = false;
        try {
            // Holds the first field in error, in the order mobile period, mobile limit, wifi
            // period, wifi limit, hotspot period, hotspot limit; only that field receives focus.
            EditText focusTarget = null;

            // Before Android Q the mobile and hotspot limits need a session id, which the pre-Q
            // dialog fills through the plugin; with either of those switches on and an empty id
            // the save stops here with a message and focus on the id field.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                    (mobileEnabledSwitch.isChecked() || hotspotEnabledSwitch.isChecked()) &&
                    sessionId.length() == 0) {
                showMessage((MaterialDialog) dialogRef.get(), activity.getString(2131953925));
                AppUtils.requestFocus(sessionEdit);
                return;
            }

            boolean mobileLimitEnabled = mobileEnabledSwitch.isChecked();
            // Empty or unparsable text falls back to 0, which the checks below count as invalid.
            int mobileInput = AppUtils.parseInt(mobilePeriodText.getText(), 0);
            long mobileLimitMb = AppUtils.parseLong(mobileLimitText.getText(), 0);
            String mobilePeriodUnit;
            // Spinner positions map to units as 0 to "H", 2 to "W", and anything else, normally 1,
            // to "D", the reverse of the mapping show() uses to preselect the spinner.
            if (mobileUnitSelection.get() == 0) {
                mobilePeriodUnit = "H";
            } else if (mobileUnitSelection.get() == 2) {
                mobilePeriodUnit = "W";
            } else {
                mobilePeriodUnit = "D";
            }
            // With a saved session both fields are required whatever the limit switch says, and
            // each bad field gets its own error.
            if (mobileSession != null) {
                if (mobileInput <= 0) {
                    mobileIsValid = false;
                    focusTarget = mobilePeriodText;
                    mobilePeriodText.setError(activity.getString(2131953400, activity.getString(2131953276).toLowerCase()));
                }
                if (mobileLimitMb <= 0) {
                    mobileIsValid = false;
                    if (focusTarget == null) focusTarget = mobileLimitText;
                    mobileLimitText.setError(activity.getString(2131953400, activity.getString(2131953276).toLowerCase()));
                }
                // The values count as changed when period value, unit or megabyte limit differ
                // from the saved session. Example: saved 30 "D" 1024 against form 30 "D" 2048
                // gives true.
                mobileSession_hasChanged = mobileInput != mobileSession.getPeriodValue() ||
                        !mobilePeriodUnit.equals(mobileSession.getPeriodUnit()) ||
                        mobileLimitMb != mobileSession.getLimitMb();
                // Switch changes only count when the limit itself is unchanged
                mobileSlave_hasChanged = !mobileSession_hasChanged &&
                        (mobileSession.isLimitEnabled() != mobileLimitEnabled ||
                        mobileSession.isNotifyEnabled() != mobileNotifyEnabledSwitch.isChecked());
            } else {
                // Without a saved session the section always counts as changed, but its fields are
                // flagged only while its switch is on; with the switch off and empty fields it
                // turns invalid silently and is left out of the save.
                mobileSession_hasChanged = true;
                if (mobileInput <= 0) {
                    mobileIsValid = false;
                    if (mobileLimitEnabled) {
                        focusTarget = mobilePeriodText;
                        mobilePeriodText.setError(activity.getString(2131953400, activity.getString(2131953276).toLowerCase()));
                    }
                }
                if (mobileLimitMb <= 0) {
                    mobileIsValid = false;
                    if (mobileLimitEnabled) {
                        if (focusTarget == null) focusTarget = mobileLimitText;
                        mobileLimitText.setError(activity.getString(2131953400, activity.getString(2131953276).toLowerCase()));
                    }
                }
            }

            // The wifi section follows the same rules as mobile, and its errors claim focus only
            // when no mobile field already has.
            boolean wifiLimitEnabled = wifiEnabledSwitch.isChecked();
            int wifiInput = AppUtils.parseInt(wifiPeriodText.getText(), 0);
            long wifiLimitMb = AppUtils.parseLong(wifiLimitText.getText(), 0);
            String wifiPeriodUnit;
            // Same unit mapping as mobile, tested in a different order: 2 to "W", 0 to "H",
            // otherwise "D".
            if (wifiUnitSelection.get() == 2) {
                wifiPeriodUnit = "W";
            } else if (wifiUnitSelection.get() == 0) {
                wifiPeriodUnit = "H";
            } else {
                wifiPeriodUnit = "D";
            }
            // A saved wifi session requires both fields regardless of the switch, and any
            // difference in period, unit or limit counts as changed.
            if (wifiSession != null) {
                if (wifiInput <= 0) {
                    wifiIsValid = false;
                    if (focusTarget == null) focusTarget = wifiPeriodText;
                    wifiPeriodText.setError(activity.getString(2131953400, activity.getString(2131953276).toLowerCase()));
                }
                if (wifiLimitMb <= 0) {
                    wifiIsValid = false;
                    if (focusTarget == null) focusTarget = wifiLimitText;
                    wifiLimitText.setError(activity.getString(2131953400, activity.getString(2131953276).toLowerCase()));
                }
                wifiSession_hasChanged = wifiInput != wifiSession.getPeriodValue() ||
                        !wifiPeriodUnit.equals(wifiSession.getPeriodUnit()) ||
                        wifiLimitMb != wifiSession.getLimitMb();
                wifiSlave_hasChanged = !wifiSession_hasChanged &&
                        (wifiSession.isLimitEnabled() != wifiLimitEnabled ||
                        wifiSession.isNotifyEnabled() != wifiNotifyEnabledSwitch.isChecked());
            } else {
                // A new wifi section always counts as changed; bad fields are marked only while
                // its switch is on.
                wifiSession_hasChanged = true;
                if (wifiInput <= 0) {
                    wifiIsValid = false;
                    if (wifiLimitEnabled) {
                        if (focusTarget == null) focusTarget = wifiPeriodText;
                        wifiPeriodText.setError(activity.getString(2131953400, activity.getString(2131953276).toLowerCase()));
                    }
                }
                if (wifiLimitMb <= 0) {
                    wifiIsValid = false;
                    if (wifiLimitEnabled) {
                        if (focusTarget == null) focusTarget = wifiLimitText;
                        wifiLimitText.setError(activity.getString(2131953400, activity.getString(2131953276).toLowerCase()));
                    }
                }
            }

            // The hotspot section repeats the same parsing, unit mapping and checks, and is last
            // in the focus order.
            boolean hotspotLimitEnabled = hotspotEnabledSwitch.isChecked();
            int hotspotInput = AppUtils.parseInt(hotspotPeriodText.getText(), 0);
            long hotspotLimitMb = AppUtils.parseLong(hotspotLimitText.getText(), 0);
            String hotspotPeriodUnit;
            if (hotspotUnitSelection.get() == 2) {
                hotspotPeriodUnit = "W";
            } else if (hotspotUnitSelection.get() == 0) {
                hotspotPeriodUnit = "H";
            } else {
                hotspotPeriodUnit = "D";
            }
            // A saved hotspot session requires both fields, and a switch-only difference counts
            // only when the values are equal.
            if (hotspotSession != null) {
                if (hotspotInput <= 0) {
                    hotspotIsValid = false;
                    if (focusTarget == null) focusTarget = hotspotPeriodText;
                    hotspotPeriodText.setError(activity.getString(2131953400, activity.getString(2131953276).toLowerCase()));
                }
                if (hotspotLimitMb <= 0) {
                    hotspotIsValid = false;
                    if (focusTarget == null) focusTarget = hotspotLimitText;
                    hotspotLimitText.setError(activity.getString(2131953400, activity.getString(2131953276).toLowerCase()));
                }
                hotspotSession_hasChanged = hotspotInput != hotspotSession.getPeriodValue() ||
                        !hotspotPeriodUnit.equals(hotspotSession.getPeriodUnit()) ||
                        hotspotLimitMb != hotspotSession.getLimitMb();
                hotspotSlave_hasChanged = !hotspotSession_hasChanged &&
                        (hotspotSession.isLimitEnabled() != hotspotLimitEnabled ||
                        hotspotSession.isNotifyEnabled() != hotspotNotifyEnabledSwitch.isChecked());
            } else {
                // A new hotspot section always counts as changed; bad fields are marked only while
                // its switch is on.
                hotspotSession_hasChanged = true;
                if (hotspotInput <= 0) {
                    hotspotIsValid = false;
                    if (hotspotLimitEnabled) {
                        if (focusTarget == null) focusTarget = hotspotPeriodText;
                        hotspotPeriodText.setError(activity.getString(2131953400, activity.getString(2131953276).toLowerCase()));
                    }
                }
                if (hotspotLimitMb <= 0) {
                    hotspotIsValid = false;
                    if (hotspotLimitEnabled) {
                        if (focusTarget == null) focusTarget = hotspotLimitText;
                        hotspotLimitText.setError(activity.getString(2131953400, activity.getString(2131953276).toLowerCase()));
                    }
                }
            }

            // Any field in error stops the save here with focus on the first one; nothing on this
            // path dismisses the dialog.
            if (focusTarget != null) {
                AppUtils.requestFocus(focusTarget);
                return;
            }

            // A new session id or a toggled master switch forces the SIM based limits to be resent,
            // the wifi limit only follows the master switch
            if (sessionChanged.get() || prevMasterState != masterSwitch.isChecked()) {
                // The new id is stored before any broadcast is sent, so it is in settings even if
                // the broadcast result later prevents the sessions from being saved.
                if (sessionChanged.get()) {
                    AppUtils.getSettings(activity).setSessionId(sessionId.toString(), true);
                }
                // Example: the master switch was on when the dialog opened and is off now, so
                // setDataLimitEnabled(false, true) runs and all three sections are marked as
                // changed.
                if (prevMasterState != masterSwitch.isChecked()) {
                    AppUtils.getSettings(activity).setDataLimitEnabled(masterSwitch.isChecked(), true);
                    wifiSession_hasChanged = true;
                }
                // Forcing only makes a section eligible; a section that failed validation still
                // builds no result below.
                mobileSession_hasChanged = true;
                hotspotSession_hasChanged = true;
            }

            // The result copies the form state, both switches included, into a new DataSession
            // typed "M"; the wifi and hotspot results below use "W" and "B".
            DataSession mobileResult = null;
            if (mobileIsValid && (mobileSession_hasChanged || mobileSlave_hasChanged)) {
                mobileResult = new DataSession();
                mobileResult.setType("M");
                mobileResult.setLimitEnabled(mobileLimitEnabled);
                mobileResult.setNotifyEnabled(mobileNotifyEnabledSwitch.isChecked());
                mobileResult.setPeriodValue(mobileInput);
                mobileResult.setPeriodUnit(mobilePeriodUnit);
                mobileResult.setLimitMb(mobileLimitMb);
            }
            SessionScope mobileScope;
            // BOTH when the limit values changed or were forced, SESSION_SETTING when only
            // switches changed. Example: flipping only the notify switch of a saved session gives
            // a result stored with SESSION_SETTING.
            if (!mobileSession_hasChanged) {
                mobileScope = SessionScope.SESSION_SETTING;
            } else {
                mobileScope = SessionScope.BOTH;
            }
            DataSession wifiResult = null;
            if (wifiIsValid && (wifiSession_hasChanged || wifiSlave_hasChanged)) {
                wifiResult = new DataSession();
                wifiResult.setType("W");
                wifiResult.setLimitEnabled(wifiLimitEnabled);
                wifiResult.setNotifyEnabled(wifiNotifyEnabledSwitch.isChecked());
                wifiResult.setPeriodValue(wifiInput);
                wifiResult.setPeriodUnit(wifiPeriodUnit);
                wifiResult.setLimitMb(wifiLimitMb);
            }
            SessionScope wifiScope;
            if (!wifiSession_hasChanged) {
                wifiScope = SessionScope.SESSION_SETTING;
            } else {
                wifiScope = SessionScope.BOTH;
            }
            DataSession hotspotResult = null;
            if (hotspotIsValid && (hotspotSession_hasChanged || hotspotSlave_hasChanged)) {
                hotspotResult = new DataSession();
                hotspotResult.setType("B");
                hotspotResult.setLimitEnabled(hotspotLimitEnabled);
                hotspotResult.setNotifyEnabled(hotspotNotifyEnabledSwitch.isChecked());
                hotspotResult.setPeriodValue(hotspotInput);
                hotspotResult.setPeriodUnit(hotspotPeriodUnit);
                hotspotResult.setLimitMb(hotspotLimitMb);
            }
            SessionScope hotspotScope;
            if (!hotspotSession_hasChanged) {
                hotspotScope = SessionScope.SESSION_SETTING;
            } else {
                hotspotScope = SessionScope.BOTH;
            }

            // The CHANGE broadcast goes out when at least one valid section has changed or forced
            // values. A valid section with only a switch change also has a result, so it is sent
            // in full alongside the others; sections without a result are left out of the Intent.
            if ((mobileSession_hasChanged && mobileIsValid) ||
                (wifiSession_hasChanged && wifiIsValid) ||
                (hotspotSession_hasChanged && hotspotIsValid)) {
                Intent sessionIntent = new Intent("idm.internet.download.manager:ACTION_DATA_USAGE_LIMIT_CHANGE");
                // Sends the id picked in this dialog when it changed, otherwise the id already
                // stored.
                String currentSid = sessionChanged.get() ? sessionId.toString() :
                        AppUtils.getSettings(activity).getSessionId();

                // The "ediv" extra carries the master switch state at save time.
                sessionIntent.putExtra("sid", currentSid).putExtra("ediv", masterSwitch.isChecked());
                if (mobileResult != null) {
                    sessionIntent.putExtra("ext_mobile", JsonHelper.getInstance().toJson(mobileResult));
                }
                if (wifiResult != null) {
                    sessionIntent.putExtra("ext_wifi", JsonHelper.getInstance().toJson(wifiResult));
                }
                if (hotspotResult != null) {
                    sessionIntent.putExtra("ext_wifi_mobile", JsonHelper.getInstance().toJson(hotspotResult));
                }
                // Final copies are needed because the result and scope locals are assigned more
                // than once above and so cannot be captured by the anonymous task.
                final DataSession finalMobile = mobileResult;
                final DataSession finalWifi = wifiResult;
                final DataSession finalHotspot = hotspotResult;
                final SessionScope finalMobileScope = mobileScope;
                final SessionScope finalWifiScope = wifiScope;
                final SessionScope finalHotspotScope = hotspotScope;
                new ProgressTask<Void>(activity, true) {

                    @Override
                    public Void doInBackground() throws Throwable {
                        // The task returns only after the result receiver has counted down, so the
                        // dialog closes after the settings were saved or skipped.
                        CountDownLatch countDownLatch = new CountDownLatch(1);
                        activity.sendOrderedBroadcast(sessionIntent, null, new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                try {
                                    // Nothing is stored unless the final result code is still 0;
                                    // with any other code the dialog still closes but the saved
                                    // sessions stay as they were.
                                    if (getResultCode() == 0) {
                                        if (finalMobile != null) {
                                            AppUtils.getSettings(activity).saveSessionSettings(finalMobile, finalMobileScope);
                                        }
                                        if (finalWifi != null) {
                                            AppUtils.getSettings(activity).saveWifiSessionSettings(finalWifi, finalWifiScope);
                                        }
                                        if (finalHotspot != null) {
                                            AppUtils.getSettings(activity).saveWifiMobileSessionSettings(finalHotspot, finalHotspotScope);
                                        }
                                    }
                                } catch (Exception ignored) {
                                } finally {
                                    countDownLatch.countDown();
                                }
                            }
                        }, null, 0, null, null);
                        countDownLatch.await();
                        return null;
                    }

                    @Override
                    public void onPostExecute(Void r) {
                        super.onPostExecute(r);
                        // Dismissing also runs the dismiss listener from show(), which clears
                        // dialogRef and the activity result listener.
                        dialog.dismiss();
                    }
                }.execute();

            } else if ((mobileSlave_hasChanged && mobileIsValid) ||
                       (wifiSlave_hasChanged && wifiIsValid) ||
                       (hotspotSlave_hasChanged && hotspotIsValid)) {
                // Reached only when no valid section changed values: each valid section with a
                // switch change adds its limit switch under its section key and its notify switch
                // under the same key ending in "2".
                Intent toggleIntent = new Intent("idm.internet.download.manager:ACTION_DATA_USAGE_LIMIT_TOGGLE");

                if (mobileSlave_hasChanged && mobileIsValid) {
                    toggleIntent.putExtra("ext_mobile", mobileLimitEnabled)
                            .putExtra("ext_mobile2", mobileNotifyEnabledSwitch.isChecked());
                }
                if (wifiSlave_hasChanged && wifiIsValid) {
                    toggleIntent.putExtra("ext_wifi", wifiLimitEnabled)
                            .putExtra("ext_wifi2", wifiNotifyEnabledSwitch.isChecked());
                }
                if (hotspotSlave_hasChanged && hotspotIsValid) {
                    toggleIntent.putExtra("ext_wifi_mobile", hotspotLimitEnabled)
                            .putExtra("ext_wifi_mobile2", hotspotNotifyEnabledSwitch.isChecked());
                }
                // On this path every non-null result belongs to a section whose values did not
                // change, so each one is stored with SESSION_SETTING.
                final DataSession finalMobile = mobileResult;
                final DataSession finalWifi = wifiResult;
                final DataSession finalHotspot = hotspotResult;
                final SessionScope finalMobileScope = mobileScope;
                final SessionScope finalWifiScope = wifiScope;
                final SessionScope finalHotspotScope = hotspotScope;
                new ProgressTask<Void>(activity, true) {

                    @Override
                    public Void doInBackground() throws Throwable {
                        CountDownLatch countDownLatch = new CountDownLatch(1);
                        activity.sendOrderedBroadcast(toggleIntent, null, new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                try {
                                    // As in the CHANGE path, results are stored only when the
                                    // final result code is still 0.
                                    if (getResultCode() == 0) {
                                        if (finalMobile != null) {
                                            AppUtils.getSettings(activity).saveSessionSettings(finalMobile, finalMobileScope);
                                        }
                                        if (finalWifi != null) {
                                            AppUtils.getSettings(activity).saveWifiSessionSettings(finalWifi, finalWifiScope);
                                        }
                                        if (finalHotspot != null) {
                                            AppUtils.getSettings(activity).saveWifiMobileSessionSettings(finalHotspot, finalHotspotScope);
                                        }
                                    }
                                } catch (Exception ignored) {
                                } finally {
                                    countDownLatch.countDown();
                                }
                            }
                        }, null, 0, null, null);
                        countDownLatch.await();
                        return null;
                    }

                    @Override
                    public void onPostExecute(Void r) {
                        super.onPostExecute(r);
                        // Closes the main dialog once the toggle broadcast has completed.
                        dialog.dismiss();
                    }
                }.execute();

            } else {
                // Nothing changed in any valid section: the dialog closes with no broadcast and
                // nothing saved.
                dialog.dismiss();
            }

        } catch (Throwable error) {
            // Anything thrown while validating, saving the id or starting a task is shown as a
            // toast, and the dialog stays open.
            AppUtils.toast(activity, error.getMessage());
        }
    }

    // ── Formatting helpers ────────────────────────────────────────────────────

    @SuppressLint("NewApi")
    private void setCurrentSessionDetails(DataSession session, TextView startView, TextView endView, TextView usageView) {
        // Renders one session: start and end times through the app date format, or "-" when a time
        // is not positive; usage as used bytes alone when there is no limit, otherwise as used
        // over limit with a whole percentage.
        if (session.getStartTime() > 0) {
            startView.setText(AppUtils.getDateFormat(activity).format(AppUtils.toCalendar(session.getStartTime()).getTime()));
        } else {
            startView.setText("-");
        }
        if (session.getEndTime() > 0) {
            endView.setText(AppUtils.getDateFormat(activity).format(AppUtils.toCalendar(session.getEndTime()).getTime()));
        } else {
            endView.setText("-");
        }
        if (session.getLimitMb() > 0) {
            // Example: a 2 MB limit is 2,097,152 bytes, so 1,048,576 used bytes shows 50%, and
            // integer division rounds any fraction down.
            long limitBytes = (session.getLimitMb() * 1024 * 1024);
            usageView.setText(new StringBuilder().append(AppUtils.formatSize(false, session.getUsedBytes())).append(" / ").append(AppUtils.formatSize(false, limitBytes)).append(" (").append(session.getUsedBytes() * 100 / limitBytes).append("%)"));
        } else {
            usageView.setText(AppUtils.formatSize(false, session.getUsedBytes()));
        }
    }

    /**
     * Uses a snackbar on the dialog's view when a dialog is given, and a toast when it is null or
     * the snackbar throws. Callers pass dialogRef.get(), which is null before the main dialog is
     * shown and after it is dismissed.
     */
    private void showMessage(@Nullable MaterialDialog dialog, CharSequence message) {
        if (dialog != null) {
            try {
                SnackbarUtils.make(dialog.getView(), message).show();
            } catch (Throwable error) {
                AppUtils.toast(activity, message);
            }
        } else {
            AppUtils.toast(activity, message);
        }
    }

    // ── Entry point ───────────────────────────────────────────────────────────

    public void show() {
        // Builds and shows the dialog. The three sessions are read once here and captured by every
        // callback. Edit mode starts on only when no section has saved settings; otherwise the
        // period and limit fields stay hidden until the action icon or a switch reveals them.
        int androidVersion = Build.VERSION.SDK_INT;
        try {
            AtomicReference dialogRef = new AtomicReference();
            DataSession mobileDataSession = AppUtils.getSettings(activity).getMobileSession();
            DataSession wifiSession = AppUtils.getSettings(activity).getWifiSession();
            DataSession hotspotSession = AppUtils.getSettings(activity).getWifiMobileSession();
            // True when any one of the three sections has a saved session.
            boolean hasExistingSettings = mobileDataSession != null || wifiSession != null || hotspotSession != null;
            AtomicBoolean editMode = new AtomicBoolean(!hasExistingSettings);

            View dialogView = activity.getLayoutInflater().inflate(2131558707, null);
            TextView headerText = dialogView.findViewById(R.id.session_desc);
            // Raised by handlePluginResult when a different id is picked; applySettings reads it
            // to decide whether the id is stored and the SIM-based limits are resent.
            AtomicBoolean sessionHasChanged = new AtomicBoolean(false);
            // Master switch state at opening; applySettings compares it with the switch at save
            // time to detect a toggle.
            boolean dataLimitEnabled = AppUtils.getSettings(activity).isMobileUsageEnabled();
            // Mutable copy of the stored id, empty when none is stored, so the pre-Q check in
            // applySettings sees length 0.
            StringBuilder sessionId = new StringBuilder(AppUtils.emptyIfNull(AppUtils.getSettings(activity).getSessionId()));
            ESwitch masterSwitch = dialogView.findViewById(R.id.session_enable);
            masterSwitch.setText(activity.getString(2131952110, activity.getString(2131953177)));
            masterSwitch.setChecked(dataLimitEnabled);
            EditText sessionEdit = dialogView.findViewById(R.id.session_edit);
            // Before Android Q the session id comes from the plugin: the header combines two
            // strings, the field shows the stored id or "-", and the activity result listener
            // forwards the plugin's answer.
            if (androidVersion < Build.VERSION_CODES.Q) {
                headerText.setText(TextUtils.concat(activity.getString(2131953244),
                        "\n\n", AppUtils.fromHtml(activity.getString(2131953258))));
                sessionEdit.setText(AppUtils.valueOrDefault(AppUtils.getSettings(activity).getSessionId(), "-"));
                // The listener stays registered while the dialog is open and is removed by the
                // dismiss listener below.
                activity.setActivityResultListener((requestCode, resultCode, data) ->
                        handlePluginResult(dialogRef, sessionEdit, sessionHasChanged, sessionId, requestCode, resultCode, data));
                dialogView.findViewById(R.id.wand)
                        .setOnClickListener(v -> {
                            try {
                                // When the plugin package is installed, its main activity is
                                // started for a result with request code 146 and four strings;
                                // otherwise a non-cancelable dialog offers to open the plugin's
                                // store listing.
                                if (AppUtils.isPackageInstalled(activity, "idm.app.mobiledatausageplugin")) {
                                    Intent pluginIntent = new Intent();
                                    pluginIntent.setComponent(new ComponentName("idm.app.mobiledatausageplugin", "idm.app.mobiledatausageplugin" + ".MainActivity"));
                                    pluginIntent.putExtra(EXTRA_PERMISSION_TITLE, activity.getString(2131952850));
                                    pluginIntent.putExtra(EXTRA_PERMISSION_MESSAGE, activity.getString(2131953529));
                                    pluginIntent.putExtra(EXTRA_PERMISSION_POSITIVE, activity.getString(2131951697));
                                    pluginIntent.putExtra(EXTRA_PERMISSION_NEGATIVE, activity.getString(2131951683));
                                    activity.startActivityForResult(pluginIntent, 146);
                                } else {
                                    MaterialDialog.Builder pluginDialogBuilder = new MaterialDialog.Builder(activity)
                                            .cancelable(false)
                                            .title(2131952850);
                                    pluginDialogBuilder.content(activity.getBoldString(2131954373, new CharSequence[]{activity.getString(2131953095)}))
                                            .negativeText(2131951683)
                                            .positiveText(2131951697)
                                            .onPositive((dialog, action) ->
                                                    core.AppUtils.openStoreLink(activity, "idm.app.mobiledatausageplugin",
                                                            "referrer=utm_source%3D1DM%26utm_medium%3DApp%26utm_campaign%3D1DMMenu")).show();
                                }
                            } catch (Throwable error) {
                                // Failures from the launch or the store dialog go through
                                // showMessage, which falls back to a toast before the dialog
                                // exists.
                                showMessage((MaterialDialog) dialogRef.get(), error.getMessage());
                            }
                        });
            } else {
                // On Android Q and later the plugin view is hidden and the header shows one
                // string, so no session id is ever picked here.
                dialogView.findViewById(2131363970).setVisibility(View.GONE);
                headerText.setText(2131953244);
            }

            ESwitch mobileEnabledSwitch = dialogView.findViewById(R.id.mobile_enable);
            ESwitch mobileNotifyEnabledSwitch = dialogView.findViewById(R.id.mobile_notify_enable);
            TextView mobilePeriodLabel = dialogView.findViewById(R.id.mobile_period_label);
            View mobilePeriodRow = dialogView.findViewById(R.id.mobile_period);
            EditText mobilePeriodText = dialogView.findViewById(R.id.mobile_period_edit);
            MaterialBetterSpinner mobileUnitSpinner = dialogView.findViewById(R.id.mobile_period_unit);
            TextView mobileLimitLabel = dialogView.findViewById(R.id.mobile_limit_label);
            EditText mobileLimitText = dialogView.findViewById(R.id.mobile_limit_edit);
            View mobileSessionRow = dialogView.findViewById(R.id.mobile_session_row);
            Button mobileResetBtn = dialogView.findViewById(R.id.mobile_reset_btn);
            TextView mobileStartDateView = dialogView.findViewById(R.id.mobile_start_date);
            TextView mobileEndDateView = dialogView.findViewById(R.id.mobile_end_date);
            TextView mobileUsageView = dialogView.findViewById(R.id.mobile_session_usage);

            ESwitch wifiEnabledSwitch = dialogView.findViewById(R.id.wifi_enable);
            ESwitch wifiNotifyEnabledSwitch = dialogView.findViewById(R.id.wifi_notify_enable);
            TextView wifiPeriodLabel = dialogView.findViewById(R.id.wifi_period_label);
            View wifiPeriodRow = dialogView.findViewById(R.id.wifi_period);
            EditText wifiPeriodText = dialogView.findViewById(R.id.wifi_period_edit);
            MaterialBetterSpinner wifiUnitSpinner = dialogView.findViewById(R.id.wifi_period_unit);
            TextView wifiLimitLabel = dialogView.findViewById(R.id.wifi_limit_label);
            EditText wifiLimitText = dialogView.findViewById(R.id.wifi_limit_edit);
            View wifiSessionRow = dialogView.findViewById(R.id.wifi_session_row);
            Button wifiResetBtn = dialogView.findViewById(R.id.wifi_reset_btn);
            TextView wifiStartDateView = dialogView.findViewById(R.id.wifi_start_date);
            TextView wifiEndDateView = dialogView.findViewById(R.id.wifi_end_date);
            TextView wifiUsageView = dialogView.findViewById(R.id.wifi_session_usage);

            ESwitch hotspotEnabledSwitch = dialogView.findViewById(R.id.mob_wifi_enable);
            ESwitch hotspotNotifyEnabledSwitch = dialogView.findViewById(R.id.mob_wifi_notify_enable);
            TextView hotspotPeriodLabel = dialogView.findViewById(R.id.mob_wifi_period_label);
            View hotspotPeriodRow = dialogView.findViewById(R.id.mob_wifi_period);
            EditText hotspotPeriodText = dialogView.findViewById(R.id.mob_wifi_period_edit);
            MaterialBetterSpinner hotspotUnitSpinner = dialogView.findViewById(R.id.mob_wifi_period_unit);
            TextView hotspotLimitLabel = dialogView.findViewById(R.id.mob_wifi_limit_label);
            EditText hotspotLimitText = dialogView.findViewById(R.id.mob_wifi_limit_edit);
            View hotspotSessionRow = dialogView.findViewById(R.id.mob_wifi_session_row);
            Button hotspotResetBtn = dialogView.findViewById(R.id.mob_wifi_reset_btn);
            TextView hotspotStartDateView = dialogView.findViewById(R.id.mob_wifi_start_date);
            TextView hotspotEndDateView = dialogView.findViewById(R.id.mob_wifi_end_date);
            TextView hotspotUsageView = dialogView.findViewById(R.id.mob_wifi_session_usage);

            // The three unit labels sit at spinner positions 0, 1 and 2, which applySettings maps
            // to "H", "D" and "W"; each spinner gets its own adapter over the same array.
            String[] periodUnits = {activity.getString(2131952771), activity.getString(2131952159), activity.getString(2131954351)};
            OptionAdapter mobileAdapter = new OptionAdapter(activity,
                    AppUtils.getSettings(activity.getApplicationContext()).getPriority(), periodUnits);
            OptionAdapter wifiAdapter = new OptionAdapter(activity,
                    AppUtils.getSettings(activity.getApplicationContext()).getPriority(), periodUnits);
            OptionAdapter hotspotAdapter = new OptionAdapter(activity,
                    AppUtils.getSettings(activity.getApplicationContext()).getPriority(), periodUnits);
            mobileUnitSpinner.setAdapter(mobileAdapter);
            wifiUnitSpinner.setAdapter(wifiAdapter);
            hotspotUnitSpinner.setAdapter(hotspotAdapter);
            // Edit mode starts off only when saved settings exist: the header is hidden, and each
            // section without a saved session gets a switch listener that shows its fields while
            // checked.
            if (!editMode.get()) {
                headerText.setVisibility(View.GONE);
                if (hasExistingSettings) {
                    if (mobileDataSession == null) {
                        // Uses toggleFields, so the mobile fields follow the switch until edit
                        // mode is entered.
                        mobileEnabledSwitch.setOnCheckedChangeListener((button, value) ->
                                toggleFields(headerText, mobilePeriodLabel, mobilePeriodRow, mobileLimitLabel, mobileLimitText, editMode, value));
                    }
                    if (wifiSession == null) {
                        // Inline version of toggleFields for wifi: checked shows the fields,
                        // unchecked hides them only while edit mode is off.
                        wifiEnabledSwitch.setOnCheckedChangeListener((button, value) -> {
                            if (value) {
                                enableEditMode(headerText, null, wifiPeriodLabel, wifiPeriodRow, wifiLimitLabel, wifiLimitText);
                            } else if (!editMode.get()) {
                                hideViews(wifiPeriodLabel, wifiPeriodRow, wifiLimitLabel, wifiLimitText);
                            }
                        });
                    }
                    if (hotspotSession == null) {
                        // Same inline toggle for the hotspot fields.
                        hotspotEnabledSwitch.setOnCheckedChangeListener((button, value) -> {
                            if (value) {
                                enableEditMode(headerText, null, hotspotPeriodLabel, hotspotPeriodRow, hotspotLimitLabel, hotspotLimitText);
                            } else if (!editMode.get()) {
                                hideViews(hotspotPeriodLabel, hotspotPeriodRow, hotspotLimitLabel, hotspotLimitText);
                            }
                        });
                    }
                } else {
                    // One listener shared by all three switches; any toggle reveals every section
                    // and enters edit mode.
                    CompoundButton.OnCheckedChangeListener sharedToggleListener = (button, value) -> enableAllFields(headerText,
                            editMode, mobilePeriodLabel, mobilePeriodRow, mobileLimitLabel, mobileLimitText,
                            wifiPeriodLabel, wifiPeriodRow, wifiLimitLabel, wifiLimitText,
                            hotspotPeriodLabel, hotspotPeriodRow, hotspotLimitLabel, hotspotLimitText, value);
                    mobileEnabledSwitch.setOnCheckedChangeListener(sharedToggleListener);
                    wifiEnabledSwitch.setOnCheckedChangeListener(sharedToggleListener);
                    hotspotEnabledSwitch.setOnCheckedChangeListener(sharedToggleListener);
                }
            }

            // Preselects the spinner as "W" to 2, "H" to 0 and anything else to 1; without a
            // session it defaults to 1. Example: a saved "H" session opens with position 0.
            int mobilePeriodUnitIndex;
            if (mobileDataSession == null) {
                // Without a saved session there are no times or usage to show, so the session row
                // with its reset button is hidden.
                mobileSessionRow.setVisibility(View.GONE);
                mobilePeriodUnitIndex = 1;
            } else {
                // These setChecked calls fire none of the listeners above, since those were
                // attached only to sections without a saved session.
                mobileEnabledSwitch.setChecked(mobileDataSession.isLimitEnabled());
                mobileNotifyEnabledSwitch.setChecked(mobileDataSession.isNotifyEnabled());
                mobilePeriodText.setText(String.valueOf(mobileDataSession.getPeriodValue()));
                if ("W".equals(mobileDataSession.getPeriodUnit())) {
                    mobilePeriodUnitIndex = 2;
                } else if ("H".equals(mobileDataSession.getPeriodUnit())) {
                    mobilePeriodUnitIndex = 0;
                } else {
                    mobilePeriodUnitIndex = 1;
                }
                mobileLimitText.setText(String.valueOf(mobileDataSession.getLimitMb()));
                // Times, usage and the reset button appear only for an enabled limit; a disabled
                // saved session hides its session row.
                if (mobileDataSession.isLimitEnabled()) {
                    setCurrentSessionDetails(mobileDataSession, mobileStartDateView, mobileEndDateView, mobileUsageView);
                    mobileResetBtn.setOnClickListener(btn -> confirmMobileReset(mobileDataSession, mobileStartDateView, mobileEndDateView, mobileUsageView, btn));
                } else {
                    mobileSessionRow.setVisibility(View.GONE);
                }
            }
            // Holder updated on each spinner pick, so applySettings reads the latest position
            // rather than the preselected one.
            AtomicInteger mobileUnitSelection = new AtomicInteger(mobilePeriodUnitIndex);
            mobileUnitSpinner.setText((CharSequence) mobileAdapter.getItem(mobileUnitSelection.get()));
            mobileUnitSpinner.setOnItemClickListener((parent, view, position, id) -> mobileUnitSelection.set(position));

            // Same preselection and session row handling for wifi.
            int wifiPeriodUnitIndex;
            if (wifiSession == null) {
                wifiSessionRow.setVisibility(View.GONE);
                wifiPeriodUnitIndex = 1;
            } else {
                wifiEnabledSwitch.setChecked(wifiSession.isLimitEnabled());
                wifiNotifyEnabledSwitch.setChecked(wifiSession.isNotifyEnabled());
                wifiPeriodText.setText(String.valueOf(wifiSession.getPeriodValue()));
                if ("W".equals(wifiSession.getPeriodUnit())) {
                    wifiPeriodUnitIndex = 2;
                } else if ("H".equals(wifiSession.getPeriodUnit())) {
                    wifiPeriodUnitIndex = 0;
                } else {
                    wifiPeriodUnitIndex = 1;
                }
                wifiLimitText.setText(String.valueOf(wifiSession.getLimitMb()));
                if (wifiSession.isLimitEnabled()) {
                    setCurrentSessionDetails(wifiSession, wifiStartDateView, wifiEndDateView, wifiUsageView);
                    wifiResetBtn.setOnClickListener(btn -> confirmWifiReset(wifiSession, wifiStartDateView, wifiEndDateView, wifiUsageView, btn));
                } else {
                    wifiSessionRow.setVisibility(View.GONE);
                }
            }

            // Holder for the wifi spinner position, updated on each pick and read by
            // applySettings.
            AtomicInteger wifiUnitSelection = new AtomicInteger(wifiPeriodUnitIndex);
            wifiUnitSpinner.setText((CharSequence) wifiAdapter.getItem(wifiUnitSelection.get()));
            wifiUnitSpinner.setOnItemClickListener((parent, view, position, id) -> wifiUnitSelection.set(position));

            // Same preselection and session row handling for the hotspot section.
            int hotspotPeriodUnitIndex;
            if (hotspotSession == null) {
                hotspotSessionRow.setVisibility(View.GONE);
                hotspotPeriodUnitIndex = 1;
            } else {
                hotspotEnabledSwitch.setChecked(hotspotSession.isLimitEnabled());
                hotspotNotifyEnabledSwitch.setChecked(hotspotSession.isNotifyEnabled());
                hotspotPeriodText.setText(String.valueOf(hotspotSession.getPeriodValue()));
                if ("W".equals(hotspotSession.getPeriodUnit())) {
                    hotspotPeriodUnitIndex = 2;
                } else if ("H".equals(hotspotSession.getPeriodUnit())) {
                    hotspotPeriodUnitIndex = 0;
                } else {
                    hotspotPeriodUnitIndex = 1;
                }
                hotspotLimitText.setText(String.valueOf(hotspotSession.getLimitMb()));
                if (hotspotSession.isLimitEnabled()) {
                    setCurrentSessionDetails(hotspotSession, hotspotStartDateView, hotspotEndDateView, hotspotUsageView);
                    hotspotResetBtn.setOnClickListener(btn -> confirmWifiMobileReset(hotspotSession, hotspotStartDateView, hotspotEndDateView, hotspotUsageView, btn));
                } else {
                    hotspotSessionRow.setVisibility(View.GONE);
                }
            }

            // Holder for the hotspot spinner position, updated on each pick and read by
            // applySettings.
            AtomicInteger hotspotUnitSelection = new AtomicInteger(hotspotPeriodUnitIndex);
            hotspotUnitSpinner.setText((CharSequence) hotspotAdapter.getItem(hotspotUnitSelection.get()));
            hotspotUnitSpinner.setOnItemClickListener((parent, view, position, id) -> hotspotUnitSelection.set(position));

            // The dialog cannot be cancelled, and autoDismiss(false) means buttons close it only
            // when their handler calls dismiss, which applySettings relies on to stay open after a
            // validation error.
            MaterialDialog.Builder mainDialogBuilder = new MaterialDialog.Builder(activity)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .autoDismiss(false)
                    .title(2131952152)
                    .customView(dialogView, false)
                    .positiveText(hasExistingSettings || editMode.get() ? 2131951688 : 2131952023)
                    .negativeText(2131951665);
            // The neutral delete button gets text only when saved settings exist; 0 is passed
            // otherwise.
            MaterialDialog.Builder mainBuilder = mainDialogBuilder
                    .neutralText(hasExistingSettings ? 2131951668 : 0)
                    .onNeutral((dialog, action) -> {
                        // Delete confirmation: sends a CHANGE broadcast with the delete flag, an
                        // empty sid and ediv false, clears session data on result 0, and after the
                        // wait clears the stored id and turns the data limit off on every result.
                        MaterialDialog.Builder deleteDialogBuilder = new MaterialDialog.Builder(activity)
                                .title(2131952061);
                        deleteDialogBuilder.content(2131952183)
                                .positiveText(2131951697)
                                .negativeText(2131951683)
                                .onPositive((delDialog, delAction) -> new ProgressTask<Void>(activity, true) {
                                    @Override
                                    @SuppressLint("NewApi")
                                    public Void doInBackground() throws Throwable {
                                        CountDownLatch countDownLatch = new CountDownLatch(1);
                                        activity.sendOrderedBroadcast(new Intent("idm.internet.download.manager:ACTION_DATA_USAGE_LIMIT_CHANGE")
                                                        .putExtra("extra_delete_file", true).putExtra("sid", "")
                                                        .putExtra("ediv", false), null,
                                                new BroadcastReceiver() {
                                                    @Override
                                                    public void onReceive(Context context, Intent intent) {
                                                        try {
                                                            if (getResultCode() == 0) {
                                                                AppUtils.getSettings(activity).clearSessionData();
                                                            }
                                                        } catch (Exception ignored) {
                                                        } finally {
                                                            countDownLatch.countDown();
                                                        }
                                                    }
                                                }, null, 0, null, null);
                                        countDownLatch.await();
                                        // These two writes run whatever the broadcast's result
                                        // code was.
                                        AppUtils.getSettings(activity).setSessionId(null, true);
                                        AppUtils.getSettings(activity).setDataLimitEnabled(false, true);
                                        return null;
                                    }

                                    @Override
                                    public void onPostExecute(Void r) {
                                        super.onPostExecute(r);
                                        // dialog is the one passed to onNeutral, so the main
                                        // settings dialog closes once deleting is done.
                                        dialog.dismiss();
                                    }
                                }.execute()).show();
                    })
                    .onNegative((dialog, action) -> dialog.dismiss())
                    .onPositive((dialog, action) -> applySettings(editMode, hasExistingSettings, mobileEnabledSwitch, hotspotEnabledSwitch, sessionId,
                        dialogRef, sessionEdit, mobilePeriodText, mobileLimitText, mobileUnitSelection,
                        mobileDataSession, mobileNotifyEnabledSwitch, wifiEnabledSwitch, wifiPeriodText,
                        wifiLimitText, wifiUnitSelection, wifiSession, wifiNotifyEnabledSwitch,
                        hotspotPeriodText, hotspotLimitText, hotspotUnitSelection, hotspotSession, hotspotNotifyEnabledSwitch, sessionHasChanged, dataLimitEnabled, masterSwitch,
                        dialog, action));
            // With saved settings the limit fields start hidden and an action icon reveals them;
            // the icon resource depends on the dark theme.
            if (!editMode.get()) {
                if (!hasExistingSettings) {
                    mainBuilder.showListener(di -> ((MaterialDialog) di).getActionButton(Sentiment.NEGATIVE).setVisibility(View.GONE));
                }
                mobilePeriodLabel.setVisibility(View.GONE);
                mobilePeriodRow.setVisibility(View.GONE);
                mobileLimitLabel.setVisibility(View.GONE);
                mobileLimitText.setVisibility(View.GONE);
                wifiPeriodLabel.setVisibility(View.GONE);
                wifiPeriodRow.setVisibility(View.GONE);
                wifiLimitLabel.setVisibility(View.GONE);
                wifiLimitText.setVisibility(View.GONE);
                hotspotPeriodLabel.setVisibility(View.GONE);
                hotspotPeriodRow.setVisibility(View.GONE);
                hotspotLimitLabel.setVisibility(View.GONE);
                hotspotLimitText.setVisibility(View.GONE);
                int iconRes = AppUtils.isDarkTheme(activity) ? 2131231388 : 2131231389;
                // The action icon latches edit mode and shows all twelve field views, then calls
                // updateLayout on the shown dialog so it resizes for the newly visible fields.
                mainBuilder.actionIcon(iconRes, (dialog, action) -> {
                    enableEditMode(headerText, editMode,
                            mobilePeriodLabel, mobilePeriodRow, mobileLimitLabel, mobileLimitText,
                            wifiPeriodLabel, wifiPeriodRow, wifiLimitLabel, wifiLimitText,
                            hotspotPeriodLabel, hotspotPeriodRow, hotspotLimitLabel, hotspotLimitText);
                    if (dialogRef.get() != null) {
                        if (!hasExistingSettings) {
                            ((MaterialDialog) dialogRef.get()).getActionButton(Sentiment.POSITIVE).setText(2131951688);
                            ((MaterialDialog) dialogRef.get()).getActionButton(Sentiment.NEGATIVE).setVisibility(View.VISIBLE);
                        }
                        ((MaterialDialog) dialogRef.get()).updateLayout();
                    }
                });
            }
            // Clearing dialogRef makes later showMessage calls fall back to a toast, and removing
            // the result listener detaches handlePluginResult from the activity.
            mainBuilder.dismissListener(new DismissListener() {
                @Override
                public void onDialogDismiss(DialogInterface dialog) {
                    dialogRef.set(null);
                    activity.setActivityResultListener(null);
                }
            });
            // dialogRef is set only once show() returns, so callbacks that run earlier see null.
            dialogRef.set(mainBuilder.show());

        } catch (Throwable error) {
            // A failure while building or showing the dialog is reported as a toast, and no dialog
            // appears.
            AppUtils.toast(activity, error.getMessage());
        }
    }

}
