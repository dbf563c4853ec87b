/*
 * Filters a TorrentFileAdapter by an edit field's trimmed text after each change; only
 * afterTextChanged acts.
 */
package idm.internet.download.manager;

import android.text.Editable;
import android.text.TextWatcher;

import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.TorrentFileAdapter;

public class TrimmingTextWatcher implements TextWatcher {

    private final MaterialEditText editText;
    private final TorrentFileAdapter adapter;

    public TrimmingTextWatcher(MaterialEditText text, TorrentFileAdapter adapter) {
        this.editText = text;
        this.adapter = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // While editText.isSettingText() is true, edits are ignored and the filter stays as it was.
        if (editText.isSettingText()) { return; }
        // Trimming keeps outer spaces from affecting the filter, so "  movie " filters by "movie".
        adapter.filter(s.toString().trim());
    }
}
