/*
 * Assigns a history database to the main activity's field from outside the activity.
 */
package app.core;

import acr.browser.lightning.database.HistoryDatabase;

import idm.internet.download.manager.MainActivity;

public abstract class HistoryDatabaseInjector implements Injector {

    public static void inject(MainActivity mainActivity, HistoryDatabase historyDatabase) {
        mainActivity.historyDatabase = historyDatabase;
    }
}
