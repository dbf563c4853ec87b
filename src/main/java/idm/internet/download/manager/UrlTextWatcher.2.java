package idm.internet.download.manager;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;

import core.AppUtils;

/**
 * Keeps the file name view in step with the edited text and marks the name as edited by the user.
 */
public class UrlTextWatcher implements TextWatcher {

    private final TextView view;
    private final DownloadInfo info;
    private final MainActivity mainActivity;

    public UrlTextWatcher(MainActivity mainActivity, TextView view, final MaterialEditText urlEditText, final DownloadInfo info) {
        this.mainActivity = mainActivity;
        this.view = view;
        this.text = urlEditText;
        this.info = info;
    }

    private final MaterialEditText text;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        DownloadUtils.updateFileNameView(mainActivity, view, s);
        // The name is flagged as edited only when text.ۦۗ۠() is false and the new text differs
        // from info.ۦۗۛ().
        if (!text.ۦۗ۠()) {
            if (!AppUtils.isSameName(s, info.ۦۗۛ())) {
                // AutoNameCheckListener and PathCheckListener reset this flag to false.
                MainActivity.getNameEdited(mainActivity).set(true);
            }
        }
    }
}
