package app.core;

public abstract class MainDispatchers {
    /**
     * Whether the `kotlinx.coroutines.main.delay` flag is enabled.
     */
    public static final boolean mainDelayEnabled = StringUtilsKt.systemProp("kotlinx.coroutines.main.delay", false);
	/**
	 * Set once in the static initializer; changing the system property afterwards has no effect.
	 */
	public static final kotlinx.coroutines.f mainDelay;
	
    public static final kotlinx.coroutines.f createMainDelay() {
        // Suppress the feature if it was not enabled
        if (!mainDelayEnabled) return kotlinx.coroutines.e.ۦۖۚ;
        // Loading main dispatcher if enabled
        var dispatcher = DispatcherProvider.getMain();
        // A missing main dispatcher, like one lacking the delay interface, falls back to the same
        // default.
        if (DispatcherChecks.isMissing(dispatcher)) return kotlinx.coroutines.e.ۦۖۚ;
        // Set main delay facility if dispatcher supports it
        if (dispatcher instanceof kotlinx.coroutines.f) return ((kotlinx.coroutines.f)dispatcher);
        return kotlinx.coroutines.e.ۦۖۚ;
    }
	
    /**
     * Returns the delay implementation chosen when the class was initialized.
     */
    public static final kotlinx.coroutines.f getMainDelay() {
        return mainDelay;
    }
	
	static {
		mainDelay = createMainDelay();
	}
}
