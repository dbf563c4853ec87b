/*
 * Defines a key-based store of cached responses, each a CacheEntry holding body bytes, an ETag,
 * timing values and headers.
 */
package app.core;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public interface CacheStore {
   void initialize();

   CacheEntry get(String cacheKey);

   void put(String cacheKey, CacheEntry value);

   void setFlag(String cacheKey, boolean redirect);

   public static class CacheEntry {
      public byte[] data;
      public String etag;
      public long expiresAt;
      public long refreshAt;
      public long contentLength;
      public long serverDate;
      public List headers;
      public Map additionalHeaders = Collections.emptyMap();

      /**
       * The comparison is strict, so an entry is still fresh at its exact expiry: expiresAt 1000
       * with now 1000 gives false.
       */
      public boolean isExpired(long now) {
         return this.expiresAt < now;
      }

      public boolean isExpired() {
         return this.isExpired(System.currentTimeMillis());
      }

      /**
       * The same strict rule applies to refreshAt: refreshAt 500 with now 501 is stale, but with
       * now 500 it is not.
       */
      public boolean isStale(long now) {
         return this.refreshAt < now;
      }
   }
}
