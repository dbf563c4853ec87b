/*
 * Resets the connect dialog whenever the user edits the URL field, so the new address can be
 * probed from scratch. A magnet scheme sets isMagnet and fills the record's torrent from the link.
 * Every edit clears progress, the sites list and the result widgets, and hides panel and the OK
 * and Cancel buttons. The login fields are refilled from AppUtils.parseCredential unless the
 * address is unchanged and both fields already hold text. Each stage has its own try block, so a
 * failure in one does not stop the later ones.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.FileNameView;

import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import core.AppUtils;
import app.core.Credential;
import app.core.MaterialDialog;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Torrent;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UrlInputWatcher implements TextWatcher {

    public final Downloader downloader;
    public final MaterialEditText urlEdit;
    public final DownloadInfo info;
    /**
     * Rewritten on every user edit. It is true only while the trimmed text parses with the magnet
     * scheme, so typing another address sets it back to false.
     */
    public final AtomicBoolean isMagnet;
    public final List sites;
    public final View panel;
    public final TextView sitesLabel;
    public final AppCompatButton okButton;
    public final AppCompatButton cancelButton;
    public final MaterialDialog dialog;
    public final TextView folderLabel;
    public final FileNameView fileNameView;
    public final MaterialEditText usernameEdit;
    public final MaterialEditText passwordEdit;
    public final CheckBox rememberBox;


    public UrlInputWatcher(Downloader downloader, MaterialEditText urlEdit, DownloadInfo info,
                           AtomicBoolean isMagnet, List sites, View panel, TextView sitesLabel,
                           AppCompatButton okButton, AppCompatButton cancelButton, MaterialDialog dialog,
                           TextView folderLabel, FileNameView fileNameView, MaterialEditText usernameEdit,
                           MaterialEditText passwordEdit, CheckBox rememberBox) {

        this.downloader = downloader;
        this.urlEdit = urlEdit;
        this.info = info;
        this.isMagnet = isMagnet;
        this.sites = sites;
        this.panel = panel;
        this.sitesLabel = sitesLabel;
        this.okButton = okButton;
        this.cancelButton = cancelButton;
        this.dialog = dialog;
        this.folderLabel = folderLabel;
        this.fileNameView = fileNameView;
        this.usernameEdit = usernameEdit;
        this.passwordEdit = passwordEdit;
        this.rememberBox = rememberBox;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


    @Override
    public void afterTextChanged(Editable editable) {

        // When urlEdit.isSettingText() is true the edit is ignored completely and no state is reset.
        if (urlEdit.isSettingText()) {
            return;
        }
        try {
            // If info.getUrl() returns null, equals throws and the clear is skipped silently.
            if (!info.getUrl().equals(editable.toString())) {
                info.setTorrent(null);
            }
        } catch (Throwable ignored) {
        }

        try {
            String trimmed = editable.toString().trim();
            // Uri.parse does not validate, so plain text without a scheme gives a null getScheme()
            // and isMagnet becomes false.
            Uri uri = Uri.parse(trimmed);
            isMagnet.set(uri != null && uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("magnet"));

            if (isMagnet.get()) {
                // A Torrent is created only when info.isTorrent() is false. It gets the default folder
                // before parseMagnet fills info.
                if (!info.isTorrent()) {
                    Torrent torrent = new Torrent();
                    info.setTorrent(torrent);
                    torrent.setSavePath(AppUtils.getPrefs(downloader.getApplicationContext()).getDefaultFolder());
                }
                // applyMagnet runs on every magnet edit, whether the torrent was just created or
                // kept from before.
                AppUtils.applyMagnet(trimmed, info);
            }
        } catch (Exception ignored) {
        }
        try {
            // These resets run on each user edit, magnet or not, and return the record to a
            // not-yet-connected state.
            info.setFileReady(false);
            info.setConnecting(false);
            info.setAudioUri("");
            info.resetProgress(true, false);
            // The list is cleared in place, so any other code holding the same List sees it empty
            // as well.
            sites.clear();
            info.setM3u8KeyReq(false);

            Downloader.setViewVisibility(panel, View.GONE);

            sitesLabel.setText(downloader.getString(R.string.sites) + ":");
            okButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            dialog.setTitleText(downloader.getString(R.string.connect)).setContent(downloader.getString(R.string.please_wait));
            folderLabel.setText(downloader.getString(R.string.save_in) + ":");
            fileNameView.setFileName("");

            boolean sameAddress = AppUtils.isSameUrl(AppUtils.normalizeUrl(editable.toString()), AppUtils.normalizeUrl(info.getUrl()));
            // The fields are rewritten when the address differs or either field is empty. With the
            // same address, username "u" and an empty password, they are rewritten; with both
            // filled, they are kept.
            if (!sameAddress || usernameEdit.getText().length() == 0 || passwordEdit.getText().length() == 0) {
                Credential credential = AppUtils.parseCredential(editable.toString());
                if (credential != null) {
                    usernameEdit.setTextProgrammatically(credential.getUsername());
                    passwordEdit.setTextProgrammatically(credential.getPassword());
                    rememberBox.setChecked(credential.getId() > 0);
                } else {
                    // When no credential is found, both fields are emptied and the box is
                    // unchecked, so the previous address's login is not carried over.
                    usernameEdit.setTextProgrammatically("");
                    passwordEdit.setTextProgrammatically("");
                    rememberBox.setChecked(false);
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
