package app.core;

import kotlinx.serialization.descriptors.SerialDescriptor;

/**
 * Describes an array of elements whose serial name is always kotlin.Array.
 */
public final class ArraySerializer extends CollectionDescriptor {
   public ArraySerializer(SerialDescriptor elementDesc) {
      super(elementDesc, null);
      Checks.checkNotNullParameter(elementDesc, "elementDesc");
   }

   @Override
   public String getSerialName() {
      return "kotlin.Array";
   }
}
