/*
 * Wraps the ContentInfo.Builder constructor, starting a builder from clip data and an integer
 * source.
 */
package app.core;

import android.content.ClipData;
import android.view.ContentInfo;

public abstract class ContentInfoHelper {
    public static ContentInfo.Builder builder(ClipData clipData, int source) {
        return new ContentInfo.Builder(clipData, source);
    }
}
