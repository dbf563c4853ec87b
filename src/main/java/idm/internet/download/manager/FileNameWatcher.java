/*
 * Copies what the user types into nameEdit, trimmed, onto the record through setReferer. It then
 * sets setUseReferer to 1 when that text is non-empty and 0 otherwise. Changes made while
 * isSettingText() is true return early, so text filled in from code leaves the record untouched.
 */
package idm.internet.download.manager;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;

public class FileNameWatcher implements TextWatcher {

    public final Downloader downloader;
    public final MaterialEditText nameEdit;
    public final DownloadInfo info;

    public FileNameWatcher(Downloader downloader, MaterialEditText nameEdit, DownloadInfo info) {
        this.downloader = downloader;
        this.nameEdit = nameEdit;
        this.info = info;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


    @Override
    public void afterTextChanged(Editable editable) {

        if (nameEdit.isSettingText()) {
            return;
        }
        // Trimming before the store means "  clip.mp4 " is saved as "clip.mp4".
        String trimmed = editable.toString().trim();
        info.setReferer(trimmed);
        DownloadInfo downloadInfo = info;
        // This is set from info.getReferer() after the store, so input of only spaces trims to "" and
        // gives 0.
        downloadInfo.setUseReferer(!TextUtils.isEmpty(downloadInfo.getReferer()) ? 1 : 0);
    }
}
