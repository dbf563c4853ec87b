/*
 * Declares the per-element write operations for a structured value in kotlinx.serialization: each
 * call writes one primitive, string, inline or nested value at a descriptor index, and
 * endStructure closes the structure. The nested defaults class supplies
 * shouldEncodeElementDefault, which returns true for any element once the descriptor passes a
 * non-null check.
 */
package app.core;

import kotlinx.serialization.SerializationStrategy;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Encoder;

public interface CompositeEncoder {
   void encodeBooleanElement(SerialDescriptor descriptor, int index, boolean value);

   void encodeByteElement(SerialDescriptor descriptor, int index, byte value);

   void encodeCharElement(SerialDescriptor descriptor, int index, char value);

   void encodeDoubleElement(SerialDescriptor descriptor, int index, double value);

   void encodeFloatElement(SerialDescriptor descriptor, int index, float value);

   void encodeIntElement(SerialDescriptor descriptor, int index, int value);

   void encodeLongElement(SerialDescriptor descriptor, int index, long value);

   void encodeShortElement(SerialDescriptor descriptor, int index, short value);

   void encodeStringElement(SerialDescriptor descriptor, int index, String value);

   /**
    * Hands back an Encoder for the inline element at index instead of writing a value itself.
    */
   Encoder encodeInlineElement(SerialDescriptor descriptor, int index);

   void encodeSerializableElement(SerialDescriptor descriptor, int index, SerializationStrategy serializer, Object value);

   /**
    * Same as encodeSerializableElement, except that value may be null.
    */
   void encodeNullableSerializableElement(SerialDescriptor descriptor, int index, SerializationStrategy serializer, Object value);

   boolean shouldEncodeElementDefault(SerialDescriptor descriptor, int index);

   void endStructure(SerialDescriptor descriptor);

   abstract class CompositeEncoderDefaults {
      public static boolean shouldEncodeElementDefault(CompositeEncoder encoder, SerialDescriptor descriptor, int index) {
         // Throws on a null descriptor; encoder and index are never read, so every element default
         // is encoded.
         Intrinsics.checkNotNullParameter(descriptor, "descriptor");
         return true;
      }
   }
}
