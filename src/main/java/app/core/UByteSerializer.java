/*
 * kotlinx.serialization serializer for Kotlin's unsigned byte, written as an inline value around a
 * plain signed byte. Its descriptor is built once, in the static block, from the built-in Byte
 * serializer. deserialize boxes the byte that decode reads. serialize unboxes the UByte and hands
 * its raw byte to encode, so the bits are kept as they are: UByte 200 travels as byte -56 and
 * comes back as 200.
 */
package app.core;

import kotlin.jvm.internal.ByteCompanionObject;
import kotlin.UByte;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class UByteSerializer implements KSerializer {
   public static final UByteSerializer INSTANCE = new UByteSerializer();
   public static final SerialDescriptor descriptor;

   static {
      KSerializer byteSerializer = BuiltinSerializers.serializer(ByteCompanionObject.INSTANCE);
      descriptor = InlineDescriptors.create("i.xv6", byteSerializer);
   }

   @Override
   public Object deserialize(Decoder decoder) {
      return UByte.box(this.decode(decoder));
   }

   @Override
   public SerialDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public void serialize(Encoder encoder, Object value) {
      this.encode(encoder, ((UByte)value).getData());
   }

   public byte decode(Decoder decoder) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      return UByte.constructorImpl(decoder.decodeInline(this.getDescriptor()).decodeByte());
   }

   public void encode( Encoder encoder,  byte value) {
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      encoder.encodeInline(this.getDescriptor()).encodeByte(value);
   }
}
