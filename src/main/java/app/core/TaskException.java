/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package app.core;

public final class TaskException extends RuntimeException {

	public TaskException(String message) {
		super(message);
	}
	

}
