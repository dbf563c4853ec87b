/*
 * Serializes char arrays through the PrimitiveArraySerializer base. The descriptor comes from the
 * char element serializer passed to super. Each override takes Object arguments, casts them to
 * char[] or CharArrayBuilder and delegates to a typed helper. Reading decodes one char per element
 * and appends it to a builder. Writing encodes each position below size with its index. INSTANCE
 * gives one shared serializer.
 */
package app.core;

import kotlinx.serialization.internal.CharArrayBuilder;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;

public final class CharArraySerializer extends PrimitiveArraySerializer implements KSerializer {
    public static final CharArraySerializer INSTANCE = new CharArraySerializer();

    public CharArraySerializer() {
        super(BuiltinSerializers.serializer(CharCompanionObject.INSTANCE));
    }

    @Override
    public int sizeOf(Object array) {
        return collectionSize((char[]) array);
    }

    @Override
    public Object builderOf(Object array) {
        return toBuilder((char[]) array);
    }

    @Override
    public void readBuilderElement(Decoder2 decoder, int index, Object builder, boolean checkIndex) {
        readElement(decoder, index, (CharArrayBuilder) builder, checkIndex);
    }

    @Override
    public void writeArrayContent(Encoder2 encoder, Object content, int size) {
        writeContent(encoder, (char[]) content, size);
    }

    @Override
    public char[] empty() {
        return new char[0];
    }

    /**
     * Each call appends at the builder's end, so elements have to be read in index order. The
     * index is only passed on to the decoder.
     */
    public void readElement(Decoder2 decoder, int index, CharArrayBuilder builder, boolean checkIndex) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        Intrinsics.checkNotNullParameter(builder, "builder");
        builder.append(decoder.decodeCharElement(getDescriptor(), index));
    }

    public int collectionSize(char[] array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        return array.length;
    }

    public CharArrayBuilder toBuilder(char[] array) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        return new CharArrayBuilder(array);
    }

    /**
     * size must not exceed content.length, or indexing throws. A size of 0 writes nothing.
     */
    public void writeContent(Encoder2 encoder, char[] content, int size) {
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(content, "content");
        for (int index = 0; index < size; index++) {
            encoder.encodeCharElement(getDescriptor(), index, content[index]);
        }
    }
}
