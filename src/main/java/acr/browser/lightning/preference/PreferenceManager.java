package acr.browser.lightning.preference;

import android.content.Context;

import androidx.annotation.NonNull;

import app.core.AppSettings;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The browser's settings as the injected classes see them: a front for the app's one
 * AppSettings object.
 */
@Singleton
public class PreferenceManager {

    @NonNull
    private final AppSettings mSettings;

    @Inject
    public PreferenceManager(@NonNull Context context) {
        mSettings = AppSettings.get(context);
    }

    @NonNull
    public AppSettings getSettings() {
        return mSettings;
    }

    public boolean isAdBlockEnabled() {
        return mSettings.isAdblockEnabled();
    }
}
