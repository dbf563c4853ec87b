/*
 * Splits a file name across two MaterialEditText children, one for the base name and one for the
 * extension, and joins them back into one name. addView picks up the two inputs by id as they are
 * added and attaches a text watcher to each. Both watchers recolor the extension underline when a
 * name is present but the extension is empty, then pass the joined name to the registered
 * listener. setFileName breaks an incoming name apart at its last dot, and the getters strip dots
 * at the seam so the join does not double them. setEnabled, setFileName and setFileNameRaw call
 * both inputs directly, so they rely on both children having been added first.
 */
package acr.browser.lightning.view;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import static app.core.AppUtils.firstNonEmpty;
import static app.core.AppUtils.getText;
import static app.core.AppUtils.getTextColor;
import static app.core.AppUtils.looksLikeExtension;
import static app.core.AppUtils.isKnownExtension;
import static app.core.AppUtils.stripLeading;
import static app.core.AppUtils.stripTrailing;

import com.rengwuxian.materialedittext.MaterialEditText;

import io.presage.R;

public class FileNameView extends LinearLayout {
    /**
     * Receives the joined name, built by getFileNameWithExtension(), after each edit to either
     * input.
     */
    public interface OnFileNameChangeListener {
        void afterFileNameChangeChanged(String newName);
    }

    /**
     * Both are assigned only in addView when children with the matching ids arrive, and stay null
     * until then; the watchers check for that.
     */
    private MaterialEditText nameView, extensionView;
    /**
     * The extension input's underline color as it was when added, restored whenever the
     * empty-extension highlight is cleared.
     */
    @ColorInt private int extensionUnderlineColor;
    private OnFileNameChangeListener listener;
    private final TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The name is trimmed here but the extension text is not. For example, name "report"
            // with an empty extension gets the alternate color, and typing "pdf" into the
            // extension restores the saved color.
            if (extensionView != null) {
                extensionView.setUnderlineColor(!TextUtils.isEmpty(s.toString().trim()) && TextUtils.isEmpty(getText(extensionView)) ?
                        ContextCompat.getColor(getContext(), 2131099896) :
                        extensionUnderlineColor);
            }
            if (listener != null) {
                listener.afterFileNameChangeChanged(getFileNameWithExtension());
            }
        }
    }, extensionTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (extensionView != null) {
                // Same rule seen from the extension side, except the extension is trimmed here and
                // the name is not, so an extension of only spaces still counts as empty.
                extensionView.setUnderlineColor(nameView != null && !TextUtils.isEmpty(getText(nameView)) && TextUtils.isEmpty(s.toString().trim()) ?
                        ContextCompat.getColor(getContext(), 2131099896) :
                        extensionUnderlineColor);
            }
            if (listener != null) {
                listener.afterFileNameChangeChanged(getFileNameWithExtension());
            }
        }
    };

    public FileNameView(Context context) {
        super(context);
    }

    public FileNameView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FileNameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FileNameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Hooks the two inputs whether they come from inflation or from code; children of other types
     * or ids pass straight through. The underline color is read before the watcher is attached, so
     * it is the unmodified original.
     */
    @Override
    public void addView(@NonNull View child, int index, @NonNull ViewGroup.LayoutParams params) {
        if (child instanceof MaterialEditText) {
            if (child.getId() == R.id.fileNameInput) {
                nameView = ((MaterialEditText) child);
                nameView.addTextChangedListener(nameTextWatcher);
            }
            else if (child.getId() == R.id.fileExtensionInput) {
                extensionView = ((MaterialEditText) child);
                extensionUnderlineColor = extensionView.getUnderlineColor();
                extensionView.setTextColor(getTextColor(child.getContext()));
                extensionView.addTextChangedListener(extensionTextWatcher);
            }
        }
        super.addView(child, index, params);
    }

    public MaterialEditText getExtensionView() {
        return extensionView;
    }

    /**
     * stripLeading removes "." from the front, so the extension comes back without its separator;
     * case is kept here, unlike in the joining methods, which lowercase it.
     */
    public String getFileExtension() {
        return stripLeading(getText(extensionView), ".");
    }

    public String getFileName() {
        return stripTrailing(getText(nameView), ".");
    }

    /**
     * oldName is split at its last dot to give fallback parts, e.g. "photo.JPG" splits at index 5
     * into "photo" and "JPG". Only the typed extension is lowercased; a fallback extension keeps
     * its case. With no dot, the whole oldName is the fallback name and the fallback extension is
     * empty.
     */
    public String getFileNameWithExtension(@NonNull String oldName) {
        int index = oldName.lastIndexOf('.');
        String name = index == -1 ? oldName : oldName.substring(0, index);
        String ext = index == -1 ? "" : oldName.substring(index + 1);
        ext= stripLeading(firstNonEmpty(getText(extensionView).toLowerCase(), ext), ".");
        name = stripTrailing(firstNonEmpty(getText(nameView), name), ".");
        // The dot is inserted only when an extension remains, so a name without an extension comes
        // back with no trailing dot.
        return ext.length() > 0 ? TextUtils.concat(name, ".", ext).toString() : name;
    }

    /**
     * Same join as the overload but with no fallback, so an empty input yields an empty part.
     */
    public String getFileNameWithExtension() {
        String ext = stripLeading(getText(extensionView).toLowerCase(), ".");
        String name = stripTrailing(getText(nameView), ".");
        return ext.length() > 0 ? TextUtils.concat(name, ".", ext).toString() : name;
    }

    public MaterialEditText getNameView() {
        return nameView;
    }

    public boolean requestFocusName() {
        return nameView.requestFocus();
    }

    /**
     * Disabling a LinearLayout does not disable its children, so both inputs are switched
     * explicitly.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        nameView.setEnabled(enabled);
        extensionView.setEnabled(enabled);
    }

    /**
     * Errors are shown on the name input only.
     */
    public void setError(CharSequence error) {
        nameView.setError(error);
    }

    /**
     * The text after the last dot becomes the extension only if isKnownExtension or
     * looksLikeExtension accepts it; otherwise the whole trimmed name goes to the name input and
     * the extension is cleared. For example, "Report.PDF" offers the candidate "pdf" (trimmed and
     * lowercased) from index 6. The cursor is moved to the end of each input that was filled.
     */
    public void setFileName(String oldName) {
        // Null or empty clears both inputs, which fires both watchers.
        if (TextUtils.isEmpty(oldName)) {
            nameView.setText("");
            extensionView.setText("");
        }
        else {
            int index = oldName.lastIndexOf('.');
            if (index != -1) {
                String ext = oldName.substring(index + 1).trim().toLowerCase();
                if (isKnownExtension(ext) || looksLikeExtension(ext)) {
                    nameView.setText(oldName.substring(0, index).trim());
                    extensionView.setText(ext);
                    nameView.setSelection(nameView.length());
                    extensionView.setSelection(extensionView.length());
                }
                else {
                    nameView.setText(oldName.trim());
                    extensionView.setText("");
                    nameView.setSelection(nameView.length());
                }
            }
            else {
                nameView.setText(oldName.trim());
                extensionView.setText("");
                nameView.setSelection(nameView.length());
            }
        }
    }

    /**
     * Sets both inputs verbatim, without splitting, trimming or lowercasing; each setText fires
     * that input's watcher and the listener.
     */
    public void setFileNameRaw(String fileName, String fileExtension) {
        nameView.setText(fileName);
        extensionView.setText(fileExtension);
    }

    public void setListener(OnFileNameChangeListener listener) {
        this.listener = listener;
    }
}
