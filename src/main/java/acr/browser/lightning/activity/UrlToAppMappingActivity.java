/*
 * Lets the user list, add, edit, sort, import, export and reset records that pair a domain with an
 * app mapping, by filling in the hooks of the generic ObjectCrudActivity base. Database rows
 * become DomainMapping objects through getNextRecord, and the current sort id picks both the ORDER
 * BY fragment and the checked menu item. Import and export use one "domain mapping" line per
 * record. Single edits go through a dialog that saves on a BackgroundTask, while bulk saves merge
 * domains in saveRecords before one saveAll call.
 */
package acr.browser.lightning.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ironsource.adapters.aps.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import core.AppUtils;
import app.core.BackgroundTask;
import app.core.DomainMapping;
import app.core.DownloadManager2;
import app.core.MaterialDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UrlToAppMappingActivity extends ObjectCrudActivity<DomainMapping> {

	/**
	 * Sort ids are saved in the app prefs and turned into ORDER BY fragments and menu items; any
	 * unknown id acts like SORT_DOMAIN_NAME_ASC.
	 */
	protected static final int SORT_DOMAIN_NAME_ASC = 1;
    protected static final int SORT_DOMAIN_NAME_DESC = 2;
    protected static final int SORT_MAPPING_ASC = 3;
    protected static final int SORT_MAPPING_DESC = 4;

	@Override
	public boolean isHelpSupported() {return true;}

	@Override
	public boolean isImportSupported() {
		return true;
	}

	@Override
	public boolean isExportSupported() {
		return true;
	}

	@Override
	public boolean isResetSupported() {
		return true;
	}

	@Override
	public boolean isSortSupported() {return true;}

	@Override
	public CharSequence getActivityTitle(Context context) {
		return context.getString(R.string.url_app_mapping);
	}

	@Override
	public void showHelp() {
		// The help text gets bold domain and mapping labels, then three sample lines in the same
		// "domain mapping" form that import reads.
		new MaterialDialog.Builder(this)
				.title(R.string.help)
				.cancelable(false)
				.content(TextUtils.concat(getBoldStringNewLineSupport(R
						.string.help_url_mapping, new int[]{R
						.string.domain, R.string.mapping}), "\n● play.google.com com.android.vending/com.google.android.finsky.activities.MainActivity\n● *.youtube.com com.google.android.youtube,com.google.android.apps.youtube.music\n● reddit com.reddit.frontpage"))
				.positiveText(getString(R.string.button_ok))
				.show();
	}

	@Override
	@NonNull
	public String getDatabaseTableName() {
		return "url_app_mapping_details";
	}

	@Override
	@NonNull
	public String getExportDataForRecord(DomainMapping obj) throws Exception {
		// Writes domain, one space, then mapping, for example "reddit com.reddit.frontpage", which
		// getImportRecordFromData splits back apart.
		return obj.getDomain() + " " + obj.getMapping();
	}

	@Nullable
	@Override
	public DomainMapping getImportRecordFromData(String lineData) {
		try{
			// Splits on runs of whitespace, so "  reddit   com.reddit.frontpage  " gives two
			// tokens; any tokens after the second are ignored.
			String[] array = lineData.trim().split("\\s+");
			if(array.length>=2){
				// The domain is normalized with AppUtils.getDomainName, the same step the dialog
				// uses, so imported and typed domains match.
				String domain = AppUtils.getDomainName(array[0].trim()), mapping = array[1].trim();
				// As in the dialog, "intent" is refused as a domain in any letter case, and empty
				// parts are refused too; such lines, and any exception, yield null.
				if(!TextUtils.isEmpty(domain) && !TextUtils.isEmpty(mapping) && !"intent".equalsIgnoreCase(domain)){
					return new DomainMapping(0, domain, mapping);
				}
			}
		}catch(Throwable ig){}
		return null;
	}

	/**
	 * getColumnIndex can return -1, which lint flags; the code assumes the _id, domain and mapping
	 * columns always exist.
	 */
	@SuppressLint("Range")
	@Override
	public DomainMapping getNextRecord(Cursor cursor) {
		return new DomainMapping(
				cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)),
				cursor.getString(cursor.getColumnIndex("domain")),
				cursor.getString(cursor.getColumnIndex("mapping")));
	}

	@Nullable
	@Override
	public String getDatabaseTableSortBy(int sortId) {
		switch (sortId) {
			case SORT_DOMAIN_NAME_DESC:
				return "domain desc";
			case SORT_MAPPING_ASC:
				return "mapping";
			case SORT_MAPPING_DESC:
				return "mapping desc";
		}
		// SORT_DOMAIN_NAME_ASC and any unknown id both end here, sorting by domain ascending.
		return "domain";
	}

	@Override
	public String getResetAssetFile() throws Exception {
		return "domain_app_mapping.txt";
	}

	@Override
	public int getSortId() {
		return AppUtils.getPrefs(this).getSortId();
	}

	@Override
	public void saveSortId(int id) {
		AppUtils.getPrefs(this).setSortId(id, true);
	}

	@Override
	public int getMenuXml() {
		return R.menu.sort_url_app_mapping;
	}

	@Override
	public void setMenuIdFromSortId(Menu menu, int sortId) {
		if(sortId == SORT_MAPPING_DESC) menu.findItem(R.id.menu_sort_mapping_desc).setChecked(true);
		else if(sortId == SORT_MAPPING_ASC) menu.findItem(R.id.menu_sort_mapping_asc).setChecked(true);
		else if(sortId == SORT_DOMAIN_NAME_DESC) menu.findItem(R.id.menu_sort_domain_name_desc).setChecked(true);
		else menu.findItem(R.id.menu_sort_domain_name_asc).setChecked(true);
    }

    @Override
    public int getSortIdFromMenuId(int menuId) {
		switch (menuId){
			case R.id.menu_sort_domain_name_desc: return SORT_DOMAIN_NAME_DESC;
			case R.id.menu_sort_mapping_asc: return SORT_MAPPING_ASC;
			case R.id.menu_sort_mapping_desc: return SORT_MAPPING_DESC;
			default: return SORT_DOMAIN_NAME_ASC;
		}
    }

	@Override
	public void onAddRecordAction() {
		// Position -1 with a null model puts the shared dialog into add mode.
		openMappingDialog(-1, null);
	}

	@Override
	public void onEditRecordAction(int index, DomainMapping obj) {
		openMappingDialog(index, obj);
	}

	private void openMappingDialog(final int position, @Nullable final DomainMapping model) {
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_url_app_mapping, null);
		final MaterialEditText domainInput = dialogView.findViewById(R.id.domain);
		final EditText appIdInput = dialogView.findViewById(R.id.mapping);
		if(model!=null){
			domainInput.setText(model.getDomain());
			appIdInput.setText(model.getMapping());
		}
		// autoDismiss(false) keeps the dialog open after a validation error; it closes only on
		// Cancel or after a successful save.
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this).autoDismiss(false)
				.title(R.string.url_app_mapping)
				.cancelable(false)
				.customView(dialogView, true);
		builder.positiveText(model==null ? R.string.action_add : R.string.save).negativeText(R.string.action_cancel)
				.onNegative((dialog, action) -> dialog.dismiss()).onPositive((dialog, action) -> {
					String tempDomain = MyAppCompatActivity.getTrimmedText(domainInput);
					String domain = AppUtils.getDomainName(tempDomain);
					String mapping = MyAppCompatActivity.getTrimmedText(appIdInput);
					// Both fields are checked before returning, so both error messages can show at
					// once.
					if(TextUtils.isEmpty(domain) || TextUtils.isEmpty(mapping)){
						if(TextUtils.isEmpty(domain)){
							domainInput.setError(getString(R.string.error_is_empty, getString(R.string.domain)));
						}
						if(TextUtils.isEmpty(mapping)){
							appIdInput.setError(getString(R.string.error_is_empty, getString(R.string.mapping)));
						}
					} else if("intent".equalsIgnoreCase(domain)){
						domainInput.setError(getString(R.string.error_folder_name_ignored, getString(2131953655)));
					} else {
						new BackgroundTask<DomainMapping>(dialog, false) {
							@Override
							public DomainMapping doInBackground() throws Throwable {
								// In edit mode the existing list object is changed in place before
								// saving, so it is not copied.
								DomainMapping tempObj = model==null ? new DomainMapping() : model;
								tempObj.setDomain(domain);
								tempObj.setMapping(mapping);
								DownloadManager2.getInstance(getApplicationContext()).save(tempObj, getString(R.string.normalizing_url_mapping_database));
								return tempObj;
							}
							@Override
							public void onSuccess2(DomainMapping result) throws Throwable {
								// A new record is appended; an edited one replaces the entry at
								// its original position.
								if(model==null) addRecord(result);
								else updateRecord(position, result);
								AppUtils.toast(getApplicationContext(), getString(model==null ? R.string.url_app_mapping_saved : R.string.url_app_mapping_saved_changes));
								dialog.dismiss();
							}
						}.execute();
					}
		}).show();
	}

	@Override
	@WorkerThread
	public void saveRecords(List<DomainMapping> list, boolean keepExisting) {

		// Keyed by domain, so duplicate domains collapse; LinkedHashMap keeps the order in which
		// they were first added.
		Map<String, String> mappingList = new LinkedHashMap<>();

		// records already in the database win over new ones with the same domain
		if(keepExisting){
			List<DomainMapping> existingList = getAllRecordsFromDatabase();
			for (DomainMapping obj : existingList){
				mappingList.put(obj.getDomain(), obj.getMapping());
			}
			existingList.clear();
		}

		for (DomainMapping obj : list){
			// The first entry for a domain wins, both against the database and within the list.
			// Example: with keepExisting set, existing reddit→A plus a new list of reddit→B and
			// youtube→C gives reddit→A, youtube→C.
			if(!mappingList.containsKey(obj.getDomain())) mappingList.put(obj.getDomain(), obj.getMapping());
		}

		// With keepExisting false, only the new list's entries are passed, with duplicate domains
		// already removed.
		DownloadManager2.getInstance(getApplicationContext()).saveAll(mappingList);

		mappingList.clear();
	}
}
