/*
 * Lifecycle observer that cancels a coroutine Job once its lifecycle reaches onDestroy. register
 * and unregister add it to that lifecycle or remove it, so register must run before destruction
 * for the cancel to happen.
 */
package app.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import kotlinx.coroutines.Job;

public final class JobCancelObserver extends LifecycleDelegate {
  public final Lifecycle lifecycle;
  public final Job job;

  public JobCancelObserver(Lifecycle lifecycle, Job job) {
    super(null);
    this.lifecycle = lifecycle;
    this.job = job;
  }

  @Override
  public void onDestroy(LifecycleOwner owner) {
    this.cancel();
  }

  // Cancels the job without a cause.
  public void cancel() {
    Job.DefaultImpls.cancel$default(this.job, null, 1, null);
  }

  @Override
  public void unregister() {
    this.lifecycle.removeObserver(this);
  }

  @Override
  public void register() {
    this.lifecycle.addObserver(this);
  }
}
