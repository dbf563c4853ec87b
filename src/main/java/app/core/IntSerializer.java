/*
 * kotlinx.serialization serializer for Int values, shared through INSTANCE with a single
 * PrimitiveDescriptor named "kotlin.Int" of INT kind. Encoding and decoding delegate to the
 * Encoder's encodeInt and the Decoder's decodeInt.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class IntSerializer implements KSerializer {

    public static final IntSerializer INSTANCE =
            new IntSerializer();

    public static final SerialDescriptor descriptor =
            new PrimitiveDescriptor(
                    "kotlin.Int",
                    PrimitiveKinds.INT.kind
            );

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        // Any Number is accepted and narrowed with intValue, so a Long of 4294967297 encodes as 1;
        // a value that is not a Number throws ClassCastException.
        encodeInt(encoder, ((Number) value).intValue());
    }

    public void encodeInt(Encoder encoder, int value) {
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        encoder.encodeInt(value);
    }

    @Override
    public Integer deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        // The decoded int is boxed to Integer on return.
        return decoder.decodeInt();
    }
}
