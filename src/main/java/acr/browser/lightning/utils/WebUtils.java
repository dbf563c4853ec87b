package acr.browser.lightning.utils;

import acr.browser.lightning.database.HistoryDatabase;

import android.app.Activity;
import android.webkit.WebViewDatabase;

import androidx.annotation.NonNull;

/**
 * Clears what the browser keeps of the pages the user visited.
 */
public final class WebUtils {

    private WebUtils() {
    }

    /**
     * Deletes the history visited between fromDate and toDate (milliseconds; a value of 0 or less
     * leaves that side open). When the whole history goes, the WebView's saved form data goes too.
     */
    public static void clearHistory(@NonNull Activity activity, @NonNull HistoryDatabase historyDatabase, long fromDate, long toDate) {
        historyDatabase.deleteHistory(fromDate, toDate);
        if (fromDate <= 0 && toDate <= 0) {
            try {
                WebViewDatabase.getInstance(activity).clearFormData();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
