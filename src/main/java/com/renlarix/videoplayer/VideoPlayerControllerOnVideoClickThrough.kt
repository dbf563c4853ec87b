/*
 * Singleton no-argument callback; invoking it has no effect.
 */
package com.renlarix.videoplayer

import kotlin.jvm.internal.Lambda

internal object VideoPlayerControllerOnVideoClickThrough : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
    }
}
