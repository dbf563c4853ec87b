/*
 * The two states of a worker: Idle or Busy.
 */
package app.core;

public enum WorkerState {
   Idle,
   Busy;

}
