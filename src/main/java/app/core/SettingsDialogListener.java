/*
 * Bridges a dialog button click to the browser activity's static settings handler. The constructor
 * captures the activity, a platform dialog, the web view, an edit text, a list, a material edit
 * text, three seek bars and five checkboxes. On click, these are passed along with the dialog and
 * choice that the click supplies, so the handler reads the controls' state at click time.
 */
package app.core;

import acr.browser.lightning.activity.BrowserActivity;
import acr.browser.lightning.view.LightningView;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.SeekBar;

import carbon.widget.CheckBox;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

public final class SettingsDialogListener implements MaterialDialog.AppDialogListener {

	public final BrowserActivity activity;
	public final Dialog dialog;
	public final LightningView lightningView;
	public final CheckBox checkBox;
	public final EditText editText;
	/**
	 * Raw, untyped List, passed through to the handler unchanged.
	 */
	public final List list;
	public final MaterialEditText materialEditText;
	public final SeekBar seekBar;
	public final SeekBar seekBar1;
	public final SeekBar seekBar2;
	public final CheckBox checkBox1;
	public final CheckBox checkBox2;
	public final CheckBox checkBox3;
	public final CheckBox checkBox4;

	public SettingsDialogListener(final BrowserActivity activity, final Dialog dialog,
			final LightningView lightningView, final CheckBox checkBox, final EditText editText, final List list,
			final MaterialEditText materialEditText, final SeekBar seekBar, final SeekBar seekBar1, final SeekBar seekBar2,
			final CheckBox checkBox1, final CheckBox checkBox2,
			final CheckBox checkBox3, final CheckBox checkBox4) {

		this.activity = activity;
		this.dialog = dialog;
		this.lightningView = lightningView;
		this.checkBox = checkBox;
		this.editText = editText;
		this.list = list;
		this.materialEditText = materialEditText;
		this.seekBar = seekBar;
		this.seekBar1 = seekBar1;
		this.seekBar2 = seekBar2;
		this.checkBox1 = checkBox1;
		this.checkBox2 = checkBox2;
		this.checkBox3 = checkBox3;
		this.checkBox4 = checkBox4;
	}

	@Override
	public final void onClick(final MaterialDialog dialog, final Sentiment which) {
		// Two dialogs reach the handler: the captured platform Dialog and the MaterialDialog
		// parameter that delivered the click, followed by the chosen button.
		BrowserActivity.applySettings(this.activity, this.dialog, this.lightningView, this.checkBox, this.editText, this.list, this.materialEditText, this.seekBar, this.seekBar1, this.seekBar2, this.checkBox1, this.checkBox2, this.checkBox3, this.checkBox4, dialog, which);
	}
}
