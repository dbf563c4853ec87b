/*
 * Holds one logger, created once when the class loads, behind getLogger.
 */
package app.core;

public abstract class LoggerHolder {
    public static final NamedSettable LOGGER = LoggerFactory.create("i.ir2");

    public static final NamedSettable getLogger() {
        return LOGGER;
    }
}
