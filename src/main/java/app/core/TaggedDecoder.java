/*
 * Implements kotlinx.serialization decoding over a stack of tags, and leaves subclasses to turn a
 * tag into a value through getTag and the abstract read methods. Element-level calls compute the
 * tag from the descriptor and index and read it directly. Context-free calls such as decodeInt pop
 * the most recent tag, which decodeElementValue or readInline must have pushed beforehand. The
 * tagRemoved flag records whether a pop happened, so decodeElementValue can remove a tag that its
 * block never consumed.
 */
package app.core;

import kotlinx.serialization.DeserializationStrategy;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;

public abstract class TaggedDecoder implements Decoder, Decoder2 {
    /**
     * Stack of pending tags with the top at the end; within this class it is changed only through
     * popTag and pushTag.
     */
    public final ArrayList tags = new ArrayList();
    /**
     * Set by every popTag and reset only in decodeElementValue, after its block has run.
     */
    public boolean tagRemoved;

    @Override
    public final boolean decodeBoolean() {
        // Pops rather than peeks, so each context-free decode consumes exactly one pushed tag; two
        // such calls in a row need two pushed tags.
        return readBoolean(popTag());
    }

    @Override
    public final String decodeString() {
        return this.readString(popTag());
    }

    @Override
    public final char decodeCharElement(SerialDescriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        // Element reads bypass the stack: the tag comes straight from getTag, so nothing is pushed
        // or popped.
        return this.readChar(getTag(descriptor, index));
    }

    @Override
    public final int decodeEnum(SerialDescriptor enumDescriptor) {
        Intrinsics.checkNotNullParameter(enumDescriptor, "enumDescriptor");
        return this.readEnum(popTag(), enumDescriptor);
    }

    @Override
    public final double decodeDouble() {
        return readDouble(popTag());
    }

    @Override
    public final char decodeChar() {
        return readChar(popTag());
    }

    @Override
    public final Decoder decodeInlineElement(SerialDescriptor descriptor,
            int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        // Pushes the element's tag through readInline and returns this decoder, so the caller's
        // next context-free decode pops that same tag. For index 2, getTag(descriptor, 2) yields
        // T, readInline pushes T, and a following decodeInt calls readInt(T).
        return readInline(getTag(descriptor, index),
                descriptor.getElementDescriptor(index));
    }

    @Override
    public final short decodeShort() {
        return readShort(popTag());
    }

    @Override
    public final Object decodeSerializableElement(SerialDescriptor descriptor, int index,
            DeserializationStrategy deserializer, Object previousValue) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        Intrinsics.checkNotNullParameter(deserializer, "deserializer");

        final class SerializableValueBlock extends Lambda
                implements Function0 {

            public SerializableValueBlock() {
                super(0);
            }

            @Override
            public final Object invoke() {
                // Runs only when decodeElementValue invokes the block, which happens after the
                // element tag has been pushed.
                return TaggedDecoder.this.decodeSerializableValuePrevious(deserializer, previousValue);
            }
        }

