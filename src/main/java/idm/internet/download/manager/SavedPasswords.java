/*
 * Lists saved site credentials and lets the user add, edit or delete one, or delete all of them.
 * Every change goes through LoadPasswordsTask. Its optional Task writes to the database, then it
 * reads all credentials, sorts them by domain and refills PasswordAdapter, switching the progress
 * bar, empty view, list and add button around the load. Row menus reach back here through
 * ItemMenuClickListener and PopupMenuItemListener by way of the adapter's activity field. When the
 * screen is destroyed, refreshPasswords is submitted to JsonHelper.
 */
package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.core.MaterialDialog;
import core.AppUtils;
import app.core.BackgroundTask2;
import core.CompareHelper;
import app.core.Credential;
import app.core.DownloadManager;
import app.core.JsonHelper;
import app.core.Sentiment;
import app.core.Task;

import carbon.widget.CheckBox;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class SavedPasswords extends MyAppCompatActivity {

	/**
	 * Views bound once in onCreate and shared with LoadPasswordsTask, which shows the progress bar
	 * while loading and then shows either the list or the empty view.
	 */
	public MaterialProgressBar progressBar;
	public MyTextView emptyView;
	public FloatingActionButton fab;
	public ListView listView;
	public PasswordAdapter adapter;
	public Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_screen);

		progressBar = findViewById(R.id.progress_bar);
		// Shown at once because the first load starts at the end of onCreate.
		progressBar.setVisibility(View.VISIBLE);

		toolbar = findViewById(R.id.toolbar);
		listView = findViewById(R.id.list_item);
		emptyView = findViewById(R.id.empty_view);
		emptyView.setTextColor(AppUtils.getTextColor(getApplicationContext()));

		TextView emptyTitle = findViewById(R.id.text_title);
		emptyTitle.setTextColor(AppUtils.getTextColor(getApplicationContext()));
		fab = findViewById(R.id.fab);

		// Starts empty; only LoadPasswordsTask.onPostExecute fills it.
		adapter = new PasswordAdapter(new ArrayList<>());
		listView.setAdapter(adapter);

		toolbar.setTitle(getString(R.string.saved_passwords));
		// A failure here is ignored; the title, icon and back handler are still set on the toolbar
		// itself.
		try {
			setSupportActionBar(toolbar);
		} catch (Exception e) {}
		toolbar.setNavigationIcon(R.drawable.arrow_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				try {
					finish();
				} catch (Exception e) {}
			}
		});

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Null opens a blank dialog, and saving it passes id 0L to saveCredential.
				showCredentialDialog(null);
			}
		});

		// No task is given, so this only loads the current credentials, and no completion toast
		// appears.
		new LoadPasswordsTask(null).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Cleared first so that inflating again does not add the items a second time.
		menu.clear();
		getMenuInflater().inflate(R.menu.password_menu, menu);
		// Tint is applied only when the settings hold one; null keeps the menu resource's own icon
		// colour.
		Integer iconTint = AppUtils.getSettings(getApplicationContext()).getIconTint();
		if (iconTint != null) {
			DownloadUtils.tintMenuItem(menu.findItem(R.id.action_trash), iconTint);
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Once the screen closes, refreshPasswords is handed to JsonHelper.submit so the edits
		// made here reach AppUtils and DownloadService.
		JsonHelper.getInstance().submit(() -> refreshPasswords());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_trash) {
			// With an empty list only a toast is shown; no dialog opens and the database is not
			// called.
			if (adapter.getCount() == 0) {
				AppUtils.toast(getApplicationContext(),
						getString(R.string.nothing_to_delete));
			} else {
				new MaterialDialog.Builder(SavedPasswords.this)
						.cancelable(false)
						.content(getString(R.string.title_delete_all_password))
						.positiveText(getString(R.string.action_yes))
						.negativeText(getString(R.string.action_no))
						.onPositive(new MaterialDialog.AppDialogListener() {
							@Override
							public void onClick(MaterialDialog dialog, Sentiment which)
							{
								try {
									// clearCredentials runs as the task's step, and the reload
									// that follows shows whatever is left in the database.
									new LoadPasswordsTask(() -> {
										DownloadManager.getInstance()
												.getDatabase()
												.clearCredentials();
									}).execute();
								} catch (Exception e) {
									AppUtils.showError(getApplicationContext(),
											e.getMessage());
								}
							}
						})
						.show();
			}
		}
		return true;
	}

	/**
	 * Shows the dialog to add a new credential or edit an existing one.
	 * @param current {@link Credential} if to be edit, {@code null}
	 *                when new credential.
	 */
	public void showCredentialDialog(Credential current) {
		View layout = getLayoutInflater().inflate(R.layout.dialog_password, null);
		MaterialEditText urlField = layout.findViewById(R.id.edit_url);
		MaterialEditText usernameField = layout.findViewById(R.id.edit_username);
		MaterialEditText passwordField = layout.findViewById(R.id.edit_password);
		CheckBox favoriteCheck = layout.findViewById(R.id.check_favorite);

		// For an edit, only the non-empty text fields are prefilled, but the subdomain flag is
		// always copied.
		if (current != null) {
			if (!AppUtils.isEmpty(current.getDomain())) {
				urlField.setText(current.getDomain());
			}
			if (!AppUtils.isEmpty(current.getUsername())) {
				usernameField.setText(current.getUsername());
			}
			if (!AppUtils.isEmpty(current.getPassword())) {
				passwordField.setText(current.getPassword());
			}
			favoriteCheck.setChecked(current.isUseForSubdomain());
		}

		new MaterialDialog.Builder(this)
				.canceledOnTouchOutside(false)
				.autoDismiss(false)
				.title(getString(R.string.site_password))
				.customView(layout, false)
				.positiveText(getString(R.string.action_ok))
				.negativeText(getString(R.string.action_cancel))
				.onPositive(new MaterialDialog.AppDialogListener() {
					@Override
					public void onClick(MaterialDialog dialog, Sentiment which)
					{
						final String url = 	urlField.getText().toString().trim();
						final String username = usernameField.getText().toString().trim();
						final String password = passwordField.getText().toString().trim();
						final boolean favorite = favoriteCheck.isChecked();

						// A URL is required, plus a username or a password; a URL with both
						// username and password blank goes to the error dialog below.
						if (url.length() > 0 && (username.length() > 0 || password.length() > 0)) {
							// Only the host extracted from the URL is stored as the domain; if
							// none can be extracted, an invalid-URL error shows and this dialog
							// stays open.
							final String domain = AppUtils.extractHost(url);

							if (AppUtils.isEmpty(domain)) {
								new MaterialDialog.Builder(SavedPasswords.this)
										.title(getString(R.string.error) + "!")
										.content(getString(R.string.invalid_url))
										.positiveText(getString(R.string.action_close))
										.show();
								return;
							}
							dialog.dismiss();

							new LoadPasswordsTask(() -> {
								DownloadManager.getInstance()
										.getDatabase()
										.saveCredential((current != null ? current.getId() : 0L),
												domain, username, password, favorite);
							}).execute();
						} else {
							new MaterialDialog.Builder(SavedPasswords.this)
									.title(getString(R.string.error) + "!")
									.content(getString(R.string.missing_name_or_folder))
									.positiveText(getString(R.string.action_close))
									.show();
						}
					}
				})
				.onNegative((dialog, which) -> dismissDialog(dialog, which))
				.show();
	}

	/**
	 * Holds a row's child views in the row's tag so that recycled rows skip the view lookups.
	 */
	public static class ViewHolder
	{
		public MyTextView indexView;
		public MyTextView domainView;
		public MyTextView usernameView;
		public MyTextView passwordView;
		public LinearLayout menuButton;
		public MyTextView statusView;
	}

	public class PasswordAdapter extends ArrayAdapter<Credential> {

		// Hosting activity, used by the item menu listeners
		public final SavedPasswords activity = SavedPasswords.this;

		public PasswordAdapter(List<Credential> credentials)
		{
			super(SavedPasswords.this, 0, credentials);
		}

		@Override
		public View getView(int pos, View currentView, ViewGroup parent) {
			Credential credential = getItem(pos);
			ViewHolder holder;

			// A null view means there is no recycled row, so a new one is inflated and its holder
			// is attached; otherwise the holder is read back from the tag.
			if (currentView == null) {
				currentView = getLayoutInflater().inflate(R.layout.password_item,
						null, false);
				holder = new ViewHolder();
				holder.indexView = currentView.findViewById(R.id.index);
				holder.domainView = currentView.findViewById(R.id.domain);
				holder.usernameView = currentView.findViewById(R.id.edit_username);
				holder.passwordView = currentView.findViewById(R.id.edit_password);
				holder.menuButton = currentView.findViewById(R.id.menu_button);
				holder.statusView = currentView.findViewById(R.id.status_icon);
				currentView.setTag(holder);
			} else {
				holder = (ViewHolder) currentView.getTag();
			}
			
			// The index shown is 1-based: position 0 shows "1".
			holder.indexView.setText(String.valueOf(pos + 1));
			holder.domainView.setText(credential.getDomain());
			holder.usernameView.setText(Html.fromHtml(
					getString(R.string.username) + ": <b>" + credential.getUsername() + "</b>"));
			holder.passwordView.setText(Html.fromHtml(
					getString(R.string.password) + ": <b>" + credential.getDisplayPassword() + "</b>"));
			// The status icon shows only for credentials flagged for subdomain use.
			holder.statusView.setVisibility(credential.isUseForSubdomain() ? View.VISIBLE : View.GONE);
			// A new listener is set on every bind because a recycled row may now show a different
			// credential.
			holder.menuButton.setOnClickListener(new ItemMenuClickListener(this, credential));

			return currentView;
		}
	}

	/**
	 * Orders by domain through CompareHelper; if the comparison throws, the pair is treated as
	 * equal instead of ending the sort with an exception.
	 */
	public static int compareCredentials(CompareHelper cmp, Credential o1, Credential o2) {
		try {
			return cmp.compare(o1.getDomain(), o2.getDomain());
		} catch (Exception e) {
			return 0;
		}
	}

	public class LoadPasswordsTask extends BackgroundTask2<Void> {

		/**
		 * Filled by doInBackground, then emptied once onPostExecute has copied it into the
		 * adapter.
		 */
		public final List<Credential> results = new ArrayList<>();
		/**
		 * The optional database change run before loading; it is set to null if it throws, which
		 * also suppresses the completion toast.
		 */
		public Task task;

		public LoadPasswordsTask(Task task)
		{
			this.task = task;
		}

		@Override
		public void onPreExecute()
		{
			progressBar.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			fab.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}

		@Override
		public Void doInBackground()
		{
			if (task != null) {
				// If the change throws, the error is shown and task is cleared, but loading still
				// continues so the list shows what the database currently holds.
				try {
					task.run();
				} catch (Throwable e) {
					task = null;
					AppUtils.showError(SavedPasswords.this, e.getMessage());
				}
			}
			// Takes the values of the credentials map, so the order comes only from the sort
			// below.
			results.addAll(DownloadManager.getInstance()
					.getDatabase().getCredentialsMap().values());
			final CompareHelper cmp = new CompareHelper();
			Collections.sort(results, (o1, o2) -> {
					return compareCredentials(cmp, o1, o2);
			});
			return null;
		}

		@Override
		public void onPostExecute(Void result)
		{
			// The toast appears only when a task was given and did not throw.
			if (task != null) {
				AppUtils.toast(getApplicationContext(),
						getString(R.string.msg_task_complete));
			}
			progressBar.setVisibility(View.GONE);
			// Load passwords to list
			adapter.clear();
			for (Credential credential : results) {
				adapter.add(credential);
			}
			// Cleared so the loaded credentials are not kept in two lists.
			results.clear();

			// An empty result shows the empty view in place of the list.
			if (adapter.getCount() == 0) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
			// The add button hidden in onPreExecute comes back only here, after the list is
			// filled.
			fab.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Target of the Cancel button in showCredentialDialog; which is ignored.
	 */
	public static void dismissDialog(MaterialDialog dialog, Sentiment which) {
		dialog.dismiss();
	}

	/**
	 * Calls AppUtils.refreshCredentials with true, then DownloadService.refreshCredentials with
	 * the application context; it runs through onDestroy.
	 */
	public final void refreshPasswords() {
		AppUtils.refreshCredentials(true);
		DownloadService.refreshCredentials(getApplicationContext());
	}
}
