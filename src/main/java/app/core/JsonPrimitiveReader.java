/*
 * Tree decoder for a single JSON primitive. The constructor pushes the one tag "primitive",
 * decodeElementIndex always answers 0, and currentElement resolves only that tag to the wrapped
 * value and rejects any other tag.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonPrimitive;

public final class JsonPrimitiveReader extends JsonTreeDecoder {
    public final JsonPrimitive value;

    public JsonPrimitiveReader(JsonConfig json, JsonPrimitive value) {
        // The arguments are checked inside the super call because no statement may come before it.
        super(checkArguments(json, value), value, null);
        this.value = value;
        pushTag("primitive");
    }

    // Validates both arguments before the superclass constructor runs.
    private static JsonConfig checkArguments(JsonConfig json, JsonPrimitive value) {
        Intrinsics.checkNotNull(json, "json");
        Intrinsics.checkNotNull(value, "value");
        return json;
    }

    @Override
    public int decodeElementIndex(SerialDescriptor serialDescriptor) {
        Intrinsics.checkNotNull(serialDescriptor, "descriptor");
        // Every call answers 0, because the primitive is the only element.
        return 0;
    }

    @Override
    public JsonPrimitive getValue() {
        return this.value;
    }

    @Override
    public JsonElement currentElement(String str) {
        Intrinsics.checkNotNull(str, "tag");
        // This is a reference comparison, so a tag with the same text in a different String
        // instance is rejected; it matches the interned literal that the constructor pushes.
        if (str == "primitive") {
            return getValue();
        }
        throw new IllegalArgumentException("This input can only handle primitives with 'primitive' tag");
    }
}
