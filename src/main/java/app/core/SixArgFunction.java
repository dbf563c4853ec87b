/*
 * A FunctionDelegate whose invoke takes six objects and returns one.
 */
package app.core;

public interface SixArgFunction extends FunctionDelegate {

    public abstract Object invoke(Object a1, Object a2, Object a3, Object a4, Object a5, Object a6);

}
