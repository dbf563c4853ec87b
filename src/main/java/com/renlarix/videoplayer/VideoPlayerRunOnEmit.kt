/*
 * Task that, when invoked, hands the captured Either to the collector's emit; VideoPlayerRunOnFlow
 * schedules it.
 */
package com.renlarix.videoplayer

import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.rx.FlowCollector

import kotlin.jvm.internal.Lambda

class VideoPlayerRunOnEmit(
    val collector: FlowCollector<in String>,
    val `value`: Either
) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke(): Unit = `value`.let(collector::emit)
}
