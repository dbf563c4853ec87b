package app.core;

public abstract class MainDispatchers {
    /**
     * Whether the `kotlinx.coroutines.main.delay` flag is enabled.
     */
    public static final boolean mainDelayEnabled = StringUtilsKt.systemProp("kotlinx.coroutines.main.delay", false);
	/**
	 * Set once in the static initializer; changing the system property afterwards has no effect.
	 */
	public static final kotlinx.coroutines.Delay mainDelay;
	
    public static final kotlinx.coroutines.Delay createMainDelay() {
        // Suppress the feature if it was not enabled
        if (!mainDelayEnabled) return kotlinx.coroutines.DefaultExecutor.INSTANCE;
        // Loading main dispatcher if enabled
        var dispatcher = DispatcherProvider.getMain();
        // A missing main dispatcher, like one lacking the delay interface, falls back to the same
        // default.
        if (DispatcherChecks.isMissing(dispatcher)) return kotlinx.coroutines.DefaultExecutor.INSTANCE;
        // Set main delay facility if dispatcher supports it
        if (dispatcher instanceof kotlinx.coroutines.Delay) return ((kotlinx.coroutines.Delay)dispatcher);
        return kotlinx.coroutines.DefaultExecutor.INSTANCE;
    }
	
    /**
     * Returns the delay implementation chosen when the class was initialized.
     */
    public static final kotlinx.coroutines.Delay getMainDelay() {
        return mainDelay;
    }
	
	static {
		mainDelay = createMainDelay();
	}
}
