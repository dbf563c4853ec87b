/*
 * Reads and writes a single float through kotlinx.serialization, using one shared instance and a
 * primitive descriptor named kotlin.Float.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class FloatSerializer implements KSerializer {
    public static final FloatSerializer INSTANCE = new FloatSerializer();
    public static final SerialDescriptor DESCRIPTOR = new PrimitiveDescriptor("kotlin.Float", PrimitiveKinds.FloatKind.INSTANCE);

    @Override
    public SerialDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    public void serialize(Encoder encoder, Object obj) {
        // Accepts any Number and narrows it with floatValue, so a Double 1.5 encodes as 1.5f; a
        // non-Number argument throws ClassCastException.
        encodeFloat(encoder, ((Number) obj).floatValue());
    }

    @Override
    public Float deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        // Boxes the primitive read by the decoder; the decoder's format decides which input counts
        // as a float.
        return Float.valueOf(decoder.decodeFloat());
    }

    /**
     * Shared by serialize; rejects a null encoder before writing the value.
     */
    public void encodeFloat(Encoder encoder, float value) {
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        encoder.encodeFloat(value);
    }
}