        return decodeElementValue(getTag(descriptor, index),
                new SerializableValueBlock());
    }

    @Override
    public final long decodeLongElement(SerialDescriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return readLong(getTag(descriptor, index));
    }

    @Override
    public final int decodeIntElement(SerialDescriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return readInt(getTag(descriptor, index));
    }

    @Override
    public final String decodeStringElement(SerialDescriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return this.readString(getTag(descriptor, index));
    }

    @Override
    public boolean decodeSequentially() {
        // Delegates to the shared default in Decoder2 instead of deciding here.
        return Decoder2.DefaultImpls.decodeSequentially(this);
    }

    @Override
    public final Void decodeNull() {
        // Returns null without touching the tag stack.
        return null;
    }

    @Override
    public final long decodeLong() {
        return this.readLong(popTag());
    }

    @Override
    public final short decodeShortElement(SerialDescriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return this.readShort(getTag(descriptor, index));
    }

    @Override
    public final double decodeDoubleElement(SerialDescriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return readDouble(getTag(descriptor, index));
    }

    @Override
    public final boolean decodeBooleanElement(SerialDescriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return this.readBoolean(getTag(descriptor, index));
    }

    @Override
    public final byte decodeByte() {
        return this.readByte(popTag());
    }

    public Object decodeSerializableValuePrevious(DeserializationStrategy deserializer,
            Object previousValue) {
        Intrinsics.checkNotNullParameter(deserializer, "deserializer");
        // previousValue is not used here, and the value is decoded from scratch; subclasses may
        // override this because the method is not final.
        return decodeSerializableValue(deserializer);
    }

    @Override
    public final Decoder decodeInline(SerialDescriptor descriptor) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        // Pops the current tag, and readInline pushes it back, so the tag stays on the stack for
        // the inline value's own decode call.
        return readInline(popTag(), descriptor);
    }

    @Override
    public int decodeCollectionSize(SerialDescriptor descriptor) {
        return Decoder2.DefaultImpls.decodeCollectionSize(this, descriptor);
    }

    @Override
    public final float decodeFloatElement(SerialDescriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return readFloat(getTag(descriptor, index));
    }

    @Override
    public final byte decodeByteElement(SerialDescriptor descriptor, int index) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        return this.readByte(getTag(descriptor, index));
    }

    @Override
    public final Object decodeNullableSerializableElement(SerialDescriptor descriptor,
            int index, DeserializationStrategy deserializer, Object previousValue) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        Intrinsics.checkNotNullParameter(deserializer, "deserializer");

        final class NullableValueBlock extends Lambda
                implements Function0 {

            public NullableValueBlock() {
                super(0);
            }

            @Override
            public final Object invoke() {
                // decodeNull does not consume the pushed tag; if nothing else popped it,
                // decodeElementValue removes it afterwards.
                return TaggedDecoder.this.decodeNotNullMark() ?
                        TaggedDecoder.this.decodeSerializableValuePrevious(deserializer, previousValue)
                        : TaggedDecoder.this.decodeNull();
            }
        }

        return decodeElementValue(getTag(descriptor, index),
                new NullableValueBlock());
    }

    @Override
    public final float decodeFloat() {
        return this.readFloat(popTag());
    }

    @Override
    public final int decodeInt() {
        return readInt(popTag());
    }

    @Override
    public abstract Object decodeSerializableValue(DeserializationStrategy deserializer);

    public abstract Object getTag(SerialDescriptor descriptor, int index);

    public abstract boolean readBoolean(Object tag);

    public abstract byte readByte(Object tag);

    public abstract char readChar(Object tag);

    public abstract double readDouble(Object tag);

    public abstract int readEnum(Object tag, SerialDescriptor enumDescriptor);

    public abstract float readFloat(Object tag);

    public abstract int readInt(Object tag);

    public abstract long readLong(Object tag);

    public abstract short readShort(Object tag);

    public abstract String readString(Object tag);

    @Override
    public abstract boolean decodeNotNullMark();

    public final Object popTag() {
        ArrayList list = this.tags;
        // On an empty stack getLastIndex is -1 and ArrayList.remove(-1) throws
        // IndexOutOfBoundsException, so every pop must follow a push.
        Object tag = list.remove(CollectionsKt.getLastIndex(list));
        this.tagRemoved = true;
        return tag;
    }

    public final Object lastTag() {
        // Reads the top tag without removing it, and throws NoSuchElementException when no tag has
        // been pushed.
        return CollectionsKt.last(this.tags);
    }

    public final void pushTag(Object tag) {
        this.tags.add(tag);
    }

    // Pops the pushed tag only if the block did not consume it.
    public final Object decodeElementValue(Object tag, Function0 block) {
        this.pushTag(tag);
        // If the block pops the tag, tagRemoved is already true and the stack is back at its
        // earlier height.
        Object result = block.invoke();
        if (!this.tagRemoved) {
            this.popTag();
        }

        // Cleared so the next element starts with the flag off, whether or not this block popped.
        this.tagRemoved = false;
        return result;
    }

    public Decoder readInline(Object tag, SerialDescriptor inlineDescriptor) {
        Intrinsics.checkNotNullParameter(inlineDescriptor, "inlineDescriptor");
        this.pushTag(tag);
        // Returns the same decoder, so this object's own decode methods read the inline value
        // using the tag just pushed.
        return this;
    }
}
