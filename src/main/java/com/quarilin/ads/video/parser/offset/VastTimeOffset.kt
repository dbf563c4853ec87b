/*
 * Stores a float offset with an optional unit and makes it Parcelable. writeToParcel writes the
 * unit's ordinal (or -1) and then the float. The Parcel constructor, which CREATOR calls, reads
 * them back in that same order.
 */
package com.quarilin.ads.video.parser.offset

import android.os.Parcel
import android.os.Parcelable

open class VastTimeOffset(
    val unit: OffsetUnit?,
    val offset: Float
) : Parcelable {

    // Ordinals are written to the parcel, so the order must stay fixed.
    enum class OffsetUnit {
        MILLISECONDS,
        PERCENTS,
        POSITION
    }

    // A stored index of -1 stands for a missing unit.
    constructor(parcel: Parcel) : this(
        parcel.readInt().let { index ->
            if (index == -1) {
                null
            } else OffsetUnit.values()[index]
        },
        parcel.readFloat()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // An int is written even when unit is null, so the float is always read right after
        // exactly one int.
        unit?.ordinal?.let { dest.writeInt(it) } ?: dest.writeInt(-1)
        dest.writeFloat(offset)
    }

    /**
     * The parcel holds only an int and a float, with no file descriptors, so there are no special
     * content flags.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VastTimeOffset> = object : Parcelable.Creator<VastTimeOffset> {
            override fun createFromParcel(source: Parcel): VastTimeOffset = VastTimeOffset(source)

            override fun newArray(size: Int): Array<VastTimeOffset?> = arrayOfNulls(size)
        }
    }
}
