/*
 * Serializer for Kotlin UShortArray on top of PrimitiveArraySerializer, with the built-in unsigned
 * short serializer for its elements. The overrides unwrap the UShortArray to its short[] storage
 * to get the size, to make a builder and to write elements, and empty boxes a zero-length array.
 * Each element is read at its index into a UShortArrayBuilder and written as a raw short, so the
 * bits pass unchanged: 65535 goes out as -1 and reads back as 65535.
 */
package app.core;

import kotlinx.serialization.internal.UShortArrayBuilder;
import kotlin.UShortArray;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;

public final class UShortArraySerializer extends PrimitiveArraySerializer implements KSerializer {
  public static final UShortArraySerializer INSTANCE;

  static {
    UShortArraySerializer serializer = new UShortArraySerializer();
    INSTANCE = serializer;
  }

  public UShortArraySerializer() {
    super(BuiltinSerializers.serializer(UShortSerializerHelper.INSTANCE));
  }

  @Override
  public Object empty() {
    return UShortArray.box(this.emptyArray());
  }

  @Override
  public Object toBuilder(Object array) {
    return this.builderOf(((UShortArray)array).getStorage());
  }

  @Override
  public int collectionSize(Object array) {
    return this.sizeOf(((UShortArray)array).getStorage());
  }

  @Override
  public void readElement(Decoder2 decoder, int index, Object builder, boolean checkIndex) {
    this.readValue(decoder, index, (UShortArrayBuilder)builder, checkIndex);
  }

  public short[] emptyArray() {
    return UShortArray.constructorImpl(0);
  }

  public void readValue(Decoder2 decoder, int index, UShortArrayBuilder builder, boolean checkIndex) {
    Intrinsics.checkNotNullParameter(decoder, "decoder");
    Intrinsics.checkNotNullParameter(builder, "builder");
    // The element is decoded as a signed short and rewrapped as unsigned before it is appended.
    builder.append(UShortSerializerHelper.constructorImpl(decoder.decodeElement(this.getDescriptor(), index).decodeShort()));
  }

  public int sizeOf(short[] array) {
    Intrinsics.checkNotNullParameter(array, "$this$collectionSize");
    return UShortArray.getSize(array);
  }

  public UShortArrayBuilder builderOf(short[] array) {
    Intrinsics.checkNotNullParameter(array, "$this$toBuilder");
    return new UShortArrayBuilder(array, null);
  }

  @Override
  public void writeContent(CompositeEncoder encoder, Object content, int size) {
    this.writeArray(encoder, ((UShortArray)content).getStorage(), size);
  }

  public void writeArray(CompositeEncoder encoder, short[] content, int size) {
    Intrinsics.checkNotNullParameter(encoder, "encoder");
    Intrinsics.checkNotNullParameter(content, "content");
    // Writes the first size elements, each under the shared descriptor at its own index; a size
    // larger than the storage length makes getElement throw.
    for(int index = 0; index < size; ++index) {
      encoder.encodeElement(this.getDescriptor(), index).encodeShort(UShortArray.getElement(content, index));
    }

  }
}
