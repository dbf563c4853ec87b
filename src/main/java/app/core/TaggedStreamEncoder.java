/*
 * Implements a kotlinx.serialization encoder that writes each value against a tag computed for its
 * position. The actual output is left to subclasses through the encodeTagged methods, getTag and
 * endEncode. Primitive element methods compute a tag and write directly. Plain methods such as
 * encodeInt instead pop a tag from tagStack, so a tag must be pushed first, by a serializable
 * element method or by encodeTaggedInline. endStructure pops one remaining tag, if any, and then
 * calls endEncode.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import java.util.ArrayList;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Encoder;

public abstract class TaggedStreamEncoder implements Encoder, CompositeEncoder {


    /**
     * Holds tags for elements whose value is not yet written; the last entry is consumed by the
     * next plain encode call. It is an unsynchronized list, so an instance serves one encoding at
     * a time.
     */
    public final ArrayList tagStack = new ArrayList();

    // Pushes the element's tag; every element is encoded.
    private final boolean shouldEncodeElement(SerialDescriptor descriptor, int index) {
        // For a nested object, this tag stays on the stack while its fields are written and is
        // removed by that object's endStructure.
        pushTag(getTag(descriptor, index));
        return true;
    }

    @Override
    public void encodeSerializableElement(SerialDescriptor descriptor, int index, ObjectSerializer serializer, Object value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        Intrinsics.checkNotNullParameter(serializer, "serializer");
        if (shouldEncodeElement(descriptor, index)) {
            // The tag pushed above is consumed by the plain encode call or the endStructure that
            // this value's encoding reaches.
            encodeSerializableValue(serializer, value);
        }
    }

    @Override
    public final void encodeInt(int value) {
        // popTag throws InvalidInputException if nothing was pushed, for example when encodeInt is
        // called at top level.
        encodeTaggedInt(popTag(), value);
    }

    @Override
    public final void encodeShortElement(SerialDescriptor descriptor, int index, short value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeTaggedShort(getTag(descriptor, index), value);
    }

    @Override
    public final void encodeIntElement(SerialDescriptor descriptor, int index, int value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeTaggedInt(getTag(descriptor, index), value);
    }

    @Override
    public final void encodeBooleanElement(SerialDescriptor descriptor, int index, boolean value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeTaggedBoolean(getTag(descriptor, index), value);
    }

    @Override
    public final void encodeBoolean(boolean value) {
        encodeTaggedBoolean(popTag(), value);
    }

    @Override
    public final void encodeFloat(float value) {
        encodeTaggedFloat(popTag(), value);
    }

    @Override
    public final void encodeStringElement(SerialDescriptor descriptor, int index, String value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        Intrinsics.checkNotNullParameter(value, "value");
        encodeTaggedString(getTag(descriptor, index), value);
    }

    @Override
    public final void encodeByte(byte value) {
        encodeTaggedByte(popTag(), value);
    }

    @Override
    public final void encodeEnum(SerialDescriptor enumDescriptor, int index) {
        Intrinsics.checkNotNullParameter(enumDescriptor, "enumDescriptor");
        // Passes the enum's index and descriptor; turning the index into output is up to
        // encodeTaggedEnum.
        encodeTaggedEnum(popTag(), enumDescriptor, index);
    }

    @Override
    public final void encodeByteElement(SerialDescriptor descriptor, int index, byte value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeTaggedByte(getTag(descriptor, index), value);
    }

    @Override
    public final void encodeShort(short value) {
        encodeTaggedShort(popTag(), value);
    }

    @Override
    public final Encoder encodeInline(SerialDescriptor descriptor) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return encodeTaggedInline(popTag(), descriptor);
    }

    @Override
    public final void encodeCharElement(SerialDescriptor descriptor, int index, char value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeTaggedChar(getTag(descriptor, index), value);
    }

    @Override
    public final void endStructure(SerialDescriptor descriptor) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        // The guard lets a top-level structure, which has no tag, end without throwing. For a
        // nested object field, this pops the tag that encodeSerializableElement pushed for the
        // field.
        if (!tagStack.isEmpty()) {
            popTag();
        }
        endEncode(descriptor);
    }

    @Override
    public final void encodeDoubleElement(SerialDescriptor descriptor, int index, double value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeTaggedDouble(getTag(descriptor, index), value);
    }

    @Override
    public void encodeNullableSerializableElement(SerialDescriptor descriptor, int index, ObjectSerializer serializer, Object value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        Intrinsics.checkNotNullParameter(serializer, "serializer");
        if (shouldEncodeElement(descriptor, index)) {
            encodeNullableSerializableValue(serializer, value);
        }
    }

    @Override
    public final void encodeChar(char value) {
        encodeTaggedChar(popTag(), value);
    }

    public void encodeNullableSerializableValue(ObjectSerializer serializer, Object value) {
        Encoder.DefaultImpls.encodeNullableSerializableValue(this, serializer, value);
    }

    @Override
    public final void encodeDouble(double value) {
        encodeTaggedDouble(popTag(), value);
    }

    @Override
    public CompositeEncoder beginCollection(SerialDescriptor descriptor, int collectionSize) {
        // The Encoder default opens the collection through beginStructure, so it ends through
        // endStructure above.
        return Encoder.DefaultImpls.beginCollection(this, descriptor, collectionSize);
    }

    @Override
    public final Encoder encodeInlineElement(SerialDescriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        // The element's own descriptor is looked up by index, so the subclass receives the inline
        // type rather than the parent's.
        return encodeTaggedInline(getTag(descriptor, index), descriptor.getElementDescriptor(index));
    }

    @Override
    public final void encodeFloatElement(SerialDescriptor descriptor, int index, float value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeTaggedFloat(getTag(descriptor, index), value);
    }

    @Override
    public final void encodeLong(long value) {
        encodeTaggedLong(popTag(), value);
    }

    @Override
    public final void encodeLongElement(SerialDescriptor descriptor, int index, long value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeTaggedLong(getTag(descriptor, index), value);
    }

    @Override
    public final void encodeString(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        encodeTaggedString(popTag(), value);
    }

    public abstract void encodeTaggedBoolean(Object key, boolean value);

    public abstract void encodeTaggedByte(Object key, byte value);

    public abstract void encodeTaggedChar(Object key, char value);

    public abstract void encodeTaggedDouble(Object key, double value);

    public abstract void encodeTaggedEnum(Object key, SerialDescriptor enumDescriptor, int ordinal);

    public abstract void encodeTaggedFloat(Object key, float value);

    public abstract void encodeTaggedInt(Object key, int value);

    /**
     * By default the tag goes back on the stack and this encoder is returned. The inline value's
     * plain call, such as encodeInt, then pops and uses that same tag.
     */
    public Encoder encodeTaggedInline(Object key, SerialDescriptor inlineDescriptor) {
        Intrinsics.checkNotNullParameter(inlineDescriptor, "inlineDescriptor");
        pushTag(key);
        return this;
    }

    public abstract void encodeTaggedLong(Object key, long value);

    @Override
    public abstract void encodeSerializableValue(ObjectSerializer serializer, Object value);

    public abstract void encodeTaggedShort(Object key, short value);

    public abstract void encodeTaggedString(Object key, String value);

    /**
     * Computes the tag for one element index. It runs once per element, either in an element
     * method or through shouldEncodeElement.
     */
    public abstract Object getTag(SerialDescriptor descriptor, int index);

    public final Object lastTag() {
        // Throws NoSuchElementException on an empty stack, whereas lastTagOrNull returns null.
        return CollectionsKt.last(tagStack);
    }

    public final Object lastTagOrNull() {
        return CollectionsKt.lastOrNull(tagStack);
    }

    public final void pushTag(Object tag) {
        tagStack.add(tag);
    }

    public final Object popTag() {
        // Example: after pushing "x" and then "y", popTag returns "y" and leaves "x".
        if (tagStack.isEmpty()) {
            throw new InvalidInputException("No tag in stack for requested element");
        }
        ArrayList list = tagStack;
        // getLastIndex yields an int, so this calls remove(int) and removes the entry at that
        // position, not a matching object.
        return list.remove(CollectionsKt.getLastIndex(list));
    }

    /**
     * Called once per structure, after endStructure has removed its tag.
     */
    public abstract void endEncode(SerialDescriptor descriptor);
}
