/*
 * Declares Minimized, a nested marker event type that carries no data.
 */
package acr.browser.lightning.bus;

public class AppEvent {
    public static class Minimized {
        public Minimized() {

        }
    }

}
