/*
 * Android helpers for permission checks, drawable loading and finding the lifecycle behind a
 * context. createFromXml first confirms that the XML resource contains a start tag, then loads the
 * drawable through the theme-aware getDrawable. Both getDrawable overloads throw
 * IllegalStateException instead of returning null.
 */
package app.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ResourceUtils {

    public static final boolean hasPermission(Context context, String str) {
        // 0 is PackageManager.PERMISSION_GRANTED; any other result counts as not held.
        return ContextCompat.checkSelfPermission(context, str) == 0;
    }

    public static final Drawable createFromXml(Context context, Resources resources, int resId) throws XmlPullParserException, IOException {
        XmlResourceParser xml = resources.getXml(resId);
        try {
            int next = xml.next();
            // Skip ahead to the first START_TAG (2) or END_DOCUMENT (1)
            while (true) {
                if (next == 2) {
                    break;
                }
                if (next == 1) {
                    break;
                }
                next = xml.next();
            }
            // Reaching END_DOCUMENT without any start tag means the resource has no root element.
            if (next != 2) {
                throw new XmlPullParserException("No start tag found.");
            }
        } finally {
            // The parser is closed whether or not scanning throws; the drawable is loaded
            // separately afterwards by resource ID.
            xml.close();
        }
        // Uses the context's current theme so that themed attributes resolve.
        return getDrawable(resources, resId, context.getTheme());
    }

    public static final Drawable getDrawable(Resources resources, int i, Resources.Theme theme) {
        Drawable drawable = ResourcesCompat.getDrawable(resources, i, theme);
        if (drawable == null) {
            throw new IllegalStateException(("Invalid resource ID: " + i).toString());
        }
        return drawable;
    }

    public static final Drawable getDrawable(Context context, int i) {
        Drawable drawable = AppCompatResources.getDrawable(context, i);
        if (drawable == null) {
            throw new IllegalStateException(("Invalid resource ID: " + i).toString());
        }
        return drawable;
    }

    public static final Lifecycle findLifecycle(Context context) {
        // Unwraps ContextWrapper layers until one implements LifecycleOwner; a context that is
        // neither yields null.
        while (!(context instanceof LifecycleOwner)) {
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return ((LifecycleOwner) context).getLifecycle();
    }
}
