/*
 * Bottom sheet that asks whether a tab may open a popup window. newInstance packs the arguments.
 * onCreate reads them, finds the tab through the hosting activity, which must implement
 * UIController, and takes the tab's pending create-window Message for the given id. The open
 * button passes that message and both checkbox states to the host's onCreateWindow. Any other way
 * of closing leads to onDismiss, which answers the message with no WebView so the request is
 * refused, then clears the tab's stored message. A saved sheet height sets the bottom margin and
 * the peek height.
 */
package acr.browser.lightning.bottomsheets;

import acr.browser.lightning.activity.WebSiteSettingsActivity;
import acr.browser.lightning.app.BrowserApp;
import acr.browser.lightning.controller.UIController;
import acr.browser.lightning.utils.AdBlock;
import acr.browser.lightning.view.LightningView;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import carbon.widget.CheckBox;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.core.RequestType;
import app.core.AppUtils;

import app.core.MaterialDialog;

import idm.internet.download.manager.DownloadDialogs;

import io.presage.R;

import javax.inject.Inject;

public class PopupBottomSheet extends BottomSheetDialogFragment {

    public static final String TITLE_TEXT = "arg_title_text";
    public static final String TAB_ID = "arg_tab_id";
    public static final String SOURCE_URL = "arg_source_url";
    public static final String TARGET_URL = "arg_target_url";
    public static final String USER_AGENT = "arg_useragent";
    public static final String RESULT_MESSAGE_ID = "arg_result_msg_id";
    public static final String HIDE_SETTINGS = "arg_hide_settings";

    private int tabId;
    private String sourceUrl;
    private String targetUrl;
    private String userAgent;
    private String resultMsgId;
    private boolean hideSettings = false;
    /**
     * Set by the open handler so onDismiss knows the message was handed on and must not be
     * refused.
     */
    private boolean open = false;
    private boolean incognito;
    /**
     * The WebView's create-window message taken from the tab in onCreate. It is null when the tab
     * is gone or holds none for this id.
     */
    private Message resultMsg;
    private LightningView lightningView;
    private CharSequence titleText;

    @Inject AdBlock mAdBlock;

    public static PopupBottomSheet newInstance(int tabId, String sourceUrl, String targetUrl, String userAgent, CharSequence titleText, String resultMsgId, boolean hideSettings) {
        PopupBottomSheet allowPopupBottomSheet = new PopupBottomSheet();
        Bundle args = new Bundle();
        args.putCharSequence(TITLE_TEXT, titleText);
        args.putInt(TAB_ID, tabId);
        args.putString(SOURCE_URL, sourceUrl);
        args.putString(TARGET_URL, targetUrl);
        args.putString(USER_AGENT, userAgent);
        args.putString(RESULT_MESSAGE_ID, resultMsgId);
        args.putBoolean(HIDE_SETTINGS, hideSettings);
        allowPopupBottomSheet.setArguments(args);
        return allowPopupBottomSheet;
    }

