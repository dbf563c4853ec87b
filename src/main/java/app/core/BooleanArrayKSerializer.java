/*
 * Serializes boolean arrays for kotlinx.serialization by filling in the hooks of
 * PrimitiveArrayKSerializer. Encoding writes each element through encodeBooleanElement with this
 * serializer's descriptor. Decoding wraps an array in a BooleanArrayBuffer and appends each
 * decoded element to it. The Object-typed overrides cast their arguments and pass them to typed
 * helpers.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;

public final class BooleanArrayKSerializer extends PrimitiveArrayKSerializer implements KSerializer {

    public BooleanArrayKSerializer() {
        super(BuiltinSerializers.getNullable(DefaultInstanceHolder.INSTANCE));
    }

    @Override
    public Object createBuilder(Object array) {
        return toBuilder((boolean[]) array);
    }

    @Override
    public int getCollectionSize(Object array) {
        return collectionSize((boolean[]) array);
    }

    @Override
    public void decodeElement(Decoder2 decoder, int index, Object builder, boolean checkIndex) {
        readElement(decoder, index, (BooleanArrayBuffer) builder, checkIndex);
    }

    @Override
    public boolean[] empty() {
        // A new zero-length array is allocated on each call.
        return new boolean[0];
    }

    public void readElement(Decoder2 decoder, int index, BooleanArrayBuffer builder, boolean checkIndex) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        Intrinsics.checkNotNullParameter(builder, "builder");
        // The index goes only to the decoder, and the value is appended to the buffer rather than
        // placed at index.
        builder.append(decoder.decodeBooleanElement(this.getDescriptor(), index));
    }

    public int collectionSize(boolean[] $this$collectionSize) {
        Intrinsics.checkNotNullParameter($this$collectionSize, "<this>");
        return $this$collectionSize.length;
    }

    public BooleanArrayBuffer toBuilder(boolean[] $this$toBuilder) {
        Intrinsics.checkNotNullParameter($this$toBuilder, "<this>");
        return new BooleanArrayBuffer($this$toBuilder);
    }

    public void writeContent(Encoder2 encoder, boolean[] content, int size) {
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(content, "content");
        // Only the first size elements are written, and size above content.length throws
        // ArrayIndexOutOfBoundsException; for example, size 3 on a two-element array fails at
        // index 2.
        for (int index = 0; index < size; ++index) {
            encoder.encodeBooleanElement(this.getDescriptor(), index, content[index]);
        }

    }

    @Override
    public void encodeContent(Encoder2 encoder, Object content, int size) {
        writeContent(encoder, (boolean[]) content, size);
    }


    /**
     * Shared instance; the class keeps no per-call state in its own fields.
     */
    public static final BooleanArrayKSerializer INSTANCE = new BooleanArrayKSerializer();


}
