package acr.browser.lightning.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.concurrent.atomic.AtomicBoolean;

import app.core.ActivityHost;
import app.core.ActivityResultHandler;
import app.core.ActivityResultHost;
import app.core.AppSettings;
import app.core.DisableBackListener;
import app.core.TooltipBuilder;

/**
 * The base of the app's screens: an AppCompat activity that is its own ActivityHost, hands
 * activity results to a listener set by a dialog, can hold off the back key while work runs,
 * and keeps the small text and view helpers the screens share.
 */
public abstract class MyAppCompatActivity extends AppCompatActivity implements ActivityHost, ActivityResultHost, DisableBackListener {

    /**
     * Set while a screen transition animates; screens skip work that would disturb it.
     */
    public static final AtomicBoolean animating = new AtomicBoolean(false);

    private final AtomicBoolean disableBackPress = new AtomicBoolean(false);
    private volatile boolean destroyed = false;
    private ActivityResultHandler activityResultListener;
    private Boolean darkTheme;

    public static String getTrimmedText(TextView textView) {
        if (textView == null || textView.getText() == null) {
            return "";
        }
        return textView.getText().toString().trim();
    }

    /**
     * Changes the view's visibility only when it differs, so no layout pass is asked for in vain.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public void setText(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Sets the text and shows the view only when there is text.
     */
    public void setTextWithVisibility(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(text);
            setVisibility(textView, TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    public void setText(TextView textView, int resId) {
        if (textView != null) {
            textView.setText(resId);
        }
    }

    /**
     * The string resource formatted with the given arguments, each argument shown in bold.
     */
    public CharSequence getBoldString(int resId, CharSequence... args) {
        return Html.fromHtml(formatBold(resId, args).replace("\n", "<br>"));
    }

    /**
     * As getBoldString, for texts whose line breaks must survive the HTML step.
     */
    public CharSequence getBoldStringNewLineSupport(int resId, CharSequence... args) {
        return Html.fromHtml(formatBold(resId, args).replace("\r\n", "<br>").replace("\n", "<br>"));
    }

    /**
     * As above, with the arguments given as string resources.
     */
    public CharSequence getBoldStringNewLineSupport(int resId, int[] argResIds) {
        CharSequence[] args = new CharSequence[argResIds.length];
        for (int i = 0; i < argResIds.length; i++) {
            args[i] = getString(argResIds[i]);
        }
        return getBoldStringNewLineSupport(resId, args);
    }

    private String formatBold(int resId, CharSequence... args) {
        Object[] bold = new Object[args == null ? 0 : args.length];
        for (int i = 0; i < bold.length; i++) {
            bold[i] = "<b>" + TextUtils.htmlEncode(args[i] == null ? "" : args[i].toString()) + "</b>";
        }
        return getString(resId, bold);
    }

    public int getColorFromAttr(int attr) {
        TypedArray array = obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }

    public int getPrimaryColorDark() {
        return getColorFromAttr(androidx.appcompat.R.attr.colorPrimaryDark);
    }

    public boolean isTablet() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Registers the receiver; on Android 13 and later as not exported, since only the app sends
     * these broadcasts. A failure to register is swallowed.
     */
    public void registerReceiverSafe(BroadcastReceiver receiver, IntentFilter filter) {
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Starts the activity without the hooks subclasses may add to startActivity.
     */
    public void startActivitySuper(Intent intent) {
        super.startActivity(intent);
    }

    /**
     * The field whose keyboard is hidden when the screen closes; null when there is none.
     */
    public EditText getEditTextForHidingKeyBoard() {
        return null;
    }

    public void hideKeyboard() {
        EditText editText = getEditTextForHidingKeyBoard();
        View view = editText != null ? editText : getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Tooltips keep their default colors in the light theme; in the dark theme they take the
     * window's background and text colors.
     */
    public TooltipBuilder setColorsForDarkTheme(TooltipBuilder tooltip) {
        if (tooltip != null && isDarkTheme()) {
            tooltip.backgroundColor = getColorFromAttr(android.R.attr.colorBackground);
            tooltip.textColor = getColorFromAttr(android.R.attr.textColorPrimary);
        }
        return tooltip;
    }

    /**
     * Whether this screen's menu items may wrap their titles over more than one line.
     */
    public boolean isMenuMultiLine() {
        return false;
    }

    /**
     * Whether this screen has a place for a banner. No ad is shown in this app either way.
     */
    public boolean isShowBanner() {
        return false;
    }

    public boolean isShowConsentAndInitializeAds() {
        return false;
    }

    /**
     * No ad is ever shown here: there is no banner to show.
     */
    public void showBannerAd() {
    }

    public void showBannerAdIfNecessary() {
        if (isShowBanner()) {
            showBannerAd();
        }
    }

    /**
     * No banner is ever loaded here.
     */
    public void loadBannerAd() {
    }

    /**
     * Consent is not required and no ad network starts here: returns false, so the caller runs
     * onDone itself.
     */
    public boolean initializeConsentAndAds(Runnable onDone) {
        return false;
    }

    /**
     * Whether holding the back key does something on this screen (onBackLongPressed).
     */
    public boolean isBackButtonLongPressRequired() {
        return false;
    }

    public void onBackLongPressed() {
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isBackButtonLongPressRequired()) {
            onBackLongPressed();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void setActivityResultListener(ActivityResultHandler listener) {
        this.activityResultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultHandler listener = activityResultListener;
        if (listener != null && listener.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Read once from the settings and kept, so a change shows only in a recreated screen.
     */
    @Override
    public boolean isDarkTheme() {
        if (darkTheme == null) {
            darkTheme = AppSettings.get(getApplicationContext()).isDarkTheme();
        }
        return darkTheme;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public View getAnchorView() {
        return findViewById(android.R.id.content);
    }

    @Override
    public View getElevatedAnchorView() {
        return null;
    }

    @Override
    public View getDecorView() {
        return getWindow().getDecorView();
    }

    @Override
    public Fragment getFragment() {
        return null;
    }

    @Override
    public boolean isActivityDestroyed() {
        return destroyed || isFinishing() || isDestroyed();
    }

    public static boolean isActivityDestroyed(Activity activity) {
        if (activity instanceof MyAppCompatActivity) {
            return ((MyAppCompatActivity) activity).isActivityDestroyed();
        }
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    @Override
    public void setDisableBackPress(boolean disable) {
        disableBackPress.set(disable);
    }

    @Override
    public void onBackPressed() {
        if (disableBackPress.get()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        activityResultListener = null;
        hideKeyboard();
        super.onDestroy();
    }
}