    /**
     * Applies the saved sheet height, in dp, as the view's bottom margin, capped at the screen
     * height minus 70 dp. With density 2 on a 1920 px screen the cap is 1920 - 140 = 1780 px, so
     * 500 dp gives 1000 px and 1000 dp is cut to 1780 px. A height of zero or below resets a
     * nonzero margin to 0.
     */
    private void setBottomMargin(View view) {
        try {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            if (AppUtils.getPreferences(getActivity()).getSheetHeight() > 0) {
                int marginPx = (int) AppUtils.dpToPx(AppUtils.getPreferences(getActivity()).getSheetHeight());
                int systemMetricsHeight = Resources.getSystem().getDisplayMetrics().heightPixels - (int) AppUtils.dpToPx(70);
                marginPx = Math.min(marginPx, systemMetricsHeight);
                // Layout params can be null on the first call from onCreateView, before the dialog
                // is shown, so only the margin is set. Later changes also re-measure the sheet and
                // expand it.
                if (params == null) {
                    params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, marginPx);
                    view.setLayoutParams(params);
                } else if (params.bottomMargin != marginPx) {
                    params.setMargins(0, 0, 0, marginPx);
                    view.setLayoutParams(params);
                    setPeekHeight(getDialog(), true);
                }
            } else if (params != null && params.bottomMargin != 0) {
                params.setMargins(0, 0, 0, 0);
                view.setLayoutParams(params);
                setPeekHeight(getDialog(), true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the peek height to the sheet's measured height so the collapsed state shows the whole
     * sheet, and topMost also expands it. Gesture insets are ignored so the peek height is not
     * raised for the system gesture area.
     */
    private void setPeekHeight(DialogInterface dialog, boolean topMost) {
        try {
            if (dialog instanceof BottomSheetDialog) {
                FrameLayout bottomSheet = ((BottomSheetDialog)dialog).findViewById(com.google.android.material.R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setGestureInsetBottomIgnored(true);
                    behavior.setPeekHeight(bottomSheet.getMeasuredHeight());
                    if (topMost) {
                        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BrowserApp.getAppComponent().inject(this);
        titleText = getArguments().getCharSequence(TITLE_TEXT);
        tabId = getArguments().getInt(TAB_ID);
        sourceUrl = getArguments().getString(SOURCE_URL);
        targetUrl = getArguments().getString(TARGET_URL);
        userAgent = getArguments().getString(USER_AGENT);
        resultMsgId = getArguments().getString(RESULT_MESSAGE_ID);
        hideSettings = getArguments().getBoolean(HIDE_SETTINGS);
        // The host activity is cast to UIController. Without a tab, the message falls back to null
        // and incognito to false.
        lightningView = ((UIController)getActivity()).getTabById(tabId);
        resultMsg = (lightningView != null ? lightningView.consumeOnCreateWindowMessage(resultMsgId) : null);
        incognito = (lightningView != null && lightningView.isIncognito());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The peek height is set once the dialog is shown, when the sheet has been measured,
        // without forcing the sheet open.
        dialog.setOnShowListener(dialog1 -> setPeekHeight(dialog1, false));
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558638, container, false);
        setBottomMargin(view);
        View headerView = view.findViewById(2131362766);
        TextView titleTextView = view.findViewById(R.id.title);
        TextView messageTextView = view.findViewById(com.amazon.aps.ads.R.id.message);
        ImageView closeImageView = view.findViewById(com.smaato.sdk.R.id.close);
        ImageView sheetPrefsView = view.findViewById(2131363820);
        CheckBox allowPopupAsTabCheckView = view.findViewById(2131362415);
        CheckBox allowPopupCheckView = view.findViewById(2131363560);
        Button actionButton = view.findViewById(2131362323);

        final Integer sheetBgColor = AppUtils.getPreferences(view.getContext()).getBackgroundColor();
        final Integer sheetTextColor = AppUtils.getPreferences(view.getContext()).getTextColor();

        if (sheetBgColor != null) {
            headerView.setBackgroundColor(sheetBgColor);
        } else {
            headerView.setBackgroundColor(ContextCompat.getColor(view.getContext(), ((UIController)getActivity()).isDarkTheme() ? 2131100734 : 2131100688));
        }
        if (sheetTextColor != null) {
            titleTextView.setTextColor(sheetTextColor);
            sheetPrefsView.setColorFilter(sheetTextColor);
            closeImageView.setColorFilter(sheetTextColor);
        }
        titleTextView.setText(titleText);
        String sourceDomain = (sourceUrl != null ? sourceUrl : "");
        int i = sourceDomain.indexOf('/', 8);
        if (i != -1) {
            sourceDomain = sourceDomain.substring(0, i);
        }
        if (AppUtils.getPreferences(view.getContext()).shouldShowTargetUrl()) {
            String targetDomain = AppUtils.valueOrDefault(targetUrl, "N/A");
            // When the maximum length is positive and shorter than the target, only that many
            // characters are kept and an ellipsis is added. A limit of 20 on a 35-character URL
            // shows 20 characters plus the ellipsis.
            if (AppUtils.getPreferences(view.getContext()).getUrlMaxLength() > 0 && AppUtils.getPreferences(view.getContext()).getUrlMaxLength() < targetDomain.length()) {
                messageTextView.setText(AppUtils.formatText(view.getContext(), 2131954329, sourceDomain, TextUtils.concat(targetDomain.substring(0, AppUtils.getPreferences(view.getContext()).getUrlMaxLength()), "…")));
            } else {
                messageTextView.setText(AppUtils.formatText(view.getContext(), 2131954329, sourceDomain, targetDomain));
            }
        } else {
            messageTextView.setText(AppUtils.formatText(view.getContext(), 2131954328, sourceDomain));
        }

        allowPopupCheckView.setChecked(AppUtils.getPreferences(view.getContext()).isPopupAllowed(sourceUrl, true));

        view.findViewById(2131362302).setOnClickListener (clickedView -> {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                    .title(2131953731)
                    .cancelable(false)
                    .inputType(InputType.TYPE_CLASS_NUMBER);
            // The dialog is prefilled with the current height when it is zero or more. On confirm,
            // text that is not a number is saved as -1, which setBottomMargin treats like 0.
            String input = AppUtils.getPreferences(getActivity()).getSheetHeight() >= 0 ? String.valueOf(AppUtils.getPreferences(getActivity()).getSheetHeight()) : null;
            builder.input("0", input, (materialDialog, charSequence) -> {
                // input changes need no handling
            })
            .negativeText(2131951665)
            .positiveText(2131951689)
            .onPositive((materialDialog, dialogAction) -> {
                AppUtils.getPreferences(getActivity()).setSheetHeight(AppUtils.toIntOrDefault(materialDialog.getInputEditText().getText(), -1), true);
                setBottomMargin(view);
            })
            .show();
        });

        // Hidden on request. Otherwise the icon opens the site settings screen for the source
        // URL's domain.
        if (hideSettings) {
            sheetPrefsView.setVisibility(View.GONE);
        } else {
            sheetPrefsView.setOnClickListener (clickedView -> {
                getActivity().startActivity(
                        new Intent(getActivity(), WebSiteSettingsActivity.class)
                        .putExtra("extra_domain", AppUtils.getDomainName(sourceUrl))
                        .putExtra("ext_highlight_keys", new int[] { 8 })
                );
            });
        }

        View.OnClickListener dismissClickListener = clickedView -> dismiss();

        // open is set before onCreateWindow so that, even if that call throws, onDismiss does not
        // also refuse the message. The tab is looked up again by id, and the sheet is dismissed
        // whatever the outcome.
        View.OnClickListener openClickListener = clickedView -> {
            open = true;
            UIController activity = (UIController)getActivity();
            try {
                activity.onCreateWindow(activity.getTabById(tabId), sourceUrl, resultMsg, allowPopupAsTabCheckView.isChecked(), allowPopupCheckView.isChecked());
            } catch (Throwable e) {
                e.printStackTrace();
                AppUtils.toast(getActivity(), e.getMessage());
            }
            dismissClickListener.onClick(closeImageView);
        };

        view.findViewById(2131362325).setOnClickListener(openClickListener);
        closeImageView.setOnClickListener(dismissClickListener);
        view.findViewById(2131362321).setOnClickListener(dismissClickListener);

        // Without a target URL there is nothing to download, so the action button is hidden.
        if (TextUtils.isEmpty(targetUrl)) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setOnClickListener (clickedView -> {
                // The download dialog's result callback runs the open handler, so whenever that
                // dialog reports a result the popup window is also opened and this sheet closed.
                DownloadDialogs.showDownloadDialog(getActivity(), incognito, targetUrl, sourceUrl, (String) null, userAgent, (String) null, (String) null, RequestType.other, false, (String) null, (String) null, result -> openClickListener.onClick(closeImageView), true, (lightningView != null ? lightningView.getDownloadListener() : null), mAdBlock, false, AppUtils.getPreferences(getActivity()).isUseProxy());
            });
        }

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Unless the popup was opened, the message is sent with a null WebView in its transport,
        // so the WebView sees the window request as not fulfilled.
        if (!open && resultMsg != null) {
            try {
                ((WebView.WebViewTransport)resultMsg.obj).setWebView(null);
                resultMsg.sendToTarget();
            } catch (Throwable e) {
                AppUtils.toast(getActivity(), e.getMessage());
            }
        }
        try {
            // Clears the tab's stored message for this id and drops the tab reference, whether or
            // not the message was used.
            if (lightningView != null) {
                lightningView.setOnCreateWindowMessage(resultMsgId, null);
                lightningView = null;
            }
        } catch (Throwable ignored) {}
    }

}
