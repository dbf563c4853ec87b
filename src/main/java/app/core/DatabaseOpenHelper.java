package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database: DownloadInfoDao.createTables builds the schema of a new file and
 * DownloadInfoDao.upgrade applies the steps for an older one (its last step is version 71).
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "download.db";
    public static final int DATABASE_VERSION = 71;

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DownloadInfoDao.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DownloadInfoDao.upgrade(db, oldVersion, newVersion);
    }
}
