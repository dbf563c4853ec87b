/*
 * Declares one native method, source, whose String result is produced by native code.
 */
package acr.browser.lightning.app;

public class Dummy {

    public native String source();
}
