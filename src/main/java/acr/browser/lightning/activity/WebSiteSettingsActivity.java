/*
 * Edits the ad-block status of a single site. onCreate reads the domain, loads its stored settings
 * in the background and only then enables Save. save() turns the checked button back into a
 * status, stores it in the background and, once that is done, hands the object back to the caller
 * and closes.
 */
package acr.browser.lightning.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aspsine.multithreaddownload.WebsiteSettingsInfo;

import app.core.BackgroundTask;
import app.core.DownloadManager2;

import idm.internet.download.manager.R;

/**
 * The settings of one site (extra "extra_domain"): whether ads are blocked on it. Saving returns
 * the site's settings as "extra_return_object", with the list position ("ext_position") and
 * selection ("ext_selected") the caller sent.
 */
public class WebSiteSettingsActivity extends MyAppCompatActivity {

    private String domain;
    private WebsiteSettingsInfo info;
    private RadioGroup adBlockGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        domain = getIntent().getStringExtra("extra_domain");
        if (TextUtils.isEmpty(domain)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_site_settings);
        setTitle(R.string.settings);
        ((TextView) findViewById(R.id.site_settings_domain)).setText(domain);
        adBlockGroup = findViewById(R.id.site_settings_ad_block);
        // Save stays off until the load finishes, because save() writes into info, which is null
        // until then.
        findViewById(R.id.site_settings_save).setEnabled(false);
        findViewById(R.id.site_settings_save).setOnClickListener(v -> save());

        new BackgroundTask<WebsiteSettingsInfo>(this) {
            @Override
            public WebsiteSettingsInfo doInBackground() throws Throwable {
                // The stored entry is looked up by domain; the cast is needed because the lookup's
                // result is not typed as WebsiteSettingsInfo.
                return (WebsiteSettingsInfo) DownloadManager2.getInstance(getApplicationContext()).getWebsiteSettings().get(domain);
            }

            @Override
            public void onSuccess2(WebsiteSettingsInfo result) {
                // With no stored entry a new one is made for the domain, so a site that has no
                // entry can still be edited and saved.
                info = result != null ? result : new WebsiteSettingsInfo().setTextA(domain);
                // status: 1 blocks ads, 0 whitelists the site, -1 leaves it to the app's setting
                adBlockGroup.check(info.getStatus() == 1 ? R.id.site_settings_ad_block_on
                        : info.getStatus() == 0 ? R.id.site_settings_ad_block_off : R.id.site_settings_ad_block_default);
                findViewById(R.id.site_settings_save).setEnabled(true);
            }
        }.execute();
    }

    private void save() {
        int checked = adBlockGroup.getCheckedRadioButtonId();
        // This reverses the mapping in onSuccess2: the off button gives 0, the on button 1, and
        // the default button or no checked button (id -1) gives -1.
        info.setStatus(checked == R.id.site_settings_ad_block_on ? 1 : checked == R.id.site_settings_ad_block_off ? 0 : -1);
        new BackgroundTask<Void>(this, true) {
            @Override
            public Void doInBackground() throws Throwable {
                DownloadManager2.getInstance(getApplicationContext()).saveWebsiteSettings(info);
                return null;
            }

            @Override
            public void onSuccess2(Void result) {
                // Position and selection come from the calling intent, defaulting to -1 and false,
                // and are set only after the save call has returned.
                info.setPosition(getIntent().getIntExtra("ext_position", -1));
                info.setSelected(getIntent().getBooleanExtra("ext_selected", false));
                setResult(RESULT_OK, new Intent().putExtra("extra_return_object", info));
                finish();
            }
        }.execute();
    }
}
