/*
 * Holds one shared zero-length serializer array for callers that need an empty one.
 */
package app.core;

import kotlinx.serialization.KSerializer;

public abstract class SerializerUtils {
    public static final KSerializer[] EMPTY_SERIALIZERS
            = new KSerializer[0];
}
