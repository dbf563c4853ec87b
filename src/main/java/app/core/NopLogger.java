/*
 * Logger that discards debug and info messages and reports its name as "NOP"; INSTANCE is a shared
 * instance.
 */
package app.core;

public class NopLogger extends BaseLogger {
    private static final long serialVersionUID = -517220405410904473L;
    public static final NopLogger INSTANCE = new NopLogger();

    @Override
    public final void debug(String msg) {
    }

    @Override
    public final void info(String msg) {
    }

    @Override
    public String getName() {
        return "NOP";
    }
}
