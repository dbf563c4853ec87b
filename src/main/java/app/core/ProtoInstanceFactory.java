/*
 * Creates a new mutable message from a protobuf lite prototype; the argument must be a
 * GeneratedMessageLite or the cast throws.
 */
package app.core;

import com.google.protobuf.GeneratedMessageLite;

public final class ProtoInstanceFactory implements InstanceFactory {
    @Override
    public final Object newInstance(Object obj) {
        return ((GeneratedMessageLite) obj).newMutableInstance();
    }
}
