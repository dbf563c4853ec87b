/*
 * Owns a single DatabaseOpenHelper created from the given context and passes database requests
 * straight to it.
 */
package app.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseHolder {

    public final DatabaseOpenHelper helper;

    public DatabaseHolder(Context context) {
        helper = new DatabaseOpenHelper(context);
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    public SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    /**
     * Returns exactly what getWritableDatabase returns.
     */
    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

}
