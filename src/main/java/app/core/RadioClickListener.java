/*
 * Stores the state captured when a dialog with three radio buttons was built. A click from that
 * dialog is passed to MainActivity.onRadioClick, so the decision logic lives in the activity.
 */
package app.core;

import carbon.widget.RadioButton;

import idm.internet.download.manager.MainActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class RadioClickListener implements MaterialDialog.AppDialogListener {
   public final MainActivity activity;
   public final RadioButton firstButton;
   public final RadioButton secondButton;
   public final boolean flag1;
   public final boolean flag2;
   public final RadioButton thirdButton;
   /**
    * Shared mutable flag, so the activity and the handler can see each other's updates between
    * clicks.
    */
   public final AtomicBoolean atomicFlag;
   public final boolean flag3;
   public final boolean flag4;

   public RadioClickListener(MainActivity $activity, RadioButton $firstButton, RadioButton $secondButton, boolean $flag1, boolean $flag2, RadioButton $thirdButton, AtomicBoolean $atomicFlag, boolean $flag3, boolean $flag4) {
      this.activity = $activity;
      this.firstButton = $firstButton;
      this.secondButton = $secondButton;
      this.flag1 = $flag1;
      this.flag2 = $flag2;
      this.thirdButton = $thirdButton;
      this.atomicFlag = $atomicFlag;
      this.flag3 = $flag3;
      this.flag4 = $flag4;
   }

   @Override
   public final void  onClick(MaterialDialog dialog, Sentiment sentiment) {
      // Adds the dialog and the sentiment of the pressed button to the captured values, in the
      // order the static handler expects.
      MainActivity.onRadioClick(activity, firstButton, secondButton, flag1, flag2, thirdButton, atomicFlag, flag3, flag4, dialog, sentiment);
   }
}
