/*
 * Preference store bound to an Android Context: the context is wrapped in ContextStorage for
 * PrefsStore, and getContext casts getStore() back to read it. The short constructor uses the USER
 * type.
 */
package app.core;

import android.content.Context;

public abstract class ContextualBase extends PrefsStore {
  public ContextualBase(Context context, String prefsName, int mode, PrefsData.Type type) {
    super(new ContextStorage(context, prefsName, type), mode);
  }

  public Context getContext() {
    return ((ContextStorage)getStore()).getContext();
  }

  public ContextualBase(Context context, String prefsName, int mode) {
    this(context, prefsName, mode, PrefsData.Type.USER);
  }
}
