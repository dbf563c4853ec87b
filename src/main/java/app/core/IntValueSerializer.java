/*
 * Serializes Kotlin unsigned ints as inline values over a plain int. serialize unboxes the UInt
 * and hands its raw int to encodeValue, which writes it through an inline encoder for DESCRIPTOR;
 * deserialize reads the int back through decodeValue and boxes it. Both statics are set in the
 * class initializer, so getDescriptor returns the shared descriptor from the first call.
 */
package app.core;

import kotlin.UInt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class IntValueSerializer implements KSerializer {
    public static final IntValueSerializer INSTANCE;
    public static final SerialDescriptor DESCRIPTOR;

    public Object deserialize(Decoder decoder) {
        return UInt.boxImpl(this.decodeValue(decoder));
    }

    public SerialDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    public void serialize(Encoder encoder, Object value) {
        // The raw int keeps the UInt's bits, so 4294967295u is written as -1 and read back as the
        // same UInt.
        this.encodeValue(encoder, ((UInt) value).unboxImpl());
    }

    public void encodeValue(Encoder encoder, int value) {
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        encoder.encodeInline(this.getDescriptor()).encodeInt(value);
    }

    public int decodeValue(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        return UInt.constructorImpl(decoder.decodeInline(this.getDescriptor()).decodeInt());
    }

    public IntValueSerializer() {
    }

    static {
        IntValueSerializer instance = new IntValueSerializer();
        INSTANCE = instance;
        DESCRIPTOR = DescriptorFactory.inline("i.ew6", BuiltinSerializers.nullable(IntSerializers.INSTANCE));
    }
}
