/*
 * Parses text with a DeserializationStrategy and formats values with an ObjectSerializer.
 */
package app.core;

import kotlinx.serialization.DeserializationStrategy;

public interface ValueResolver
extends FormatBase {
    public Object resolve(DeserializationStrategy strategy, String text);

    public String format(ObjectSerializer serializer, Object value);
}
