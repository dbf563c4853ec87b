/*
 * Builds content URIs under a main or a backup base URI, both resolved once from the context at
 * construction. The inner Builder appends up to two path segments and an optional backup query
 * flag to the chosen base. Creating a Builder also replaces the outer provider's context with the
 * application context when one exists.
 */
package app.core;

import android.content.Context;
import android.net.Uri;

public class StorageUriProvider {

    public Context context;
    public final Uri uri;
    public final Uri backupUri;


    public StorageUriProvider(final Context context) {
        this.context = context;
        this.uri = StorageUris.getUri(context);
        this.backupUri = StorageUris.getBackupUri(context);
    }

    public Builder builder() {
        return new Builder(context);
    }

    public final class Builder {

        public String firstPath;

        public String secondPath;

        public boolean backup;

        public BackupSettings.SettingsMode mode = BackupSettings.SettingsMode.UNDEFINED;

        public Builder(final Context context) {
            // The base URIs were already computed in the outer constructor, so swapping the
            // context here does not change them.
            StorageUriProvider.this.setContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }

        public Builder setMode(final BackupSettings.SettingsMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder setFirstPath(final String firstPath) {
            this.firstPath = firstPath;
            return this;
        }

        public Builder setBackup(final boolean backup) {
            this.backup = backup;
            return this;
        }

        public Builder setSecondPath(final String secondPath) {
            this.secondPath = secondPath;
            return this;
        }

        public Uri build() {
            // Chooses the base by the backup flag; buildUpon works on a copy, so the stored base
            // URIs stay unchanged.
            final Uri.Builder builder = (backup ? StorageUriProvider.this.getBackupUri() : StorageUriProvider.this.getUri()).buildUpon();

            // Null segments are skipped, and firstPath always comes before secondPath.
            if (this.firstPath != null) {
                builder.appendPath(firstPath);
            }
            if (this.secondPath != null) {
                builder.appendPath(secondPath);
            }
            // USER mode adds backup=true and any other mode except UNDEFINED adds backup=false;
            // for example, firstPath "a" with USER gives base/a?backup=true.
            if (this.mode != BackupSettings.SettingsMode.UNDEFINED) {
                builder.appendQueryParameter("backup", BackupSettings.SettingsMode.USER.equals(mode) ? "true" : "false");
            }
            return builder.build();

        }
    }


    private Context setContext(Context context) {
        return this.context = context;
    }

    private Uri getUri() {
        return uri;
    }

    private Uri getBackupUri() {
        return backupUri;
    }

}
