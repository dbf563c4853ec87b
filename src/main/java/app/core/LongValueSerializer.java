/*
 * kotlinx.serialization serializer that writes a ByteCount as a plain long and reads it back.
 * serialize unboxes the ByteCount and passes its long through ByteCount.toLongImpl before
 * encoding; deserialize decodes a long, runs it through ByteCount.Companion.normalize and boxes
 * the result again.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class LongValueSerializer implements KSerializer {
   public static final LongValueSerializer INSTANCE = new LongValueSerializer();
   /**
    * Describes the wire form as a single primitive long under the serial name given here.
    */
   public static final SerialDescriptor descriptor = new PrimitiveDescriptor("i.ex1", ValueKind.LongKind.INSTANCE);

   public void encodeLongValue(Encoder encoder, long value) {
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      encoder.encodeLong(ByteCount.toLongImpl(value));
   }

   public long decodeLongValue(Decoder decoder) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      return ByteCount.Companion.normalize(decoder.decodeLong());
   }

   @Override
   public SerialDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public void serialize(Encoder encoder, Object value) {
      this.encodeLongValue(encoder, ((ByteCount)value).unboxImpl());
   }

   @Override
   public Object deserialize(Decoder decoder) {
      return ByteCount.boxImpl(this.decodeLongValue(decoder));
   }
   
}
