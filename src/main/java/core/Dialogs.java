package core;

import android.content.Context;

/**
 * Shared types of the dialogs.
 */
public final class Dialogs {

    private Dialogs() {
    }

    /** Something a dialog row shows as text, resolved against a context. */
    public interface TextSource {
        CharSequence getText(Context context);
    }
}
