/*
 * Resolves an integer resource id to an android.resource URI made of the app's package name and
 * the numeric id, or null if no resource entry exists for that id.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

/**
 * 解析资源id
 */
public final class ResourceUriResolver implements UriResolver {

   public final boolean resourceExists(int res, Context context) {
      try {
         String s = context.getResources().getResourceEntryName(res);
         // Missing ids throw Resources.NotFoundException, which is mapped to false.
         return !(s == null);
      } catch (Resources.NotFoundException e) {
         return false;
      }
   }

   public Uri resolveUri(int arg, ImageOptions2 options) {
      if (!resourceExists(arg, options.getContext())) {
         return null;
      } else {
         Uri res = Uri.parse("android.resource://" + options.getContext().getPackageName() + '/' + arg);
         Intrinsics.checkNotNullExpressionValue(res, "parse(this)");
         return res;
      }
   }

   @Override
   public Object resolve(Object value, ImageOptions2 options) {
      // value must be a Number; other types fail the cast.
      return this.resolveUri(((Number) value).intValue(), options);
   }
}
