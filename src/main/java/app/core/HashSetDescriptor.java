/*
 * Collection descriptor that reports kotlin.collections.HashSet as its serial name and passes the
 * element descriptor and null to its superclass.
 */
package app.core;

import kotlinx.serialization.descriptors.SerialDescriptor;

/**
 * Collection descriptor for HashSet elements.
 */
public final class HashSetDescriptor extends CollectionDescriptor {

    public HashSetDescriptor(SerialDescriptor elementDesc) {
        super(elementDesc, null);
    }

    @Override
    public String getSerialName() {
        return "kotlin.collections.HashSet";
    }

}
