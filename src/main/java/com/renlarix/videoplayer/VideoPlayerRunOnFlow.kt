/*
 * Flow operator that collects the source flow and passes each result on to a downstream collector
 * through the given scheduler.
 */
package com.renlarix.videoplayer

import com.renlarix.sdk.concurrency.Schedulers
import com.renlarix.sdk.concurrency.runOnScheduler
import com.renlarix.sdk.exception.Either
import com.renlarix.sdk.rx.Flow
import com.renlarix.sdk.rx.FlowCollector

import kotlin.jvm.internal.Lambda

class VideoPlayerRunOnFlow(
    val flow: Flow<String>,
    val scheduler: Schedulers
) : Lambda<Unit>(1), Function1<FlowCollector<in String>, Unit> {
    override fun invoke(thisFlow: FlowCollector<in String>): Unit = flow.collect(
        object : FlowCollector<String> {
            // Each upstream result is wrapped in VideoPlayerRunOnEmit and handed to
            // runOnScheduler, so the downstream emit is dispatched through that scheduler instead
            // of being called here directly.
            override fun emit(`value`: Either): Unit = scheduler.runOnScheduler(
                VideoPlayerRunOnEmit(
                    thisFlow,
                    `value`
                )
            )

        }
    )
}
