package app.core;

/**
 * Single-method executor; when and on which thread the command runs is left to the implementation.
 */
public interface Executor2 {

	/**
	 * Executes the given command.
	 *
	 * @param command the runnable task
	 */
	void execute( Runnable command);
}
