package app.core

suspend fun ByteChannel.writeAll(bs: ByteArray) =
    writeFully(bs, 0, bs.size)

/**
 * Source is released after copyTo returns or throws.
 */
suspend fun ByteChannel.copyFrom(source: ByteSource, limit: Long = Long.MAX_VALUE): Long =
    try {
        ChannelCopier.copyTo(this, source, limit)
    } finally {
        SourceReleaser.release(source)
    }

fun ByteChannel.cancelQuietly() =
    cancel(null)
