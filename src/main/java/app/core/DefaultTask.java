/*
 * Concrete subclass that adds nothing to BaseRequestHandler's behaviour.
 */
package app.core;

public class DefaultTask extends BaseRequestHandler {
}
