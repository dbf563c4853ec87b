/*
 * kotlinx.serialization array serializer for unsigned long arrays, whose values live in a raw
 * long[] inside ULongArray. The Object overrides unwrap that storage and delegate to typed
 * overloads. Each element is written or read as a plain long through the element descriptor;
 * decoding appends to a ULongArrayBuilder from toBuilder, and encoding writes only the first count
 * elements it is given.
 */
package app.core;

import kotlinx.serialization.internal.ULongArrayBuilder;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ULongArray;
import kotlin.ULong;
import kotlinx.serialization.KSerializer;

public final class LongArraySerializer extends PrimitiveArraySerializer implements KSerializer {

    public static final LongArraySerializer INSTANCE = new LongArraySerializer();

    public LongArraySerializer() {
        // The element serializer comes from the ULong companion through
        // BuiltinSerializers.nullable.
        super(BuiltinSerializers.nullable(ULong.Companion));
    }

    @Override
    public Object empty() {
        // The empty value is a zero-length ULongArray, boxed because the base class works on
        // Object.
        return ULongArray.box(emptyArray());
    }

    @Override
    public Object toBuilder(Object obj) {
        return toBuilder(((ULongArray) obj).getStorage());
    }

    @Override
    public int collectionSize(Object obj) {
        return collectionSize(((ULongArray) obj).getStorage());
    }

    @Override
    public void readElement(Decoder2 decoder2, int i, Object obj, boolean z) {
        readElement(decoder2, i, (ULongArrayBuilder) obj, z);
    }

    public long[] emptyArray() {
        return ULongArray.constructorImpl(0);
    }

    public void readElement(Decoder2 decoder2, int i, ULongArrayBuilder uLongArrayBuilder, boolean z) {
        Intrinsics.checkNotNullParameter(decoder2, "decoder");
        Intrinsics.checkNotNullParameter(uLongArrayBuilder, "builder");
        // Element i is read as a signed long and kept bit for bit, so a stored -1 becomes the
        // ULong maximum 18446744073709551615.
        uLongArrayBuilder.append(ULong.constructorImpl(decoder2.decodeElement(getDescriptor(), i).decodeLong()));
    }

    public int collectionSize(long[] jArr) {
        Intrinsics.checkNotNullParameter(jArr, "$this$collectionSize");
        return ULongArray.getSize(jArr);
    }

    public ULongArrayBuilder toBuilder(long[] jArr) {
        Intrinsics.checkNotNullParameter(jArr, "$this$toBuilder");
        return new ULongArrayBuilder(jArr, null);
    }

    public void writeContent(CompositeEncoder compositeEncoder, long[] jArr, int i) {
        Intrinsics.checkNotNullParameter(compositeEncoder, "encoder");
        Intrinsics.checkNotNullParameter(jArr, "content");
        // Writes indexes 0 to i-1, so i must not exceed the array size; each unsigned value goes
        // out as its signed bits, so the ULong maximum is written as -1.
        for (int i2 = 0; i2 < i; i2++) {
            compositeEncoder.encodeElement(getDescriptor(), i2).encodeLong(ULongArray.get(jArr, i2));
        }
    }

    @Override
    public void writeContent(CompositeEncoder compositeEncoder, Object obj, int i) {
        writeContent(compositeEncoder, ((ULongArray) obj).getStorage(), i);
    }
}
