/*
 * Wraps one native-ad image URL as a Moshi-serializable value read from the JSON field imageUrl,
 * with a static factory for Java callers.
 */
package com.criteo.publisher.advancednative

import androidx.annotation.Keep
import com.criteo.publisher.annotation.Internal
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.net.URL

@Keep
@JsonClass(generateAdapter = true)
data class CriteoMedia(
    @Json(name = "imageUrl")
    @Internal("AdMob Adapter")
    val imageUrl: URL
) {
    companion object {
        @JvmStatic
        fun create(url: URL) = CriteoMedia(url)
    }
}
