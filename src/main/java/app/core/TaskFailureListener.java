/*
 * Failure listener for a task that keeps a tracker object and a list, both stored as passed.
 */
package app.core;

import com.huawei.hmf.tasks.OnFailureListener;

import java.util.List;

public final class TaskFailureListener implements OnFailureListener {
   public final com.my.tracker.obfuscated.d tracker;
   public final List items;

   public TaskFailureListener(com.my.tracker.obfuscated.d tracker, List items) {
      this.tracker = tracker;
      this.items = items;
   }
}
