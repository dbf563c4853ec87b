package idm.internet.download.manager;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import androidx.appcompat.app.AppCompatActivity;

import core.AppUtils;

/**
 * Trampoline activity with no layout. Whether or not the launch succeeds, finish() in the finally
 * block always closes it.
 */
public class IDMTileSettingsActivity extends AppCompatActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// this little activity launches the Settings and closes
			// if for some reason the Settings activity wasn't able to open
			// we show a toast here
			Bundle appSetting = new Bundle();
			AppSettingInfo ai = new AppSettingInfo();
			// The long-pressed tile names itself; each tile has its own mode, as in IdmTileService.
			android.content.ComponentName tile = getIntent().getParcelableExtra(Intent.EXTRA_COMPONENT_NAME);
			String tileClass = tile != null ? tile.getClassName() : "";
			ai.setSettingMode(IDMTileServiceQuaternary.class.getName().equals(tileClass) ? 5
					: IDMTileServiceTertiary.class.getName().equals(tileClass) ? 4
					: IDMTileServiceSecondary.class.getName().equals(tileClass) ? 3 : 2);
			appSetting.putParcelable("ext_app_setting", ai);
			// The bundle holding AppSettingInfo under "ext_app_setting" reaches the settings
			// fragment as its arguments.
			Intent intent = new Intent(this, IDMSettingsActivity.class)
					.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, IDMSettingsActivity.SETTINGS_FRAGMENT)
					.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, appSetting)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		catch (Throwable e)
		{
			// The toast shows the raw exception message, which may be null.
			String msg = e.getMessage();
			AppUtils.toast(getApplicationContext(), msg);
		}
		finally
		{
			finish();
		}
	}
}
