/*
 * Joins ScheduledFuture and Delayed into one type without declaring any members.
 */
package app.core;

import java.util.concurrent.ScheduledFuture;

public interface ScheduledJob extends ScheduledFuture, Delayed {
}
