/*
 * Exposes a shared instance of a stateless final class through the INSTANCE field.
 */
package app.core;

public final class DefaultNoOp {

    public static final DefaultNoOp INSTANCE = new DefaultNoOp();
}
