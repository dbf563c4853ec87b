/*
 * Contract for choosing a banner's pixel size from context and ad request parameters.
 */
package app.core;

import android.graphics.Point;

import androidx.annotation.NonNull;

import io.bidmachine.ContextProvider;
import io.bidmachine.unified.UnifiedAdRequestParams;

public interface BannerSizeProvider {

    Point getSize(@NonNull ContextProvider context, @NonNull UnifiedAdRequestParams adRequestParams);

}
