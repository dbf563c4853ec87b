/*
 * Holds the request type for opening pages in new tabs: a list of url/title pairs, where they
 * open, and two flags set through chained setters.
 */
package acr.browser.lightning.bus;

import androidx.annotation.NonNull;

import com.aspsine.multithreaddownload.StringPair;

import java.util.ArrayList;

public final class BrowserEvents {
  /**
   * Never instantiated; the class only groups the browser event types.
   */
  private BrowserEvents() {
  }

  /**
   * Asks the browser to open one or more pages in new tabs (urls holds url/title pairs).
   */
  public static class OpenUrlInNewTab {
    public enum Location {
      NEW_TAB,
      INCOGNITO
    }

    /**
     * The caller's list is kept as passed, not copied, so later changes to it show through.
     */
    @NonNull public final ArrayList<StringPair> urls;
    @NonNull public final Location location;
    private boolean fromHistory;
    /**
     * Both flags start false until their setters are called; each setter returns this so the calls
     * can chain.
     */
    private boolean openInBackgroundTab;

    public OpenUrlInNewTab(@NonNull ArrayList<StringPair> urls, @NonNull Location location) {
      this.urls = urls;
      this.location = location;
    }

    public OpenUrlInNewTab(@NonNull String url, @NonNull Location location) {
      this.urls = new ArrayList<>(1);
      // A single url becomes a one-entry list with no title.
      this.urls.add(new StringPair(url, null));
      this.location = location;
    }

    public OpenUrlInNewTab setFromHistory(boolean fromHistory) {
      this.fromHistory = fromHistory;
      return this;
    }

    public boolean isFromHistory() {
      return fromHistory;
    }

    public OpenUrlInNewTab setOpenInBackgroundTab(boolean openInBackgroundTab) {
      this.openInBackgroundTab = openInBackgroundTab;
      return this;
    }

    public boolean isOpenInBackgroundTab() {
      return openInBackgroundTab;
    }
  }
}
