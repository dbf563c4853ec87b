/*
 * Serializes an unsigned-short wrapper as an inline short with kotlinx.serialization. serialize
 * unboxes the wrapper and writes its short through an inline encoder for the shared descriptor.
 * deserialize reads a short the same way, converts it and boxes it back.
 */
package app.core;

import kotlinx.serialization.internal.ShortSerializer;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class UShortSerializer implements KSerializer {

    public static final UShortSerializer INSTANCE = new UShortSerializer();

    /**
     * Inline descriptor wrapping the built-in short descriptor; encode and decode both request
     * inline coding with it.
     */
    public static final SerialDescriptor descriptor = InlineDescriptors.create("i.yw6", BuiltinSerializers.serializer(ShortSerializer.INSTANCE));

    @Override
    public Object deserialize(Decoder decoder) {
        return UShortSerializerHelper.box(decode(decoder));
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object obj) {
        // Throws ClassCastException if obj is not a UShortSerializerHelper.
        encode(encoder, ((UShortSerializerHelper) obj).unbox());
    }

    public void encode(Encoder encoder, short s) {
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        encoder.encodeInline(getDescriptor()).encodeShort(s);
    }

    public short decode(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        return UShortSerializerHelper.fromShort(decoder.decodeInline(getDescriptor()).decodeShort());
    }
}
