package app.core

suspend fun ByteChannel.writeAll(bs: ByteArray) =
    writeFully(bs, 0, bs.size)

/**
 * Source is released only after copyTo returns; a thrown exception skips release.
 */
suspend fun ByteChannel.copyFrom(source: ByteSource, limit: Long = Long.MAX_VALUE): Long =
    ChannelCopier.copyTo(this, source, limit).also {
        SourceReleaser.release(source)
    }

fun ByteChannel.cancelQuietly() =
    cancel(null)
