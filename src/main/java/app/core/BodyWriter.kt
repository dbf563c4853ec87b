/*
 * Writes a bytes, channel or empty source into an output stream, then closes it.
 */
package app.core

import java.io.OutputStream
import kotlin.coroutines.CoroutineContext
import kotlin.io.use

val kinds: List<ContentKind> = listOf(ContentKind.textKind(), ContentKind.binaryKind())

suspend fun writeBody(source: WriteSource, stream: OutputStream, context: CoroutineContext): Unit =
    stream.use {
        // Empty sources write nothing; use still closes the stream, even if writing throws.
        when (source) {
            is WriteSource.BytesSource -> it.write(source.bytes())
            is WriteSource.ChannelSource -> source.channel().copyTo(it)
            is WriteSource.EmptySource -> {}
        }
    }
