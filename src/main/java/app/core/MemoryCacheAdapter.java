/*
 * Implements StrongCache without holding anything itself. get returns null and trimMemory does
 * nothing. set hands the key, bitmap, extras and a size from BitmapUtils.byteSize to the wrapped
 * WeakCache.
 */
package app.core;

import android.graphics.Bitmap;

import coil.memory.MemoryCache;

import java.util.Map;

public final class MemoryCacheAdapter implements StrongCache
{
  public final WeakCache cache;
  
  public MemoryCacheAdapter(WeakCache paramMemoryCache)
  {
    this.cache = paramMemoryCache;
  }
  
  @Override
  public MemoryCache.Value get(MemoryCache.Key paramKey)
  {
    return null;
  }
  
  @Override
  public void trimMemory(int paramInt) {}
  
  @Override
  public void set(MemoryCache.Key paramKey, Bitmap paramBitmap, Map paramMap)
  {
    this.cache.set(paramKey, paramBitmap, paramMap, BitmapUtils.byteSize(paramBitmap));
  }
}
