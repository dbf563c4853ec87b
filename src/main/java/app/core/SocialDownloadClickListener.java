/*
 * Dialog click listener that captures the multi-post download dialog, the social media request,
 * the activity, two checkboxes and two text fields when built. On click it passes all of them,
 * plus the clicked dialog and the sentiment it reports, to the static
 * MultiPostSocialMediaDownloadDialog.startDownloads, which does the work.
 */
package app.core;

import acr.browser.lightning.dialog.MultiPostSocialMediaDownloadDialog;

import android.app.Activity;

import carbon.widget.CheckBox;

import com.rengwuxian.materialedittext.MaterialEditText;

public final class SocialDownloadClickListener implements MaterialDialog.AppDialogListener {
    public final Activity activity;
    public final MultiPostSocialMediaDownloadDialog dialog;
    public final CheckBox firstCheckBox;
    public final MaterialEditText firstText;
    public final SocialMediaRequest request;
    public final CheckBox secondCheckBox;
    public final MaterialEditText secondText;

    public SocialDownloadClickListener(MultiPostSocialMediaDownloadDialog dialog, SocialMediaRequest request, Activity activity, CheckBox checkBox, CheckBox checkBox2, MaterialEditText materialEditText, MaterialEditText materialEditText2) {
        this.dialog = dialog;
        this.request = request;
        this.activity = activity;
        this.firstCheckBox = checkBox;
        this.secondCheckBox = checkBox2;
        this.firstText = materialEditText;
        this.secondText = materialEditText2;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, Sentiment sentiment) {
        // Arguments keep constructor order: the first checkbox, then the second, then the first
        // text field, then the second.
        MultiPostSocialMediaDownloadDialog.startDownloads(this.dialog, this.request, this.activity, this.firstCheckBox, this.secondCheckBox, this.firstText, this.secondText, materialDialog, sentiment);
    }
}
