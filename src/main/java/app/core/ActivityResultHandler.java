package app.core;

import android.content.Intent;

/**
 * Receives the activity results of the screen it is set on; answering true marks the result as
 * handled.
 */
public interface ActivityResultHandler {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
