/*
 * Resets the add-download dialog whenever the address text changes. afterTextChanged drops the
 * torrent tied to a different address, detects magnet links and attaches a Torrent to them. It
 * then clears progress, file details, buttons and labels for the new address. Finally it refills
 * the two credential fields from the address when the address differs or a field is empty. Each
 * stage sits in its own try, so a failure in one stage does not stop the next, and the caller
 * learns through the shared isMagnet flag whether the text is a magnet link.
 */
package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.view.FileNameView;

import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Torrent;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.MaterialDialog;
import core.AppUtils;
import app.core.Credential;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MagnetTextWatcher implements TextWatcher {
    /**
     * A holder passed in by the caller and rewritten on every edit with whether the current text
     * is a magnet link.
     */
    public final AtomicBoolean isMagnet;
    public final CheckBox checkBox;
    public final AppCompatButton button1;
    public final AppCompatButton button;
    public final TextView folderLabel;
    public final MainActivity activity;
    public final View detailsView;
    /**
     * Passed as the second argument to resetProgress on every edit.
     */
    public final boolean resetFlag;
    public final DownloadInfo info;
    public final List items;
    public final TextView nameLabel;
    public final FileNameView fileNameView;
    /**
     * Receives the username parsed from the address, or empty text when there is none.
     */
    public final MaterialEditText nameField;
    public final MaterialEditText urlField;
    public final MaterialDialog dialog;
    /**
     * Receives the password parsed from the address, or empty text when there is none.
     */
    public final MaterialEditText folderField;

    public MagnetTextWatcher(MainActivity activity, MaterialEditText urlField, DownloadInfo info, AtomicBoolean isMagnet, boolean resetFlag, List items, View detailsView, TextView nameLabel, AppCompatButton button, AppCompatButton button1, MaterialDialog dialog, TextView folderLabel, FileNameView fileNameView, MaterialEditText nameField, MaterialEditText folderField, CheckBox checkBox) {
        this.activity = activity;
        this.urlField = urlField;
        this.info = info;
        this.isMagnet = isMagnet;
        this.resetFlag = resetFlag;
        this.items = items;
        this.detailsView = detailsView;
        this.nameLabel = nameLabel;
        this.button = button;
        this.button1 = button1;
        this.dialog = dialog;
        this.folderLabel = folderLabel;
        this.fileNameView = fileNameView;
        this.nameField = nameField;
        this.folderField = folderField;
        this.checkBox = checkBox;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // While urlField.isSettingText() is true, nothing below runs and the download state is left as it
        // is.
        if (urlField.isSettingText()) {
            return;
        }
        try {
            // The value set by info.setTorrent() is cleared only when the text differs from info.getUrl(). A
            // throw here is swallowed so the later steps still run.
            if (!info.getUrl().equals(s.toString()))
                info.setTorrent(null);
        } catch (Throwable e) {

        }
        try {
            String url = s.toString().trim();
            Uri uri = Uri.parse(url);
            // The scheme check ignores case, so "MAGNET:" counts. Text with no scheme gives a null
            // scheme, and the flag is set to false.
            isMagnet.set(uri != null && uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("magnet"));
            if (isMagnet.get()) {
                // A new Torrent saving to the torrent folder is created only when info.isTorrent() is
                // false. Otherwise the existing one is reused.
                if (!info.isTorrent()) {
                    Torrent torrent = new Torrent();
                    info.setTorrent(torrent);
                    torrent.setSavePath(AppUtils.getSettings(activity.getApplicationContext()).getTorrentDir());
                }
                // This runs for both a new torrent and a reused one, so the magnet details are
                // applied on every edit of a magnet address.
                AppUtils.applyMagnet(url, info);
            }
        } catch (Exception e) {
        }
        try {
            // Reset the download's state for the new address
            info.setFileReady(false);
            info.setConnecting(false);
            info.setAudioUri("");
            info.resetProgress(true, resetFlag);

            // The caller's list is cleared in place, so anyone holding the same list sees it
            // empty.
            items.clear();

            info.setM3u8KeyReq(false);

            MyAppCompatActivity.setVisibility(detailsView, View.GONE);

            // The size and name labels return to their default captions, and the file name is
            // blanked below.
            nameLabel.setText(activity.getString(R.string.size2) + ":");

            button.setVisibility(View.GONE);
            button1.setVisibility(View.GONE);

            // The title and the prompt revert to the plain add-download text.
            dialog.setTitleText(activity.getString(R.string.add_download)).setContent(activity.getString(R.string.download_files_prompt));

            folderLabel.setText(activity.getString(R.string.name) + ":");
            fileNameView.setFileName("");

            String s1 = AppUtils.normalize(s.toString());
            String s2 = AppUtils.normalize(info.getUrl());
            // Credentials are refilled when AppUtils.isSameUrl finds the normalized new and old
            // addresses different, or when either field is empty. Otherwise the values the user
            // typed are kept.
            if (!AppUtils.isSameUrl(s1, s2) || nameField.getText().length() == 0 || folderField.getText().length() == 0) {
                Credential credential = AppUtils.parseCredential(s.toString());
                if (credential != null) {
                    nameField.setTextProgrammatically(credential.getUsername());
                    folderField.setTextProgrammatically(credential.getPassword());
                    // The box is ticked only when the parsed credential has a positive id.
                    checkBox.setChecked(credential.getId() > 0);
                } else {
                    // When the address holds no credential, both fields and the box are cleared.
                    nameField.setTextProgrammatically("");
                    folderField.setTextProgrammatically("");
                    checkBox.setChecked(false);
                }
            }
        } catch (Throwable e) {

        }
    }
}
