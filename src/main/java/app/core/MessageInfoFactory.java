/*
 * Supplies protobuf message metadata for lite-generated message classes through one eagerly
 * created shared instance. isSupported accepts any subclass of GeneratedMessageLite, and
 * messageInfoFor repeats that check before asking the class's default instance to build its info.
 */
package app.core;

import com.google.protobuf.GeneratedMessageLite;

public class MessageInfoFactory implements MessageInfoSupplier {
    private static final MessageInfoFactory instance = new MessageInfoFactory();

    private MessageInfoFactory() {
    }

    public static MessageInfoFactory getInstance() {
        return instance;
    }

    @Override
    public boolean isSupported(Class<?> messageType) {
        return GeneratedMessageLite.class.isAssignableFrom(messageType);
    }

    @Override
    public ProtoMessageInfo messageInfoFor(Class<?> messageType) {
        // Callers need not call isSupported first, because an unsupported type falls through to
        // the IllegalArgumentException below.
        if (GeneratedMessageLite.class.isAssignableFrom(messageType)) {
            try {
                Class<? extends GeneratedMessageLite> generatedMessageClass =
                        messageType.asSubclass(GeneratedMessageLite.class);
                return (ProtoMessageInfo)
                        GeneratedMessageLite.getDefaultInstance(generatedMessageClass)
                                .buildMessageInfo();
            } catch (Exception e) {
                throw new RuntimeException("Unable to get message info for " + messageType.getName(), e);
            }
        }

        throw new IllegalArgumentException("Unsupported message type: " + messageType.getName());
    }
}
