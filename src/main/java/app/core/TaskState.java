/*
 * Lists the lifecycle states that a task can be in.
 */
package app.core;

public enum TaskState {
    CREATED,
    RUNNING,
    FAILED,
    COMPLETED;

    TaskState() {
    }
}
