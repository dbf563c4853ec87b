/*
 * Forwards checkbox state changes to DownloadDialogs.handleCheckedChanged. Each call passes an
 * edit text, a view and four checkboxes captured at construction, together with the toggled button
 * and its new state.
 */
package app.core;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import carbon.widget.CheckBox;
import idm.internet.download.manager.DownloadDialogs;

public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
   public final EditText editText;
   public final View view;
   public final CheckBox checkBox1;
   public final CheckBox checkBox2;
   public final CheckBox checkBox3;
   public final CheckBox checkBox4;

   /**
    * All six references are kept as given and passed unchanged on every change event.
    */
   public CheckedChangeHandler(EditText editText, View view, CheckBox checkBox1, CheckBox checkBox2, CheckBox checkBox3, CheckBox checkBox4) {
      this.editText = editText;
      this.view = view;
      this.checkBox1 = checkBox1;
      this.checkBox2 = checkBox2;
      this.checkBox3 = checkBox3;
      this.checkBox4 = checkBox4;
   }

   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      DownloadDialogs.handleCheckedChanged(this.editText, this.view, this.checkBox1, this.checkBox2, this.checkBox3, this.checkBox4, button, isChecked);
   }
}
