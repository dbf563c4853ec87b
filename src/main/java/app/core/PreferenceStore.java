package app.core;

/**
 * The index of the site settings that came with the app's configuration.
 */
public class PreferenceStore extends SiteSettingsIndex {
    public PreferenceStore(boolean enableWildcards) {
        super(enableWildcards);
    }
}
