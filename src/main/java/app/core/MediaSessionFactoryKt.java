/*
 * Creates an Android MediaSession from a context, a tag string and an extras bundle.
 */
package app.core;

import android.content.Context;
import android.media.session.MediaSession;
import android.os.Bundle;

public abstract class MediaSessionFactoryKt {
    public static MediaSession create(Context context, String str, Bundle bundle) {
        return new MediaSession(context, str, bundle);
    }
}
