/*
 * Serializer for Kotlin's UByteArray, built on PrimitiveArraySerializer with the UByte element
 * serializer. The Object-typed overrides unwrap the array to its backing byte[] through
 * getStorage, or wrap one back with UByteArray.wrap, then delegate to the typed helpers. Decoding
 * appends elements one at a time to a UByteArrayBuilder. Encoding writes the first size bytes one
 * by one as inline elements of the array descriptor.
 */
package app.core;

import kotlinx.serialization.internal.UByteArrayBuilder;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlin.UByteArray;
import kotlin.UByte;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;

public final class UByteArraySerializer extends PrimitiveArraySerializer implements KSerializer {
    public static final UByteArraySerializer INSTANCE = new UByteArraySerializer();

    public UByteArraySerializer() {
        super(BuiltinSerializers.serializer(UByte.Companion));
    }

    /**
     * A zero-length backing array, wrapped by empty to give the empty UByteArray.
     */
    public byte[] emptyBytes() {
        return UByteArray.allocate(0);
    }

    public int size(byte[] collectionSize) {
        Intrinsics.checkNotNullParameter(collectionSize, "$this$collectionSize");
        return UByteArray.size(collectionSize);
    }

    /**
     * The builder starts from the existing bytes, so decoding into a non-empty array appends after
     * them.
     */
    public UByteArrayBuilder builderOf(byte[] toBuilder) {
        Intrinsics.checkNotNullParameter(toBuilder, "$this$toBuilder");
        return new UByteArrayBuilder(toBuilder, null);
    }

    public void appendElement(CompositeDecoder decoder, int index, UByteArrayBuilder builder, boolean checkIndex) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        Intrinsics.checkNotNullParameter(builder, "builder");
        // Each element is decoded as an inline element at its index and read as a raw byte. The
        // UByte keeps the same eight bits read as unsigned, so a byte of -1 stands for 255.
        builder.append(UByte.fromByte(decoder.decodeInlineElement(getDescriptor(), index).decodeByte()));
    }

    public void writeBytes(CompositeEncoder encoder, byte[] content, int size) {
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(content, "content");
        // Only indices 0 to size-1 are written, so size must be at most the storage length.
        for (int i = 0; i < size; ++i) {
            encoder.encodeInlineElement(getDescriptor(), i).encodeByte(UByteArray.get(content, i));
        }
    }

    @Override
    public int collectionSize(Object collectionSize) {
        return this.size(((UByteArray) collectionSize).getStorage());
    }

    @Override
    public Object empty() {
        return UByteArray.wrap(this.emptyBytes());
    }

    @Override
    public Object toBuilder(Object toBuilder) {
        return this.builderOf(((UByteArray) toBuilder).getStorage());
    }

    @Override
    public void readElement(CompositeDecoder decoder, int index, Object builder, boolean checkIndex) {
        this.appendElement(decoder, index, (UByteArrayBuilder) builder, checkIndex);
    }

    @Override
    public void writeContent(CompositeEncoder encoder, Object content, int size) {
        this.writeBytes(encoder, ((UByteArray) content).getStorage(), size);
    }
}
