/*
 * Serializes Kotlin Byte values by passing a single byte straight to the encoder and reading one
 * back from the decoder. One shared INSTANCE and one DESCRIPTOR named "kotlin.Byte" serve every
 * call.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class ByteSerializer implements KSerializer {
  /** A constant, resolved instance of the [KSerializer] class for the type [Byte]. */
  public static final ByteSerializer INSTANCE = new ByteSerializer();
  
  public static final SerialDescriptor DESCRIPTOR = new PrimitiveDescriptor("kotlin.Byte", PrimitiveKindBase.ByteKind.INSTANCE);

  @Override
  public SerialDescriptor getDescriptor() {
    return DESCRIPTOR;
  }
  
  @Override
  public void serialize(Encoder encoder, Object value) {
    // The value is cast to Number and narrowed with byteValue(), so any boxed numeric type is
    // accepted, and a value that is not a Number throws ClassCastException.
    encodeByte(encoder, ((Number)value).byteValue());
  }
  
  public void encodeByte(Encoder encoder, byte value) {
    Intrinsics.checkNotNull(encoder, "encoder");
    encoder.encodeByte(value);
  }
  
  @Override
  public Byte deserialize(Decoder decoder) {
    Intrinsics.checkNotNull(decoder, "decoder");
    return decoder.decodeByte();
  }
}
