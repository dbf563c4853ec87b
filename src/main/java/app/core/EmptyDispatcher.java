/*
 * Provides a shared, serializable MultimapBase created over MultimapBuilderBase's empty map.
 */
package app.core;

public class EmptyDispatcher extends MultimapBase {
    private static final long serialVersionUID = 0L;

    public static final EmptyDispatcher INSTANCE = new EmptyDispatcher();

    public EmptyDispatcher() {
        super(MultimapBuilderBase.emptyMap(), 0);
    }

    // Keeps the shared instance unique across deserialization.
    private Object readResolve() {
        return INSTANCE;
    }
    @Override
    public MultimapBuilderBase builderBase() {
        return super.builderBase();
    }
}
