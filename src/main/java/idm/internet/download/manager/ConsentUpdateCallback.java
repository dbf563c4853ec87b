/*
 * Handles the result of a consent-info refresh started from the general settings screen. A failure
 * shows its message as an error. A successful update loads and shows the consent form when the
 * status is Required; otherwise it toasts the no_consent_info text, formatted with the brand name.
 */
package idm.internet.download.manager;

import com.appodeal.consent.ConsentInfoUpdateCallback;
import com.appodeal.consent.ConsentManager;
import com.appodeal.consent.ConsentManagerError;
import com.appodeal.consent.ConsentStatus;

import app.core.AppUtils;

public class ConsentUpdateCallback implements ConsentInfoUpdateCallback {
    public final IDMSettingsActivity.GeneralPreferenceFragment fragment;

    public ConsentUpdateCallback(IDMSettingsActivity.GeneralPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailed(ConsentManagerError error) {
        AppUtils.showError(fragment.getActivity(), error.getMessage());
    }

    @Override
    public void onUpdated() {
        if(ConsentManager.getStatus() == ConsentStatus.Required) {
            // The form callback reuses showConsentError, which shows only non-null errors, so a
            // null error from the form produces no dialog.
            ConsentManager.loadAndShowConsentFormIfRequired(fragment.getActivity(), error -> {
                showConsentError(error);
            });
        } else {
            AppUtils.toast(fragment.getActivity(), fragment.getString(R.string.no_consent_info,
                    fragment.getString(R.string.app_name_brand)));
        }
    }

    public final void showConsentError(ConsentManagerError error) {
        if(error != null) {
            AppUtils.showError(fragment.getActivity(), error.getMessage());
        }
    }
}
