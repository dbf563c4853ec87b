/*
 * Wraps an integer status code, with shared constants for a set of common values plus 600 and 900.
 * No equals is defined, so two instances with the same code are equal only when they are the same
 * object.
 */
package app.core;

public class StatusCode {

	public final int code;

	public final static StatusCode CONTINUE = new StatusCode(100);
	public final static StatusCode SWITCHING_PROTOCOLS = new StatusCode(101);
	public final static StatusCode ACCEPTED = new StatusCode(202);
	public final static StatusCode MULTIPLE_CHOICES = new StatusCode(300);
	public final static StatusCode MOVED_PERMANENTLY = new StatusCode(301);
	public final static StatusCode FOUND = new StatusCode(302);
	public final static StatusCode SEE_OTHER = new StatusCode(303);
	public final static StatusCode BAD_REQUEST = new StatusCode(400);
	public final static StatusCode UNAUTHORIZED = new StatusCode(401);
	public final static StatusCode FORBIDDEN = new StatusCode(403);
	public final static StatusCode METHOD_NOT_ALLOWED = new StatusCode(405);
	public final static StatusCode SPECIAL_600 = new StatusCode(600);
	public final static StatusCode SPECIAL_900 = new StatusCode(900);

	public StatusCode(final int code) {
		this.code = code;
	}

	@Override
	public String toString() {
		// Formats the boxed int in decimal, so the code 404 prints as "404".
		return String.format("%s", this.code);
	}

	public int getCode() {
		return this.code;
	}
}
