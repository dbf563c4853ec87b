package idm.internet.download.manager;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Copies the trimmed text into info. It then sets useReferer to 1 when getReferer() is non-empty, else 0.
 */
public class DownloadNameWatcher implements TextWatcher {
    public final MainActivity fragment;
    public final MaterialEditText urlField;
    public final DownloadInfo info;

    public DownloadNameWatcher(MainActivity activity, MaterialEditText urlField, DownloadInfo info) {
        this.fragment = activity;
        this.urlField = urlField;
        this.info = info;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The check is on urlField, not the edited field. While it is true, info is left
        // unchanged.
        if (urlField.isSettingText()) {
            return;
        }
        info.setReferer(s.toString().trim());
        // This must stay after the write above, because useReferer is derived from getReferer() at that point.
        info.setUseReferer(!TextUtils.isEmpty(info.getReferer()) ? 1 : 0);
    }
}
