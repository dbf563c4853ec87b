/*
 * Logger factory that ignores the requested name and always returns the shared NopLogger instance.
 */
package app.core;

import org.slf4j.ILoggerFactory;

public class NopLoggerFactory implements ILoggerFactory {
    public NopLoggerFactory() {
    }

    @Override
    public NamedSettable getLogger(String name) {
        return NopLogger.INSTANCE;
    }
}
