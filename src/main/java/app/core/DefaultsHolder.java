package app.core;

public abstract class DefaultsHolder {
    /**
     * Created once at class load and shared by every caller.
     */
    public static final ObjectFactory FACTORY = new DefaultFactory();
}
