/*
 * Single-method contract turning an action name and Bundle extras into a string.
 */
package app.core;

import android.os.Bundle;

public interface BundlePreparer {
    String prepare(String action, Bundle extras);
}
