/*
 * Holds an immutable bundle of image request options: context, bitmap config, color space, target
 * size, scale mode, three flags, a cache key, transformations, memory policy, headers and three
 * cache policies. Changes are made by copying: the instance copy builds a new object from explicit
 * arguments, and the static copy picks each value from either the source or the arguments by a bit
 * mask. equals and hashCode visit the fields in constructor order, so the two stay aligned when
 * fields are added.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.os.Build;

public final class ImageOptions2 {

	public final Context context;
	public final Bitmap.Config config;
	/**
	 * May be null: hashCode substitutes 0 for it, and equals only compares it on API 26 and later.
	 */
	public final ColorSpace colorSpace;
	public final ImageSize imageSize;
	public final ScaleMode scaleMode;
	public final boolean flag1;
	public final boolean flag2;
	public final boolean flag3;
	/**
	 * May be null; hashCode uses 0 in that case.
	 */
	public final String cacheKey;
	public final Transformations transformations;
	public final MemoryPolicy memoryPolicy;
	public final Headers headers;
	public final CachePolicy memoryCachePolicy;
	public final CachePolicy diskCachePolicy;
	public final CachePolicy networkCachePolicy;
	
	public ImageOptions2(final Context context, final Bitmap.Config config, ColorSpace colorSpace,
				  final ImageSize imageSize, final ScaleMode scaleMode, final boolean flag1,
				  final boolean flag2, final boolean flag3, final String cacheKey, final Transformations transformations,
				  final MemoryPolicy memoryPolicy, final Headers headers, final CachePolicy memoryCachePolicy,
				  final CachePolicy diskCachePolicy, final CachePolicy networkCachePolicy) {

		this.context = context;
		this.config = config;
		this.colorSpace = colorSpace;
		this.imageSize = imageSize;
		this.scaleMode = scaleMode;
		this.flag1 = flag1;
		this.flag2 = flag2;
		this.flag3 = flag3;
		this.cacheKey = cacheKey;
		this.transformations = transformations;
		this.memoryPolicy = memoryPolicy;
		this.headers = headers;
		this.memoryCachePolicy = memoryCachePolicy;
		this.diskCachePolicy = diskCachePolicy;
		this.networkCachePolicy = networkCachePolicy;

	}

	// Each bit set in mask keeps the value of source instead of the given argument.
	public static ImageOptions2 copy(ImageOptions2 source, Context context, Bitmap.Config config, ColorSpace colorSpace, ImageSize imageSize,
									 ScaleMode scaleMode, boolean flag1, boolean flag2, boolean flag3, String cacheKey,
									 Transformations transformations, MemoryPolicy memoryPolicy, Headers headers, CachePolicy memoryCachePolicy,
									 CachePolicy diskCachePolicy, CachePolicy networkCachePolicy, int mask, Object unused) {
		// Bits follow the constructor's parameter order, from 1 for context up to 16384 for
		// networkCachePolicy. For example, mask 257 (1 + 256) keeps the source's context and
		// cacheKey and takes every other value from the arguments. The final Object parameter is
		// not read.
		return source.copy((mask & 1) != 0 ? source.context : context, (mask & 2) != 0 ? source.config : config, (mask & 4) != 0 ? source.colorSpace : colorSpace, (mask & 8) != 0 ? source.imageSize : imageSize, (mask & 16) != 0 ? source.scaleMode : scaleMode, (mask & 32) != 0 ? source.flag1 : flag1, (mask & 64) != 0 ? source.flag2 : flag2, (mask & 128) != 0 ? source.flag3 : flag3, (mask & 256) != 0 ? source.cacheKey : cacheKey, (mask & 512) != 0 ? source.transformations : transformations, (mask & 1024) != 0 ? source.memoryPolicy : memoryPolicy, (mask & 2048) != 0 ? source.headers : headers, (mask & 4096) != 0 ? source.memoryCachePolicy : memoryCachePolicy, (mask & 8192) != 0 ? source.diskCachePolicy : diskCachePolicy, (mask & 16384) != 0 ? source.networkCachePolicy : networkCachePolicy);
	}

	@Override
	public boolean equals(final Object other) {
		// Identity shortcut; the remaining checks return false at the first field that differs.
		if (this == other) {
			return true;
		} else if (!(other instanceof ImageOptions2)) {
			return false;
		} else {
			final ImageOptions2 that = (ImageOptions2)other;
			// Intrinsics.areEqual is a null-tolerant equals, while enum-like fields such as config
			// are compared by reference.
			if (!Intrinsics.areEqual(this.context, that.context)) {
				return false;
			} else if (this.config != that.config) {
				return false;
			} else {
				// The color space is only compared from API 26 on.
				colorSpaceCheck: {
					if (Build.VERSION.SDK_INT >= 26) {
						if (Intrinsics.areEqual(this.colorSpace, that.colorSpace)) {
							break colorSpaceCheck;
						}
					} else {
						break colorSpaceCheck;
					}

					return false;
				}

				if (!Intrinsics.areEqual(this.imageSize, that.imageSize)) {
					return false;
				} else if (this.scaleMode != that.scaleMode) {
					return false;
				} else if (this.flag1 != that.flag1) {
					return false;
				} else if (this.flag2 != that.flag2) {
					return false;
				} else if (this.flag3 != that.flag3) {
					return false;
				} else if (!Intrinsics.areEqual(this.cacheKey, that.cacheKey)) {
					return false;
				} else if (!Intrinsics.areEqual(this.transformations, that.transformations)) {
					return false;
				} else if (!Intrinsics.areEqual(this.memoryPolicy, that.memoryPolicy)) {
					return false;
				} else if (!Intrinsics.areEqual(this.headers, that.headers)) {
					return false;
				} else if (this.memoryCachePolicy != that.memoryCachePolicy) {
					return false;
				} else if (this.diskCachePolicy != that.diskCachePolicy) {
					return false;
				} else {
					return this.networkCachePolicy == that.networkCachePolicy;
				}
			}
		}
	}

	@Override
	public int hashCode() {
		// Combines the field hashes with the usual multiplier of 31, in equals' field order.
		// context and config are dereferenced directly, so a null in either throws
		// NullPointerException here.
		int result = (this.context.hashCode() * 31 + this.config.hashCode()) * 31;
		ColorSpace colorSpace = this.colorSpace;
		// Zero stands in for a null color space and a null cacheKey.
		int nullHash = 0;
		int partHash;
		if (colorSpace != null) {
			partHash = colorSpace.hashCode();
		} else {
			partHash = 0;
		}

		// Boolean.hashCode yields 1231 for true and 1237 for false, so flipping a flag changes the
		// sum by 6 before the next multiply.
		result = ((((((result + partHash) * 31 + this.imageSize.hashCode()) * 31 + this.scaleMode.hashCode()) * 31 + Boolean.hashCode(this.flag1)) * 31 + Boolean.hashCode(this.flag2)) * 31 + Boolean.hashCode(this.flag3)) * 31;
		String cacheKey = this.cacheKey;
		partHash = nullHash;
		if (cacheKey != null) {
			partHash = cacheKey.hashCode();
		}

		// imageSize, scaleMode, transformations, memoryPolicy, headers and all three policies are
		// dereferenced without null checks.
		return ((((((result + partHash) * 31 + this.transformations.hashCode()) * 31 + this.memoryPolicy.hashCode()) * 31 + this.headers.hashCode()) * 31 + this.memoryCachePolicy.hashCode()) * 31 + this.diskCachePolicy.hashCode()) * 31 + this.networkCachePolicy.hashCode();
	}

	public final ScaleMode getScaleMode() {
		return this.scaleMode;
	}

	public final ImageSize getImageSize() {
		return this.imageSize;
	}

	public final CachePolicy getNetworkCachePolicy() {
		return this.networkCachePolicy;
	}

	public final boolean isFlag3() {
		return this.flag3;
	}

	public final MemoryPolicy getMemoryPolicy() {
		return this.memoryPolicy;
	}

	public final ColorSpace getColorSpace() {
		return this.colorSpace;
	}

	public final Bitmap.Config getConfig() {
		return this.config;
	}

	public final boolean isFlag2() {
		return this.flag2;
	}

	public final CachePolicy getDiskCachePolicy() {
		return this.diskCachePolicy;
	}

	public final Transformations getTransformations() {
		return this.transformations;
	}

	public final Context getContext() {
		return this.context;
	}

	public final String getCacheKey() {
		return this.cacheKey;
	}

	/**
	 * Builds a new instance purely from the arguments and never consults this object's values; the
	 * static copy is what fills unset values from a source.
	 */
	public final ImageOptions2 copy(final Context context, final Bitmap.Config config,
										   final ColorSpace colorSpace, final ImageSize imageSize, final ScaleMode scaleMode,
										   final boolean flag1, final boolean flag2, final boolean flag3, final String cacheKey,
										   final Transformations transformations, final MemoryPolicy memoryPolicy,
										   final Headers headers, final CachePolicy memoryCachePolicy, final CachePolicy diskCachePolicy,
										   final CachePolicy networkCachePolicy) {

		return new ImageOptions2(context, config, colorSpace, imageSize, scaleMode, flag1,
				flag2, flag3, cacheKey, transformations, memoryPolicy, headers,
				memoryCachePolicy, diskCachePolicy, networkCachePolicy);
	}

	public final boolean isFlag1() {
		return this.flag1;
	}
}
