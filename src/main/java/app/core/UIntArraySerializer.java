/*
 * Serializes arrays of unsigned ints, held as UnsignedIntArray values over an int[], by supplying
 * type-specific hooks to BasePrimitiveArraySerializer. The untyped overrides at the bottom cast or
 * unbox their arguments and forward to the Impl methods. Writing encodes each element as an inline
 * int; reading appends each decoded int to an UnsignedIntArrayBuilder started from an existing
 * array.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;

public final class UIntArraySerializer extends BasePrimitiveArraySerializer implements KSerializer {
   public static final UIntArraySerializer INSTANCE = new UIntArraySerializer();

   public UIntArraySerializer() {
      // Element serializer for a single unsigned int, handed to the base class.
      super(BuiltinSerializers.createSerializer(UnsignedInt.Companion));
   }

   /**
    * Starts an UnsignedIntArrayBuilder from the given array.
    */
   public UnsignedIntArrayBuilder builderOf(int[] toBuilder) {
      Intrinsics.checkNotNullParameter(toBuilder, "$this$toBuilder");
      return new UnsignedIntArrayBuilder(toBuilder, null);
   }

   public int sizeOfArray(int[] collectionSize) {
      Intrinsics.checkNotNullParameter(collectionSize, "$this$collectionSize");
      return UnsignedIntArray.sizeOfImpl(collectionSize);
   }

   /**
    * Zero-length array that backs the boxed value returned by empty().
    */
   public int[] emptyStorage() {
      return UnsignedIntArray.constructorImpl(0);
   }

   /**
    * Each call appends rather than storing at index, so elements land in the order they are
    * decoded.
    */
   public void readElementImpl(ElementDecoder decoder, int index, UnsignedIntArrayBuilder builder, boolean checkIndex) {
      Intrinsics.checkNotNullParameter(decoder, "decoder");
      Intrinsics.checkNotNullParameter(builder, "builder");
      builder.append(
         UnsignedInt.constructorImpl(decoder.decodeInlineElement(this.getDescriptor(), index).decodeInt())
      );
   }

   /**
    * Writes only the first size elements; with size 2 and content {7, 8, 9}, elements 0 and 1 are
    * encoded and 9 is skipped. Unsigned values go out as their raw int bits.
    */
   public void writeContentImpl(ElementEncoder encoder, int[] content, int size) {
      Intrinsics.checkNotNullParameter(encoder, "encoder");
      Intrinsics.checkNotNullParameter(content, "content");

      for(int i = 0; i < size; ++i) {
         encoder.encodeInlineElement(this.getDescriptor(), i)
            .encodeInt(UnsignedIntArray.getImpl(content, i));
      }

   }

   @Override
   public Object empty() {
      return UnsignedIntArray.boxImpl(this.emptyStorage());
   }

   @Override
   public int collectionSize(Object collectionSize) {
      return this.sizeOfArray(((UnsignedIntArray)collectionSize).unboxImpl());
   }

   @Override
   public Object toBuilder(Object toBuilder) {
      return this.builderOf(((UnsignedIntArray)toBuilder).unboxImpl());
   }

   @Override
   public void readElement(ElementDecoder decoder, int index, Object builder, boolean checkIndex) {
      this.readElementImpl(decoder, index, (UnsignedIntArrayBuilder)builder, checkIndex);
   }

   @Override
   public void writeContent(ElementEncoder compositeEncoder, Object content, int collectionSize) {
      this.writeContentImpl(compositeEncoder, ((UnsignedIntArray)content).unboxImpl(), collectionSize);
   }
   
}
