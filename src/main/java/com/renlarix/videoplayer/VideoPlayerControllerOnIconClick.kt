/*
 * Shared no-argument callback whose invoke does nothing.
 */
package com.renlarix.videoplayer

import kotlin.jvm.internal.Lambda

internal object VideoPlayerControllerOnIconClick : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
    }

}
