/*
 * Returns the Pages held by a HttpClientConfig, rejecting a null config first.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public abstract class ActionExtensionsKt {
   public static final Pages getPages(HttpClientConfig config) {
      Intrinsics.checkNotNullParameter(config, "<this>");
      Pages pages = config.getPages();
      return pages;
   }
}
