/*
 * Turns absolute local file Uris into File objects and rejects resource Uris and all other Uris.
 * map casts its input to Uri and passes it to mapToFile, which checks canHandle first and returns
 * null when that check fails.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import android.net.Uri;

import java.io.File;

public final class LocalFileUriMapper implements Mapper {

  /**
   * True only for a non-resource Uri whose scheme is missing or is file, whose path starts with a
   * slash, and for which resolveResource returns non-null. A null path is treated as empty, so it
   * fails.
   */
  public final boolean canHandle(Uri uri) {
    if (!DrawableSizes.isResourceUri(uri)) {
      String scheme = uri.getScheme();
      if (scheme == null || Intrinsics.areEqual(scheme, "file")) {
        String path = uri.getPath();
        if ((path == null ? "" : path).startsWith("/")
                && DrawableSizes.resolveResource(uri) != null) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public Object map(Object obj, ImageOptions2 options) {
    Uri uri = (Uri) obj;
    return mapToFile(uri, options);
  }

  public File mapToFile(Uri uri, ImageOptions2 options) {

    if (!canHandle(uri)) {
      return null;
    }

    // With the scheme cleared, the Uri's string form is what File receives as its path.
    if (uri.getScheme() != null) {
      uri = uri.buildUpon().scheme(null).build();
    }

    String path = uri.toString();
    return new File(path);

  }
}
