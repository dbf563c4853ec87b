/*
 * Extension-style helpers for HTTP header values. The content type is parsed from the content-type
 * header named by ReservedHeaders, the charset is derived from that type, and the length is parsed
 * from the content-length header. Each getter returns null when its header is absent.
 * setContentType writes the type's string form back into the headers.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.nio.charset.Charset;

public abstract class HttpBodyHeadersKt {
   public static final Charset getCharset(HttpMessage message) {
      // The checkNotNullParameter call throws if the receiver is null. The "<this>" name marks an
      // extension receiver.
      Intrinsics.checkNotNullParameter(message, "<this>");
      MediaType contentType = getContentType(message);
      Charset charset;
      // Without a content-type header there is no type to take a charset from, so the result is
      // null.
      if (contentType != null) {
         charset = MediaTypes.charset(contentType);
      } else {
         charset = null;
      }

      return charset;
   }

   /**
    * Reads the same header as the HttpMessage overload, but for any HeadersProvider.
    */
   public static final MediaType getContentType(HeadersProvider provider) {
      Intrinsics.checkNotNullParameter(provider, "<this>");
      String value = provider.getHeaders().get(ReservedHeaders.Names.contentType());
      MediaType contentType;
      if (value != null) {
         contentType = MediaType.Companion.parse(value);
      } else {
         contentType = null;
      }

      return contentType;
   }

   public static final MediaType getContentType(HttpMessage message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      String value = message.getHeaders().get(ReservedHeaders.Names.contentType());
      MediaType contentType;
      if (value != null) {
         contentType = MediaType.Companion.parse(value);
      } else {
         contentType = null;
      }

      return contentType;
   }

   public static final Long getContentLength(HttpMessage message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      String value = message.getHeaders().get(ReservedHeaders.Names.contentLength());
      Long length;
      if (value != null) {
         // A header that is present but not numeric makes Long.parseLong throw
         // NumberFormatException instead of returning null.
         length = Long.parseLong(value);
      } else {
         length = null;
      }

      return length;
   }

   public static final void setContentType(HeadersProvider provider, MediaType type) {
      Intrinsics.checkNotNullParameter(provider, "<this>");
      Intrinsics.checkNotNullParameter(type, "type");
      provider.getHeaders().set(ReservedHeaders.Names.contentType(), type.toString());
   }
}
