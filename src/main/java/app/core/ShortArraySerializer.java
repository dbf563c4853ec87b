/*
 * kotlinx.serialization serializer for short[] built on PrimitiveArraySerializer, which drives the
 * collection logic. The Object-typed overrides cast their argument and forward to typed versions:
 * collectionSize reports the array length, toBuilder wraps the array in ShortArrayBuilder,
 * readElement appends one decoded short, and writeContent encodes elements by index. One shared
 * instance is exposed as INSTANCE.
 */
package app.core;

import kotlinx.serialization.internal.ShortSerializer;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;

public final class ShortArraySerializer extends PrimitiveArraySerializer implements KSerializer {
    public static final ShortArraySerializer INSTANCE;

    public ShortArraySerializer() {
        // The element serializer passed up is the nullable form of ShortSerializer.INSTANCE.
        super(BuiltinSerializers.nullable(ShortSerializer.INSTANCE));
    }

    static {
        // Created once when the class is initialized and reused through INSTANCE.
        ShortArraySerializer shortArraySerializer = new ShortArraySerializer();
        INSTANCE = shortArraySerializer;
    }

    /**
     * Bridges from the generic signature; a non-short[] argument fails with ClassCastException.
     */
    @Override
    public Object toBuilder(Object o) {
        return toBuilder((short[]) o);
    }

    @Override
    public int collectionSize(Object o) {
        return collectionSize((short[]) o);
    }

    /**
     * The argument must be a ShortArrayBuilder, as produced by toBuilder.
     */
    @Override
    public void readElement(Decoder2 decoder, int index, Object o, boolean z) {
        readElement(decoder, index, (ShortArrayBuilder) o, z);
    }

    /**
     * Each call allocates a new zero-length array.
     */
    @Override
    public short[] empty() {
        return new short[0];
    }

    public void readElement(Decoder2 decoder, int index, ShortArrayBuilder builder, boolean checkIndex) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        Intrinsics.checkNotNullParameter(builder, "builder");
        // The checkIndex flag is not consulted; the element is decoded at index and appended.
        builder.append(decoder.decodeShortElement(getDescriptor(), index));
    }

    public int collectionSize(short[] shortArr) {
        Intrinsics.checkNotNullParameter(shortArr, "<this>");
        return shortArr.length;
    }

    public ShortArrayBuilder toBuilder(short[] shortArr) {
        Intrinsics.checkNotNullParameter(shortArr, "<this>");
        return new ShortArrayBuilder(shortArr);
    }

    /**
     * Writes the first size elements; size must not exceed the array length, e.g. size 3 writes
     * indices 0, 1 and 2.
     */
    public void writeContent(CompositeEncoder encoder, short[] shortArr, int size) {
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(shortArr, "content");
        for (int i = 0; i < size; i++) {
            encoder.encodeShortElement(getDescriptor(), i, shortArr[i]);
        }
    }

    @Override
    public void writeContent(CompositeEncoder compositeEncoder, Object obj, int i) {
        writeContent(compositeEncoder, (short[]) obj, i);
    }
}
