/*
 * Returns a new ContentInfo.Builder seeded from an existing ContentInfo.
 */
package app.core;

import android.view.ContentInfo;

public abstract class ContentInfoHelper2 {

    public static ContentInfo.Builder toBuilder(ContentInfo contentInfo) {
        return new ContentInfo.Builder(contentInfo);
    }

}
