/*
 * Shows the browser's visit history as a list that can be searched, filtered by a date range,
 * sorted, capped in length, multi-selected and then opened, copied, shared or deleted. Every
 * filter change goes through initiateLoad, which cancels any running LoadDataTask and starts a new
 * one with the current search, dates, sort and limit. On its first run the task fills the
 * activity's originalValues cache and historyCount from the database; later runs filter, sort and
 * cap that cache in memory when it holds the whole history, and query the database otherwise.
 * Results reach HistoryAdapter through onDataLoaded, and the adapter's selection map drives
 * toggleMultiSelect, which swaps the toolbar between filter actions and bulk actions. Row icons
 * come from iconCache, which is built once from bundled drawables, letter icons and favicon files
 * found in the cache directory.
 */
package acr.browser.lightning.activity;

import acr.browser.lightning.bus.BrowserEvents;
import acr.browser.lightning.database.HistoryRecord;
import acr.browser.lightning.utils.WebUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.RadioButton;

import com.ironsource.adapters.aps.R;
import com.rengwuxian.materialedittext.EImageView;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.LTextView;

import acr.browser.lightning.utils.LetterIconDrawable;
import app.core.MaterialDialog;
import com.squareup.otto.Bus;

import idm.internet.download.manager.DownloadUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Activity holding the history screen; the filter fields below always describe the query behind
 * the rows on screen, because each handler writes them before it calls initiateLoad.
 */
public class BrowserHistoryActivity extends
		MyAppCompatActivity
{
	/**
	 * Receives the open-in-new-tab events posted by openTab; it is filled by the component
	 * injection in onCreate.
	 */
	@Inject
	Bus mEventBus;
	/**
	 * Source for loading, counting and deleting history; it is injected in onCreate before the
	 * first load needs it.
	 */
	@Inject
	acr.browser.lightning.database.HistoryDatabase mHistoryDatabase;
	
	private Toolbar toolbar;
	private RecyclerView list;
	private TextView record_count;
	private View loading;
	/**
	 * The load currently running, if any; it is kept so initiateLoad and onDestroy can cancel it
	 * and no older result lands after a newer one.
	 */
	private app.core.BackgroundTask2 task;
	/**
	 * Current search text; it starts null, which LoadDataTask turns into an empty query, and it is
	 * set to "" when the search view opens or closes.
	 */
	private String lastSearchString;
	/**
	 * Start of the date filter in epoch milliseconds, with 0 or less meaning no lower bound.
	 */
	private long lastStartDate;
	/**
	 * End of the date filter in epoch milliseconds, set to the end of the chosen day; 0 or less
	 * means no upper bound.
	 */
	private long lastEndDate;
	/**
	 * Sort code shared with LoadDataTask and the menu: 0 newest first, 1 oldest first, 2 title
	 * descending, 3 title ascending.
	 */
	private int lastSort;
	/**
	 * Maximum rows to show; 0 means all, matching the "all" radio button in the limit dialog.
	 */
	private int lastLimit;
	/**
	 * Row background for unselected rows; one shared Drawable instance is set on every such row.
	 */
	private Drawable normalDrawable;
	private Drawable selectedDrawable;
	/**
	 * Adapter over the visible rows; it is created in onCreate before the first load so
	 * onDataLoaded always has a target.
	 */
	private HistoryAdapter adapter;
	/**
	 * Total number of history rows in the database as last counted; it is compared with the size
	 * of originalValues to decide whether in-memory filtering is possible, and it is reduced by
	 * hand after single or bulk deletes.
	 */
	private int historyCount = 0;
	/**
	 * Cache of loaded records keyed by record id, filled once on a background thread by
	 * LoadDataTask and read there again on later loads; it is set back to null after a clear so
	 * the next load rebuilds it.
	 */
	private LinkedHashMap<Long, acr.browser.lightning.database.HistoryRecord> originalValues;
	/**
	 * Request code for the share chooser, matched in onActivityResult to clear the selection after
	 * a share.
	 */
	private static final int INTENT_SHARE_TEXT = 1;
	/**
	 * Fallback icon for rows with no domain or no matching cache entry; it is created together
	 * with the rest of iconCache.
	 */
	private Drawable defaultIcon;
	/**
	 * Icon lookup keyed by exact domain, by a regional wildcard that ends in a dot, or by a single
	 * lowercase letter or digit; the letter and digit keys are what getIcon falls back to.
	 */
	private final java.util.Map<String, Drawable> iconCache = new java.util.HashMap<>(40);
	
	/**
	 * Registers one icon under a domain and its "m.", "in.", "mobile." and "amp." forms. When a
	 * wildcard is given, it also registers "<wildcard>.co." and "<wildcard>.com." keys with their
	 * "m.", "mobile." and "amp." forms; these keep the trailing dot because getIcon builds its
	 * wildcard key by cutting a domain after its last dot, so wildcard "example" later matches the
	 * domain "example.co.uk".
	 */
	private void addDomainIconsToCache(final String domain, final String wildcard, final Drawable icon)
	{
		iconCache.put(domain, icon);
		iconCache.put("m." + domain, icon);
		iconCache.put("in." + domain, icon);
		iconCache.put("mobile." + domain, icon);
		iconCache.put("amp." + domain, icon);
		
		if(!TextUtils.isEmpty(wildcard))
		{
			iconCache.put(wildcard + ".co.", icon);
			iconCache.put("m." + wildcard + ".co.", icon);
			iconCache.put("mobile." + wildcard + ".co.", icon);
			iconCache.put("amp." + wildcard + ".co.", icon);
			
			iconCache.put(wildcard + ".com.", icon);
			iconCache.put("m." + wildcard + ".com.", icon);
			iconCache.put("mobile." + wildcard + ".com.", icon);
			iconCache.put("amp." + wildcard + ".com.", icon);
		}
	}
	
	/**
	 * Joins the URLs of the given records, one per line, and copies them to the clipboard. The
	 * selection is cleared only when the copy succeeds, so after a failure the user can retry on
	 * the same rows.
	 */
	private void copyHistoryLink(final Collection<app.core.UrlResult<Integer, acr.browser.lightning.database.HistoryRecord>> items)
	{
		final StringBuilder links = new StringBuilder();
		
		for(final app.core.UrlResult<Integer, acr.browser.lightning.database.HistoryRecord> item : items)
		{
			if(links.length() > 0)
				links.append("\n");
			
			links.append(item.getSecond().getUrl());
		}
		
		// copyToClipboard reports success as a boolean; the error branch shows a message instead
		// of a toast.
		if(core.AppUtils.copyToClipboard(this, links))
		{
			core.AppUtils.toast(this, getString(R.string.message_link_copied));
			adapter.clearSelection();
		}
		else
			core.AppUtils.showError(this, getString(R.string.unable_to_copy_to_clipboard));
	}
	
	/**
	 * Asks for confirmation, then deletes the given records from the database on a background
	 * thread and removes them from the adapter on success. The multi flag picks the confirmation
	 * text and tells adapter.remove whether to clear the selection afterwards; a single delete
	 * from a row's popup menu leaves any selection alone.
	 */
	private void deleteHistory(final Collection<app.core.UrlResult<Integer, acr.browser.lightning.database.HistoryRecord>> items,
	                           final boolean multi)
	{
		final MaterialDialog.Builder builder = new MaterialDialog.Builder(this).title(R.string.confirm).cancelable(false);
		builder.content(multi ? R.string.delete_selected_history : R.string.delete_history)
				.positiveText(getString(R.string.yes))
				.negativeText(getString(R.string.no))
				.onPositive(
				(dialog, which) ->
				{
					new app.core.BackgroundTask<Void>(BrowserHistoryActivity.this)
					{
						@Override
						public Void doInBackground()
								throws Throwable
						{
							// Ids are gathered as strings because deleteHistoryItems takes a set
							// of string ids; a set also drops repeated ids.
							final java.util.Set<String> ids = new java.util.HashSet<>(items.size());
							
							for(final app.core.UrlResult<Integer, acr.browser.lightning.database.HistoryRecord> item : items)
							{
								ids.add(String.valueOf(item.getSecond().getId()));
								
								// Delete in batches of 100 ids
								if(ids.size() > 99)
								{
									// The batch is flushed once it holds 100 ids, so 250 records
									// go out as calls of 100, 100 and then 50 after the loop.
									mHistoryDatabase.deleteHistoryItems(ids);
									ids.clear();
								}
							}
							
							mHistoryDatabase.deleteHistoryItems(ids);
							return null;
						}
						
						@Override
						public void onSuccess2(final Void result)
								throws Throwable
						{
							// Runs after the background delete succeeds, so the list and the
							// counter change only for rows that were really removed from the
							// database.
							core.AppUtils.toast(BrowserHistoryActivity.this, getString(R.string.history_deleted));
							
							// historyCount is adjusted by hand instead of recounted, which keeps
							// it equal to the size of originalValues once adapter.remove has taken
							// the same ids out of the cache.
							historyCount -= items.size();
							adapter.remove(items, multi);
							updateRecordText();
						}
					}.execute();
				})
				.show();
	}
	
	/**
	 * Chooses the icon for a row's domain in three steps: an exact domain key, then a regional
	 * wildcard key, then the icon for the domain's first character. For "example.co.uk" the last
	 * dot is before "uk", so the wildcard is "example.co.", which ends in ".co." and is looked up;
	 * if absent, the key "e" is tried. A domain starting with a character that has no letter icon,
	 * such as "_", gets defaultIcon.
	 */
	private Drawable getIcon(final String domain)
	{
		if(TextUtils.isEmpty(domain))
			return defaultIcon;
		
		Drawable icon;
		
		if((icon = iconCache.get(domain)) == null)
		{
			final int dotIndex = domain.lastIndexOf('.');
			
			if(dotIndex != -1)
			{
				// Regional domains such as "google.co." share one icon
				final String wildcard = domain.substring(0, dotIndex + 1);
				
				if(wildcard.endsWith(".co.") || wildcard.endsWith(".com."))
				{
					icon = iconCache.get(wildcard);
					if(icon != null)
						return icon;
				}
			}
			
			// Only ASCII letters and digits have keys, so a domain starting with any other
			// character ends at defaultIcon.
			if((icon = iconCache.get(String.valueOf(domain.charAt(0)).toLowerCase())) == null)
				return defaultIcon;
		}
		
		return icon;
	}
	
	/**
	 * Replaces any running load with a new LoadDataTask for the given filters. Callers pass the
	 * current field values, or new ones just stored into those fields, so the fields and the
	 * displayed rows stay in step; scrollTop asks the adapter to jump to the first row when the
	 * result arrives.
	 */
	private void initiateLoad(@Nullable final String search,
	                          final long startDate,
	                          final long endDate,
	                          final int sort,
	                          final int limit,
	                          final boolean scrollTop)
	{
		// Cancelling first means a slow earlier query cannot overwrite the result of this newer
		// one.
		if(task != null)
			task.cancel();
		
		task = new LoadDataTask(this, search, startDate, endDate, sort, limit, scrollTop);
		task.execute();
	}
	
	/**
	 * Builds iconCache on its first call and does nothing while it has entries, so it runs once
	 * per activity until onDestroy clears it. It is called from LoadDataTask's background work,
	 * after originalValues has been filled, which is why the favicon files can be matched to
	 * loaded records.
	 */
	private void loadIconCacheIfEmpty()
	{
		if(iconCache.size() == 0)
		{
			// Letter icons and the default icon are drawn at 20 dp converted to pixels for this
			// screen's density.
			final int size = core.AppUtils.dpToPx(this, 20);
			defaultIcon = new LetterIconDrawable("--", Color.BLACK, size);
			
			addDomainIconsToCache("google.com", "google", ContextCompat.getDrawable(this, R.drawable.ic_google));
			addDomainIconsToCache("accounts.google.com", null, ContextCompat.getDrawable(this, R.drawable.ic_google));
			addDomainIconsToCache("play.google.com", null, ContextCompat.getDrawable(this, R.drawable.ic_google_play));
			addDomainIconsToCache("appgallery.huawei.com", null, ContextCompat.getDrawable(this, R.drawable.ic_huawei));
			addDomainIconsToCache("drive.google.com", null, ContextCompat.getDrawable(this, R.drawable.ic_google_drive));
			addDomainIconsToCache("youtube.com", "youtube", ContextCompat.getDrawable(this, R.drawable.ic_youtube));
			addDomainIconsToCache("accounts.youtube.com", null, ContextCompat.getDrawable(this, R.drawable.ic_youtube));
			addDomainIconsToCache("baidu.com", "baidu", ContextCompat.getDrawable(this, R.drawable.ic_baidu));
			addDomainIconsToCache("facebook.com", "facebook", ContextCompat.getDrawable(this, R.drawable.ic_facebook));
			
			addDomainIconsToCache("yahoo.com", "yahoo", ContextCompat.getDrawable(this, R.drawable.ic_yahoo));
			// Subdomain entries registered with the same wildcard write the same wildcard keys
			// again; a later call simply overwrites the earlier mapping.
			addDomainIconsToCache("search.yahoo.com", "yahoo", ContextCompat.getDrawable(this, R.drawable.ic_yahoo));
			addDomainIconsToCache("yahoo.co.jp", "yahoo", ContextCompat.getDrawable(this, R.drawable.ic_yahoo_jp));
			addDomainIconsToCache("search.yahoo.co.jp", "yahoo", ContextCompat.getDrawable(this, R.drawable.ic_yahoo_jp));
			
			addDomainIconsToCache("wikipedia.org", "wikipedia", ContextCompat.getDrawable(this, R.drawable.ic_wikipedia));
			
			addDomainIconsToCache("weibo.com", null, ContextCompat.getDrawable(this, R.drawable.ic_sina));
			addDomainIconsToCache("weibo.cn", null, ContextCompat.getDrawable(this, R.drawable.ic_sina));
			
			addDomainIconsToCache("reddit.com", "reddit", ContextCompat.getDrawable(this, R.drawable.ic_reddit));
			addDomainIconsToCache("microsoft.com", "microsoft", ContextCompat.getDrawable(this, R.drawable.ic_microsoft));
			addDomainIconsToCache("apple.com", "apple", ContextCompat.getDrawable(this, R.drawable.ic_apple));
			addDomainIconsToCache("vk.com", "vk", ContextCompat.getDrawable(this, R.drawable.ic_vk));
			addDomainIconsToCache("instagram.com", "instagram", ContextCompat.getDrawable(this, R.drawable.ic_instagram));
			addDomainIconsToCache("twitch.tv", "twitch", ContextCompat.getDrawable(this, R.drawable.ic_twitch));
			addDomainIconsToCache("bing.com", "bing", ContextCompat.getDrawable(this, R.drawable.ic_bing));
			addDomainIconsToCache("twitter.com", "twitter", ContextCompat.getDrawable(this, R.drawable.ic_twitter));
			addDomainIconsToCache("pinterest.com", "pinterest", ContextCompat.getDrawable(this, R.drawable.ic_pinterest));
			addDomainIconsToCache("flipkart.com", "flipkart", ContextCompat.getDrawable(this, R.drawable.ic_flipkart));
			addDomainIconsToCache("amazon.com", null, ContextCompat.getDrawable(this, R.drawable.ic_amazon));
			addDomainIconsToCache("amazon.in", null, ContextCompat.getDrawable(this, R.drawable.ic_amazon));
			addDomainIconsToCache("ask.com", "ask", ContextCompat.getDrawable(this, R.drawable.ic_ask));
			addDomainIconsToCache("duckduckgo.com", "duckduckgo", ContextCompat.getDrawable(this, R.drawable.ic_duckduckgo));
			
			addDomainIconsToCache("yandex.ru", null, ContextCompat.getDrawable(this, R.drawable.ic_yandex_by));
			addDomainIconsToCache("yandex.com", null, ContextCompat.getDrawable(this, R.drawable.ic_yandex_com));
			
			// One letter icon per ASCII letter and digit, keyed by the lowercase character;
			// colours repeat in a short cycle. These are the fallback keys getIcon tries after
			// domain and wildcard lookups.
			iconCache.put("a", new LetterIconDrawable("A", Color.parseColor("#4CAF50"), size));
			iconCache.put("b", new LetterIconDrawable("B", Color.parseColor("#E91E63"), size));
			iconCache.put("c", new LetterIconDrawable("C", Color.parseColor("#9C27B0"), size));
			iconCache.put("d", new LetterIconDrawable("D", Color.parseColor("#673AB7"), size));
			iconCache.put("e", new LetterIconDrawable("E", Color.parseColor("#3F51B5"), size));
			iconCache.put("f", new LetterIconDrawable("F", Color.parseColor("#009688"), size));
			iconCache.put("g", new LetterIconDrawable("G", Color.parseColor("#795548"), size));
			iconCache.put("h", new LetterIconDrawable("H", Color.parseColor("#4CAF50"), size));
			iconCache.put("i", new LetterIconDrawable("I", Color.parseColor("#E91E63"), size));
			iconCache.put("j", new LetterIconDrawable("J", Color.parseColor("#9C27B0"), size));
			iconCache.put("k", new LetterIconDrawable("K", Color.parseColor("#673AB7"), size));
			iconCache.put("l", new LetterIconDrawable("L", Color.parseColor("#3F51B5"), size));
			iconCache.put("m", new LetterIconDrawable("M", Color.parseColor("#009688"), size));
			iconCache.put("n", new LetterIconDrawable("N", Color.parseColor("#795548"), size));
			iconCache.put("o", new LetterIconDrawable("O", Color.parseColor("#4CAF50"), size));
			iconCache.put("p", new LetterIconDrawable("P", Color.parseColor("#E91E63"), size));
			iconCache.put("q", new LetterIconDrawable("Q", Color.parseColor("#9C27B0"), size));
			iconCache.put("r", new LetterIconDrawable("R", Color.parseColor("#673AB7"), size));
			iconCache.put("s", new LetterIconDrawable("S", Color.parseColor("#3F51B5"), size));
			iconCache.put("t", new LetterIconDrawable("T", Color.parseColor("#009688"), size));
			iconCache.put("u", new LetterIconDrawable("U", Color.parseColor("#795548"), size));
			iconCache.put("v", new LetterIconDrawable("V", Color.parseColor("#4CAF50"), size));
			iconCache.put("w", new LetterIconDrawable("W", Color.parseColor("#E91E63"), size));
			iconCache.put("x", new LetterIconDrawable("X", Color.parseColor("#9C27B0"), size));
			iconCache.put("y", new LetterIconDrawable("Y", Color.parseColor("#673AB7"), size));
			iconCache.put("z", new LetterIconDrawable("Z", Color.parseColor("#3F51B5"), size));
			iconCache.put("0", new LetterIconDrawable("0", Color.parseColor("#009688"), size));
			iconCache.put("1", new LetterIconDrawable("1", Color.parseColor("#795548"), size));
			iconCache.put("2", new LetterIconDrawable("2", Color.parseColor("#4CAF50"), size));
			iconCache.put("3", new LetterIconDrawable("3", Color.parseColor("#E91E63"), size));
			iconCache.put("4", new LetterIconDrawable("4", Color.parseColor("#9C27B0"), size));
			iconCache.put("5", new LetterIconDrawable("5", Color.parseColor("#673AB7"), size));
			iconCache.put("6", new LetterIconDrawable("6", Color.parseColor("#3F51B5"), size));
			iconCache.put("7", new LetterIconDrawable("7", Color.parseColor("#009688"), size));
			iconCache.put("8", new LetterIconDrawable("8", Color.parseColor("#795548"), size));
			iconCache.put("9", new LetterIconDrawable("9", Color.parseColor("#795548"), size));
			
			// Disk favicons are only looked up for domains that already have no entry, so bundled
			// icons are never replaced by files.
			if(originalValues != null)
			{
				// Favicon files are expected in the app cache directory and named "<hash>.png",
				// where the hash is the decimal String.hashCode of the URL's host, which can be
				// negative.
				final File cacheDir = getCacheDir();
				Bitmap bitmap;
				
				// Use favicons cached on disk, named by host or domain hash
				for(final HistoryRecord history : originalValues.values())
				{
					try
					{
						// Records with an empty domain are skipped, and a domain already cached is
						// skipped too, so each domain is read from disk at most once per build.
						if(!TextUtils.isEmpty(history.getDomain())
							&& !iconCache.containsKey(history.getDomain()))
						{
							final Uri uri = Uri.parse(history.getUrl());
							
							// URLs with no host, such as some data or about URLs, have nothing to
							// hash and are skipped.
							if(uri.getHost() == null)
								continue;
							
							final int urlHash = uri.getHost().hashCode();
							
							File imgFile = new File(cacheDir, urlHash + ".png");
							if(!imgFile.exists())
							{
								final int domainHash = history.getDomain().hashCode();
								if(domainHash != urlHash)
									imgFile = new File(cacheDir, domainHash + ".png");
							}
							
							if(imgFile.exists())
							{
								// decodeFile returns null for a missing or unreadable image, in
								// which case the domain keeps falling back to letter icons.
								bitmap = BitmapFactory.decodeFile(imgFile.getPath());
								
								if(bitmap != null)
									addDomainIconsToCache(history.getDomain(), null, new BitmapDrawable(bitmap));
							}
						}
					}
					catch(final Throwable ignore)
					{
					}
				}
			}
		}
	}
	
	/**
	 * Opens the given records in incognito tabs through openTab, never in the background.
	 */
	private void openHistoryIncognitoTab(final Collection<app.core.UrlResult<Integer, acr.browser.lightning.database.HistoryRecord>> items)
	{
		openTab(items, BrowserEvents.OpenUrlInNewTab.Location.INCOGNITO, false);
	}
	
	/**
	 * Opens the given records in normal new tabs; background selects whether the browser stays on
	 * its current tab.
	 */
	private void openHistoryNewTab(final Collection<app.core.UrlResult<Integer, acr.browser.lightning.database.HistoryRecord>> items, final boolean background)
	{
		openTab(items, BrowserEvents.OpenUrlInNewTab.Location.NEW_TAB, background);
	}
	
	/**
	 * Turns the records into URL and title pairs, posts them as one OpenUrlInNewTab event marked
	 * as coming from history, and closes this screen. The event keeps the order of the collection,
	 * which for a selection is the order rows were selected.
	 */
	private void openTab(final Collection<app.core.UrlResult<Integer, acr.browser.lightning.database.HistoryRecord>> items,
	                     final BrowserEvents.OpenUrlInNewTab.Location loc,
	                     final boolean background)
	{
		final java.util.ArrayList<com.aspsine.multithreaddownload.StringPair> urls = new java.util.ArrayList<>(items.size());
		
		for(final app.core.UrlResult<Integer, acr.browser.lightning.database.HistoryRecord> item : items)
			urls.add(new com.aspsine.multithreaddownload.StringPair(item.getSecond().getUrl(), item.getSecond().getTitle()));
		
		mEventBus.post(new BrowserEvents.OpenUrlInNewTab(urls, loc).setFromHistory(true).setOpenInBackgroundTab(background));
		finish();
	}
	
	/**
	 * Writes a bold label with either the formatted day or "N/A" into a date-range dialog field; a
	 * null calendar means that end of the range is unset.
	 */
	private void setDateText(final TextView tv, final int label, final Calendar cal)
	{
		if(cal != null)
			tv.setText(getBoldString(label, idm.internet.download.manager.DownloadUtils.formatDay(this, cal, null)));
		else
			tv.setText(getBoldString(label, "N/A"));
	}
	
	/**
	 * Shares the URLs of the given records, one per line, through the system chooser started by
	 * shareText.
	 */
	private void shareHistory(final Collection<app.core.UrlResult<Integer, acr.browser.lightning.database.HistoryRecord>> items)
	{
		final StringBuilder links = new StringBuilder();
		
		for(final app.core.UrlResult<Integer, acr.browser.lightning.database.HistoryRecord> item : items)
		{
			if(links.length() > 0)
				links.append("\n");
			
			links.append(item.getSecond().getUrl());
		}
		
		shareText(links.toString());
	}
	
	/**
	 * Shows either the filter actions or the bulk actions in the toolbar, depending on whether
	 * anything is selected, and updates the title. It must be called after every change to the
	 * adapter's selection, which is why the adapter calls it from each selection method.
	 */
	private void toggleMultiSelect()
	{
		// Multi-select mode has no flag of its own; it is simply a non-empty selection.
		final boolean multiMode = adapter.getSelectedCount() > 0;
		final Menu menu = toolbar.getMenu();
		
		final MenuItem searchMI = menu.findItem(R.id.action_search);
		final MenuItem dateRangeMI = menu.findItem(R.id.action_sort_date);
		final MenuItem sortMI = menu.findItem(R.id.action_sort);
		final MenuItem limitMI = menu.findItem(R.id.action_limit);
		final MenuItem openMI = menu.findItem(R.id.action_open);
		final MenuItem openBackMI = menu.findItem(R.id.action_open_background);
		final MenuItem incognitoMI = menu.findItem(R.id.action_incognito);
		final MenuItem copyMI = menu.findItem(R.id.action_copy);
		final MenuItem selectAllMI = menu.findItem(R.id.action_select_all);
		final MenuItem shareMI = menu.findItem(R.id.action_share);
		final MenuItem deleteMI = menu.findItem(R.id.action_delete);
		final MenuItem deleteAllMI = menu.findItem(R.id.action_delete_all);
		
		searchMI.setVisible(!multiMode);
		dateRangeMI.setVisible(!multiMode);
		sortMI.setVisible(!multiMode);
		limitMI.setVisible(!multiMode);
		deleteAllMI.setVisible(!multiMode);
		
		openMI.setVisible(multiMode);
		openBackMI.setVisible(multiMode);
		incognitoMI.setVisible(multiMode);
		copyMI.setVisible(multiMode);
		selectAllMI.setVisible(multiMode);
		shareMI.setVisible(multiMode);
		deleteMI.setVisible(multiMode);
		
		// The search view carries a programmatic-collapse flag that the query and expand listeners
		// in onCreateOptionsMenu check, so changes made here do not reload or clear the search.
		final acr.browser.lightning.view.ESearchView searchView = (acr.browser.lightning.view.ESearchView)searchMI.getActionView();
		
		if(multiMode)
		{
			// An open search field is closed while selecting; the flag is set around the collapse
			// so the collapse listener does not clear lastSearchString, which stays applied to the
			// list.
			if(searchMI.isActionViewExpanded())
			{
				searchView.setProgrammaticCollapse(true);
				searchMI.collapseActionView();
				searchView.setProgrammaticCollapse(false);
			}
			
			// The title shows the selected count through a format string, so it changes as rows
			// are added to or removed from the selection.
			toolbar.setTitle(getString(R.string.action_multi_select, adapter.getSelectedCount()));
		}
		else
		{
			// Restore the search view for a query that is still applied
			if(!TextUtils.isEmpty(lastSearchString) && !searchMI.isActionViewExpanded())
			{
				// Posted to run after the current layout pass, when the menu item's action view
				// can be expanded; the flag stops the expand and setQuery calls from triggering a
				// reload.
				searchView.post(
						() ->
						{
							searchView.setProgrammaticCollapse(true);
							
							if(searchMI.expandActionView())
								searchView.setQuery(lastSearchString, false);
							
							searchView.setProgrammaticCollapse(false);
						});
			}
			
			// Back in normal mode the title returns to the plain history title.
			toolbar.setTitle(R.string.action_history);
		}
	}
	
	/**
	 * Writes the summary line above the list. With a known historyCount it shows "shown of total";
	 * with no count but rows on screen it shows the shown count twice; with no rows it shows the
	 * empty-history message. A date filter adds a second line with both formatted bounds; for
	 * example 40 rows shown out of 300 with a filter gives the 40-of-300 line plus the date line.
	 */
	private void updateRecordText()
	{
		final String count = String.valueOf(adapter.getItemCount());
		
		if(historyCount > 0)
		{
			// Either bound alone triggers the date line; an unset bound is still passed to
			// formatDay as toCalendar of 0.
			if(lastStartDate > 0 || lastEndDate > 0)
				record_count.setText(TextUtils.concat(getBoldString(R.string.history_info, count, String.valueOf(historyCount))
						, "\n", core.AppUtils.toBold(getBoldString(R.string.filters_history_dateRange_applied
						, idm.internet.download.manager.DownloadUtils.formatDay(this, core.AppUtils.toCalendar(lastStartDate), null)
						, idm.internet.download.manager.DownloadUtils.formatDay(this, core.AppUtils.toCalendar(lastEndDate), null)))));
			else
				record_count.setText(core.AppUtils.toBold(getBoldString(R.string.history_info, count, String.valueOf(historyCount))));
		}
		else if(adapter.getItemCount() > 0)
		{
			if(lastStartDate > 0 || lastEndDate > 0)
				record_count.setText(TextUtils.concat(getBoldString(R.string.history_info, count, count)
						, "\n", core.AppUtils.toBold(getBoldString(R.string.filters_history_dateRange_applied
						, idm.internet.download.manager.DownloadUtils.formatDay(this, core.AppUtils.toCalendar(lastStartDate), null)
						, idm.internet.download.manager.DownloadUtils.formatDay(this, core.AppUtils.toCalendar(lastEndDate), null)))));
			else
				record_count.setText(core.AppUtils.toBold(getBoldString(R.string.history_info, count, count)));
		}
		else
			record_count.setText(core.AppUtils.formatString(getString(R.string.history_empty), core.AppUtils.getLocale()));
		
		// record_count is hidden by LoadDataTask while the first load runs and shown again here
		// once rows are in place.
		setVisibility(record_count, View.VISIBLE);
	}
	
	/**
	 * Gives the base activity the search field's text box so it can hide the keyboard; it returns
	 * null when the menu or the search view is not ready, and any lookup failure is swallowed.
	 */
	@Override
	public EditText getEditTextForHidingKeyBoard()
	{
		try
		{
			final MenuItem searchMI = toolbar.getMenu().findItem(R.id.action_search);
			if(searchMI != null)
				return searchMI.getActionView().findViewById(com.amazon.aps.ads.R.id.search_src_text);
		}
		catch(final Throwable ignored)
		{
		}
		
		return null;
	}
	
	/**
	 * Handles the result of the share chooser started by shareText.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		switch(requestCode)
		{
			case INTENT_SHARE_TEXT:
			{
				// The selection is cleared only when the chooser reports RESULT_OK; a cancelled
				// share keeps the rows selected.
				if(resultCode == RESULT_OK)
					adapter.clearSelection();
			}
			break;
		}
	}
	
	/**
	 * Back first leaves multi-select mode, and only with nothing selected does it close the
	 * screen.
	 */
	@Override
	public void onBackPressed()
	{
		if(adapter.getSelectedCount() > 0)
			adapter.clearSelection();
		else
			super.onBackPressed();
	}
	
	/**
	 * Builds the screen and starts the first load. Injection happens before any use of
	 * mHistoryDatabase, and the adapter is created before initiateLoad because the load result is
	 * delivered to it; sort and limit come from saved preferences, while search and dates start
	 * empty.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		acr.browser.lightning.app.BrowserApp.getAppComponent().inject(this);
		setContentView(R.layout.activity_history);
		toolbar = findViewById(R.id.toolbar);
		list = findViewById(R.id.gallery);
		record_count = findViewById(R.id.record_count);
		loading = findViewById(R.id.loading);
		toolbar.setTitle(getString(R.string.action_history));
		
		// A failure to install the toolbar as action bar is ignored; the toolbar is still used
		// directly through getMenu and setTitle.
		try
		{
			setSupportActionBar(toolbar);
		}
		catch(final Exception ignored)
		{
		}
		
		toolbar.setNavigationIcon(R.drawable.ic_close);
		// The close icon behaves like back: it clears a selection first and finishes only when
		// nothing is selected.
		toolbar.setNavigationOnClickListener(v ->
				{
					try
					{
						if(adapter.getSelectedCount() > 0)
							adapter.clearSelection();
						else
							finish();
					}
					catch(final Exception e)
					{
						core.AppUtils.toast(this, e.getMessage());
					}
				});
		
		// The adapter starts with an empty list that replace fills in place, so the adapter never
		// swaps its list instance.
		adapter = new HistoryAdapter(new ArrayList<>());
		list.setLayoutManager(new LinearLayoutManager(this));
		list.setAdapter(adapter);
		lastSort = core.AppUtils.getPreferences(this).getHistorySort();
		lastLimit = core.AppUtils.getPreferences(this).getHistoryLimit();
		normalDrawable = ContextCompat.getDrawable(this, R.drawable.ripple_normal);
		selectedDrawable = ContextCompat.getDrawable(this, R.drawable.ripple_pressed);
		// With a null search and zero dates this first load covers the whole history up to the
		// saved limit, and it also builds originalValues and historyCount.
		initiateLoad(lastSearchString, lastStartDate, lastEndDate, lastSort, lastLimit, false);
	}
	
	/**
	 * Inflates the toolbar menu, tints it from the user's colour preferences, checks the radio
	 * item for the current sort, styles the search field and wires the search listeners. Menu
	 * items for both modes are inflated; toggleMultiSelect later hides one group or the other.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		menu.clear();
		getMenuInflater().inflate(R.menu.history, menu);
		idm.internet.download.manager.DownloadUtils.tintMenu(menu);
		
		final Integer iconColor = core.AppUtils.getPreferences(getApplicationContext()).getIconColor();
		
		if(iconColor != null)
		{
			idm.internet.download.manager.DownloadUtils.tintMenuItem(menu.findItem(R.id.action_search), iconColor, true);
			idm.internet.download.manager.DownloadUtils.tintMenuItem(menu.findItem(R.id.action_select_all), iconColor, true);
			idm.internet.download.manager.DownloadUtils.tintMenuItem(menu.findItem(R.id.action_share), iconColor, true);
			idm.internet.download.manager.DownloadUtils.tintMenuItem(menu.findItem(R.id.action_delete), iconColor, true);
		}
		
		// Without a custom colour and outside the dark theme, the remaining action icons are
		// tinted black at 54 % alpha, which toArgb builds from the fractional channels.
		if(core.AppUtils.getPreferences(getApplicationContext()).getCustomColor() == null
				&& !isDarkTheme())
		{
			final int color = core.AppUtils.toArgb(0.54f, 0f, 0f, 0f);
			
			idm.internet.download.manager.DownloadUtils.tintMenuItem(menu.findItem(R.id.action_sort_date), color, true);
			idm.internet.download.manager.DownloadUtils.tintMenuItem(menu.findItem(R.id.action_sort), color, true);
			idm.internet.download.manager.DownloadUtils.tintMenuItem(menu.findItem(R.id.action_limit), color, true);
			idm.internet.download.manager.DownloadUtils.tintMenuItem(menu.findItem(R.id.action_open), color, true);
			idm.internet.download.manager.DownloadUtils.tintMenuItem(menu.findItem(R.id.action_open_background), color, true);
			idm.internet.download.manager.DownloadUtils.tintMenuItem(menu.findItem(R.id.action_incognito), color, true);
			idm.internet.download.manager.DownloadUtils.tintMenuItem(menu.findItem(R.id.action_copy), color, true);
			idm.internet.download.manager.DownloadUtils.tintMenuItem(menu.findItem(R.id.action_delete_all), color, true);
		}
		
		// Maps the stored sort code back to its menu item; any code other than 1 to 3 checks
		// newest first, matching LoadDataTask's default ordering.
		switch(lastSort)
		{
			case 3:
				menu.findItem(R.id.action_sort_title_ascending).setChecked(true);
				break;
			case 2:
				menu.findItem(R.id.action_sort_title_descending).setChecked(true);
				break;
			case 1:
				menu.findItem(R.id.action_sort_date_added_ascending).setChecked(true);
				break;
			default:
				menu.findItem(R.id.action_sort_date_added_descending).setChecked(true);
				break;
		}
		
		final Integer textColor = core.AppUtils.getPreferences(getApplicationContext()).getIconColor();
		final MenuItem searchMI = menu.findItem(R.id.action_search);
		final acr.browser.lightning.view.ESearchView searchView = (acr.browser.lightning.view.ESearchView)searchMI.getActionView();
		final EditText searchEditText = searchView.findViewById(com.amazon.aps.ads.R.id.search_src_text);
		final Integer editTextColor = core.AppUtils.getPreferences(getApplicationContext()).getTextColor();
		
		if(editTextColor != null)
			core.AppUtils.applyTextColor(searchEditText, editTextColor);
		
		if(textColor != null)
		{
			try
			{
				final ImageView closeButton = searchView.findViewById(com.amazon.aps.ads.R.id.search_close_btn);
				
				if(closeButton != null)
					closeButton.setColorFilter(textColor);
				
				if(searchEditText != null)
				{
					searchEditText.setTextColor(textColor);
					// Masking with 0x80FFFFFF keeps the colour's RGB and clears all alpha bits but
					// the top one, so an opaque colour becomes a half-transparent hint colour.
					searchEditText.setHintTextColor(0x80FFFFFF & textColor);
				}
			}
			catch(final Throwable ignored)
			{
			}
		}
		
		// The hint is set on the text field when it was found, and on the search view as a
		// fallback otherwise.
		if(searchEditText != null)
		{
			searchEditText.setHint(R.string.search);
			if(textColor == null)
				searchEditText.setHintTextColor(0x80FFFFFF & searchEditText.getCurrentTextColor());
		}
		else
			searchView.setQueryHint(getString(R.string.search_hint));
		
		// Both typing and submitting reload only when the text really changed, so repeated events
		// with the same query do not restart the load.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextChange(final String query)
			{
				// Changes made by toggleMultiSelect while the flag is set are ignored here, so
				// restoring a query into the field does not reload.
				if(searchView.isProgrammaticCollapse())
					return true;
				
				if(!TextUtils.equals(query, lastSearchString))
				{
					lastSearchString = query;
					initiateLoad(lastSearchString, lastStartDate, lastEndDate, lastSort, lastLimit, false);
				}
				
				return true;
			}
			
			@Override
			public boolean onQueryTextSubmit(final String query)
			{
				if(searchView.isProgrammaticCollapse())
					return true;
				
				if(!TextUtils.equals(query, lastSearchString))
				{
					lastSearchString = query;
					initiateLoad(lastSearchString, lastStartDate, lastEndDate, lastSort, lastLimit, false);
				}
				
				return true;
			}
		});
		
		// Opening or closing the search field clears any applied query and reloads the unfiltered
		// list, unless the change was made by toggleMultiSelect.
		searchMI.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
		{
			@Override
			public boolean onMenuItemActionExpand(final MenuItem menuItem)
			{
				if(searchView.isProgrammaticCollapse())
					return true;
				
				if(!TextUtils.isEmpty(lastSearchString))
				{
					lastSearchString = "";
					initiateLoad(lastSearchString, lastStartDate, lastEndDate, lastSort, lastLimit, false);
				}
				
				return true;
			}
			
			@Override
			public boolean onMenuItemActionCollapse(final MenuItem menuItem)
			{
				if(searchView.isProgrammaticCollapse())
					return true;
				
				if(!TextUtils.isEmpty(lastSearchString))
				{
					lastSearchString = "";
					initiateLoad(lastSearchString, lastStartDate, lastEndDate, lastSort, lastLimit, false);
				}
				
				return true;
			}
		});
		
		return true;
	}
	
	/**
	 * Called on the UI thread by LoadDataTask with the loaded rows, which may be null after an
	 * error; replace treats null as empty and then refreshes the summary line.
	 */
	public void onDataLoaded(@Nullable final Collection<HistoryRecord> data, final boolean scroll)
	{
		setVisibility(loading, View.GONE);
		adapter.replace(data, scroll);
	}
	
	/**
	 * Cancels any running load and drops all cached icons before the activity goes away.
	 */
	@Override
	public void onDestroy()
	{
		if(task != null)
			task.cancel();
		
		iconCache.clear();
		super.onDestroy();
	}
	
	/**
	 * Dispatches toolbar actions: sort items change the order, limit and date-range items open
	 * dialogs that may reload, bulk actions work on the current selection, and delete-all opens
	 * the clear-history dialog. Every branch returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Items in the sort group map to codes 1 to 3; any other item in the group, newest first,
		// keeps 0.
		if(item.getGroupId() == R.id.grp_sort)
		{
			int sort = 0;
			
			if(item.getItemId() == R.id.action_sort_date_added_ascending)
				sort = 1;
			else if(item.getItemId() == R.id.action_sort_title_ascending)
				sort = 3;
			else if(item.getItemId() == R.id.action_sort_title_descending)
				sort = 2;
			
			item.setChecked(!item.isChecked());
			
			// Choosing the sort already in use does not reload; a new sort is saved to preferences
			// and the list reloads scrolled to the top.
			if(sort != lastSort)
			{
				lastSort = sort;
				core.AppUtils.getPreferences(this).setHistorySort(lastSort, true);
				initiateLoad(lastSearchString, lastStartDate, lastEndDate, lastSort, lastLimit, true);
			}
		}
		else if(item.getItemId() == R.id.action_limit)
		{
			// The limit dialog preselects the button matching lastLimit; a value not in the
			// presets, such as 250, selects the custom button and fills in the number, and 0 or
			// less selects "all".
			final View layout = getLayoutInflater().inflate(R.layout.dialog_history_limit, null);
			final RadioButton limitValue100 = layout.findViewById(R.id.limitValue100),
					limitValueAll = layout.findViewById(R.id.limitValue0),
					limitValueCustom = layout.findViewById(R.id.limitValueCustom),
					limitValue500 = layout.findViewById(R.id.limitValue500),
					limitValue1000 = layout.findViewById(R.id.limitValue1000),
					limitValue5000 = layout.findViewById(R.id.limitValue5000),
					limitValue10000 = layout.findViewById(R.id.limitValue10000);
			final EditText limitText = layout.findViewById(R.id.limit);
			
			if(lastLimit == 100)
				limitValue100.setChecked(true);
			else if(lastLimit == 500)
				limitValue500.setChecked(true);
			else if(lastLimit == 1000)
				limitValue1000.setChecked(true);
			else if(lastLimit == 5000)
				limitValue5000.setChecked(true);
			else if(lastLimit == 10000)
				limitValue10000.setChecked(true);
			else if(lastLimit > 0)
				limitValueCustom.setChecked(true);
			else
				limitValueAll.setChecked(true);
			
			if(limitValueCustom.isChecked())
			{
				limitText.setText(String.valueOf(lastLimit));
				limitText.setEnabled(true);
			}
			
			// The custom number field is editable only while the custom option is checked.
			limitValueCustom.setOnCheckedChangeListener(
					(buttonView, isChecked) ->
							limitText.setEnabled(isChecked));
			
			// autoDismiss is off so the positive handler can keep the dialog open after a
			// validation error and dismiss it itself.
			new MaterialDialog.Builder(this)
					.autoDismiss(false)
					.cancelable(false)
					.title(item.getTitle())
					.customView(layout, true)
					.positiveText(getString(R.string.ok))
					.negativeText(getString(R.string.cancel))
					.onNegative((dialog, which) ->
							dialog.dismiss())
					.onPositive((dialog, which) ->
							{
								int limit = lastLimit;
								
								// An empty custom value shows an error and leaves the dialog open
								// without changing the limit.
								if(limitValueCustom.isChecked() && limitText.getText().length() == 0)
								{
									limitText.setError(getString(R.string.error_input_required, getString(R.string.hint_limit)));
									return;
								}
								
								if(limitValue100.isChecked())
									limit = 100;
								else if(limitValue500.isChecked())
									limit = 500;
								else if(limitValue1000.isChecked())
									limit = 1000;
								else if(limitValue5000.isChecked())
									limit = 5000;
								else if(limitValue10000.isChecked())
									limit = 10000;
								else if(limitValueAll.isChecked())
									limit = 0;
								else if(limitValueCustom.isChecked())
									limit = core.AppUtils.parseIntOrDefault(limitText.getText().toString(), 0);
								
								// The limit is saved and the list reloaded only when it differs
								// from the current one; the dialog closes either way.
								if(limit != lastLimit)
								{
									lastLimit = limit;
									core.AppUtils.getPreferences(this).setHistoryLimit(lastLimit, true);
									initiateLoad(lastSearchString, lastStartDate, lastEndDate, lastSort, lastLimit, false);
								}
								
								dialog.dismiss();
							})
					.show();
		}
		else if(item.getItemId() == R.id.action_sort_date)
		{
			// Date-range filter dialog: it shows the current bounds, lets each end be picked or
			// reset, and applies them on OK.
			final View layout = getLayoutInflater().inflate(R.layout.dialog_date_range_picker, null);
			final TextView fromDate = layout.findViewById(R.id.fromDate),
					toDate = layout.findViewById(R.id.toDate);
			
			// A bound of 0 or less is shown as unset, so the dialog starts from the current
			// filter.
			final Calendar start, end;
			
			if(lastStartDate > 0)
			{
				start = Calendar.getInstance();
				start.setTimeInMillis(lastStartDate);
			}
			else
				start = null;
			
			if(lastEndDate > 0)
			{
				end = Calendar.getInstance();
				end.setTimeInMillis(lastEndDate);
			}
			else
				end = null;
			
			setDateText(fromDate, R.string.filters_history_fromDate_hint, start);
			setDateText(toDate, R.string.filters_history_toDate_hint, end);
			// The picked date parts live in AtomicInteger holders because the picker callbacks are
			// lambdas and need final references they can update. A year of 0 marks that end as
			// unset, and months are zero-based as in Calendar, so January is 0.
			final java.util.concurrent.atomic.AtomicInteger startYear = new java.util.concurrent.atomic.AtomicInteger(start != null
					? start.get(java.util.Calendar.YEAR) : 0);
			final java.util.concurrent.atomic.AtomicInteger startMonth = new java.util.concurrent.atomic.AtomicInteger(start != null
					? start.get(java.util.Calendar.MONTH) : 0);
			final java.util.concurrent.atomic.AtomicInteger startDay = new java.util.concurrent.atomic.AtomicInteger(start != null
					? start.get(java.util.Calendar.DAY_OF_MONTH) : 0);
			final java.util.concurrent.atomic.AtomicInteger endYear = new java.util.concurrent.atomic.AtomicInteger(end != null
					? end.get(java.util.Calendar.YEAR) : 0);
			final java.util.concurrent.atomic.AtomicInteger endMonth = new java.util.concurrent.atomic.AtomicInteger(end != null
					? end.get(java.util.Calendar.MONTH) : 0);
			final java.util.concurrent.atomic.AtomicInteger endDay = new java.util.concurrent.atomic.AtomicInteger(end != null
					? end.get(java.util.Calendar.DAY_OF_MONTH) : 0);
			
			layout.findViewById(R.id.action_pick_from).setOnClickListener(
					v ->
					{
						final com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment dp = new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment()
								.setDoneText(getString(R.string.action_pick_date)).setResetEnabled(true);
						dp.setOnDateSetListener(new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment.OnDateSetListener()
						{
							@Override
							public void onDateSet(final com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment dialog,
							                      final int year,
							                      final int monthOfYear,
							                      final int dayOfMonth)
							{
								startYear.set(year);
								startMonth.set(monthOfYear);
								startDay.set(dayOfMonth);
								setDateText(fromDate, R.string.filters_history_fromDate_hint, core.AppUtils.createDate(year, monthOfYear, dayOfMonth));
							}
							
							@Override
							public void onReset(final com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment dialog)
							{
								startYear.set(0);
								startMonth.set(0);
								startDay.set(0);
								setDateText(fromDate, R.string.filters_history_fromDate_hint, null);
							}
						});
						
						if(startYear.get() > 0)
							dp.setPreselectedDate(startYear.get(), startMonth.get(), startDay.get());
						else
						{
							// Without a start date, open the picker one month back
							final java.util.Calendar calendar = java.util.Calendar.getInstance();
							calendar.add(java.util.Calendar.MONTH, -1);
							dp.setPreselectedDate(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH), calendar.get(java.util.Calendar.DAY_OF_MONTH));
						}
						
						// Each picker is shown under a random tag, so every opening adds a new
						// fragment instead of finding an older one.
						dp.show(getSupportFragmentManager(), java.util.UUID.randomUUID().toString());
					});
			layout.findViewById(R.id.action_pick_to).setOnClickListener(
					v ->
					{
						final com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment dp = new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment()
								.setDoneText(getString(R.string.action_pick_date)).setResetEnabled(true);
						dp.setOnDateSetListener(new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment.OnDateSetListener()
						{
							@Override
							public void onDateSet(final com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment dialog,
							                      final int year,
							                      final int monthOfYear,
							                      final int dayOfMonth)
							{
								endYear.set(year);
								endMonth.set(monthOfYear);
								endDay.set(dayOfMonth);
								setDateText(toDate, R.string.filters_history_toDate_hint, core.AppUtils.createDate(year, monthOfYear, dayOfMonth));
							}
							
							@Override
							public void onReset(final com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment dialog)
							{
								endYear.set(0);
								endMonth.set(0);
								endDay.set(0);
								setDateText(toDate, R.string.filters_history_toDate_hint, null);
							}
						});
						
						// With no end date yet, the picker opens at its own default date.
						if(endYear.get() > 0)
							dp.setPreselectedDate(endYear.get(), endMonth.get(), endDay.get());
						
						dp.show(getSupportFragmentManager(), java.util.UUID.randomUUID().toString());
					});
			
			new MaterialDialog.Builder(this)
					.cancelable(false)
					.autoDismiss(false)
					.title(item.getTitle())
					.customView(layout, false)
					.neutralText(R.string.action_pick_date)
					.positiveText(getString(R.string.ok))
					.negativeText(getString(R.string.cancel))
					.onNegative((dialog, which) ->
							dialog.dismiss())
					.onNeutral((dialog, which) ->
							{
								startYear.set(0);
								startMonth.set(0);
								startDay.set(0);
								endYear.set(0);
								endMonth.set(0);
								endDay.set(0);
								setDateText(fromDate, R.string.filters_history_fromDate_hint, null);
								setDateText(toDate, R.string.filters_history_toDate_hint, null);
							})
					.onPositive((dialog, which) ->
							{
								// The start becomes the millisecond value returned by createDate
								// for the picked day, and the end becomes endOfDay of the picked
								// day, so the whole last day is included; an unset end stays 0.
								long startMillis = 0, endMillis = 0;
								
								if(startYear.get() > 0)
									startMillis = core.AppUtils.createDate(startYear.get(), startMonth.get(), startDay.get()).getTimeInMillis();
								
								if(endYear.get() > 0)
									endMillis = core.AppUtils.endOfDay(core.AppUtils.createDate(endYear.get(), endMonth.get(), endDay.get()), false);
								
								// A range whose start is after its end shows an error snackbar and
								// keeps the dialog open; with only a start date, the end is 0 and
								// the check does not apply.
								if(endMillis > 0 && startMillis > endMillis)
									app.core.SnackbarUtils.make(dialog.getView(),
											getString(R.string.msg_error_invalid_date_range),
											-1).show();
								else
								{
									// Only a changed range is stored and reloaded; the dialog
									// closes in both cases.
									if(startMillis != lastStartDate || endMillis != lastEndDate)
									{
										lastStartDate = startMillis;
										lastEndDate = endMillis;
										initiateLoad(lastSearchString, startMillis, endMillis, lastSort, lastLimit, false);
									}
									
									dialog.dismiss();
								}
							})
					.show();
		}
		else if(item.getItemId() == R.id.action_select_all)
			adapter.selectAll();
		else if(item.getItemId() == R.id.action_share)
			shareHistory(adapter.getSelected());
		else if(item.getItemId() == R.id.action_delete)
			deleteHistory(new ArrayList<>(adapter.getSelected()), true);
		else if(item.getItemId() == R.id.action_open)
			openHistoryNewTab(adapter.getSelected(), false);
		else if(item.getItemId() == R.id.action_open_background)
			openHistoryNewTab(adapter.getSelected(), true);
		else if(item.getItemId() == R.id.action_incognito)
			openHistoryIncognitoTab(adapter.getSelected());
		else if(item.getItemId() == R.id.action_copy)
			copyHistoryLink(adapter.getSelected());
		else if(item.getItemId() == R.id.action_delete_all)
		{
			// Nothing to delete is reported only when no row is shown, no history is counted and
			// the cache has been built; before the first load finishes, the dialog still opens.
			if(adapter.getItemCount() == 0
					&& (historyCount <= 0 && originalValues != null))
			{
				core.AppUtils.toast(this, getString(R.string.nothing_to_delete));
				return true;
			}
			
			// Clear-history dialog with an optional date range; both ends start unset, which lets
			// WebUtils.clearHistory take a range of 0 to 0.
			final View layout = getLayoutInflater().inflate(R.layout.dialog_clear_history, null);
			final TextView fromDate = layout.findViewById(R.id.fromDate),
					toDate = layout.findViewById(R.id.toDate);
			
			final java.util.concurrent.atomic.AtomicInteger startYear = new java.util.concurrent.atomic.AtomicInteger(0),
					startMonth = new java.util.concurrent.atomic.AtomicInteger(0),
					startDay = new java.util.concurrent.atomic.AtomicInteger(0),
					endYear = new java.util.concurrent.atomic.AtomicInteger(0),
					endMonth = new java.util.concurrent.atomic.AtomicInteger(0),
					endDay = new java.util.concurrent.atomic.AtomicInteger(0);
			
			setDateText(fromDate, R.string.filters_history_fromDate_hint, null);
			setDateText(toDate, R.string.filters_history_toDate_hint, null);
			layout.findViewById(R.id.action_pick_from).setOnClickListener(
					v ->
					{
						final com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment dp = new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment()
								.setDoneText(getString(R.string.action_pick_date)).setResetEnabled(true);
						dp.setOnDateSetListener(new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment.OnDateSetListener()
						{
							@Override
							public void onDateSet(final com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment dialog,
							                      final int year,
							                      final int monthOfYear,
							                      final int dayOfMonth)
							{
								startYear.set(year);
								startMonth.set(monthOfYear);
								startDay.set(dayOfMonth);
								setDateText(fromDate, R.string.filters_history_fromDate_hint, core.AppUtils.createDate(year, monthOfYear, dayOfMonth));
							}
							
							@Override
							public void onReset(final com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment dialog)
							{
								startYear.set(0);
								startMonth.set(0);
								startDay.set(0);
								setDateText(fromDate, R.string.filters_history_fromDate_hint, null);
							}
						});
						
						if(startYear.get() > 0)
							dp.setPreselectedDate(startYear.get(), startMonth.get(), startDay.get());
						else
						{
							// Without a start date, open the picker one month back
							final java.util.Calendar calendar = java.util.Calendar.getInstance();
							calendar.add(java.util.Calendar.MONTH, -1);
							dp.setPreselectedDate(calendar.get(java.util.Calendar.YEAR), calendar.get(java.util.Calendar.MONTH), calendar.get(java.util.Calendar.DAY_OF_MONTH));
						}
						
						dp.show(getSupportFragmentManager(), java.util.UUID.randomUUID().toString());
					});
			layout.findViewById(R.id.action_pick_to).setOnClickListener(v ->
					{
						final com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment dp = new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment()
								.setDoneText(getString(R.string.action_pick_date)).setResetEnabled(true);
						dp.setOnDateSetListener(new com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment.OnDateSetListener()
						{
							@Override
							public void onDateSet(final com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment dialog,
							                      final int year,
							                      final int monthOfYear,
							                      final int dayOfMonth)
							{
								endYear.set(year);
								endMonth.set(monthOfYear);
								endDay.set(dayOfMonth);
								setDateText(toDate, R.string.filters_history_toDate_hint, core.AppUtils.createDate(year, monthOfYear, dayOfMonth));
							}
							
							@Override
							public void onReset(final com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment dialog)
							{
								endYear.set(0);
								endMonth.set(0);
								endDay.set(0);
								setDateText(toDate, R.string.filters_history_toDate_hint, null);
							}
						});
						
						if(endYear.get() > 0)
							dp.setPreselectedDate(endYear.get(), endMonth.get(), endDay.get());
						
						dp.show(getSupportFragmentManager(), java.util.UUID.randomUUID().toString());
					});
			
			new MaterialDialog.Builder(this)
					.cancelable(false)
					.autoDismiss(false)
					.title(item.getTitle())
					.customView(layout, false)
					.neutralText(R.string.action_pick_date)
					.positiveText(TextUtils.concat(getString(R.string.yes), ", ", getString(R.string.clear_data_optional)))
					.negativeText(getString(R.string.cancel))
					.onNegative((dialog, which) ->
							dialog.dismiss())
					.onNeutral((dialog, which) ->
							{
								startYear.set(0);
								startMonth.set(0);
								startDay.set(0);
								endYear.set(0);
								endMonth.set(0);
								endDay.set(0);
								setDateText(fromDate, R.string.filters_history_fromDate_hint, null);
								setDateText(toDate, R.string.filters_history_toDate_hint, null);
							})
					.onPositive((dialog, which) ->
							{
								// The range is built as in the filter dialog: start of the first
								// picked day to the end of the last picked day, 0 for an unset
								// end.
								long start = 0, end = 0;
								
								if(startYear.get() > 0)
									start = core.AppUtils.createDate(startYear.get(), startMonth.get(), startDay.get()).getTimeInMillis();
								
								if(endYear.get() > 0)
									end = core.AppUtils.endOfDay(core.AppUtils.createDate(endYear.get(), endMonth.get(), endDay.get()), false);
								
								if(end > 0 && start > end)
									app.core.SnackbarUtils.make(dialog.getView(),
											getString(R.string.msg_error_invalid_date_range),
											-1).show();
								else
								{
									// Copies into final locals so the background task can capture
									// them.
									final long startDate = start, endDate = end;
									
									// The task is tied to the dialog instead of the activity; the
									// dialog is dismissed only from its success or error handler.
									new app.core.BackgroundTask<Void>(dialog)
									{
										@Override
										public Void doInBackground()
												throws Throwable
										{
											WebUtils.clearHistory(BrowserHistoryActivity.this, mHistoryDatabase, startDate, endDate);
											// Dropping the cache and count forces the reload below
											// to read the database again and rebuild both.
											originalValues = null;
											historyCount = 0;
											return null;
										}
										
										@Override
										public void onError2(final Throwable error)
										{
											// On failure the cache is reset as well, since part of
											// the history may already have been removed, and the
											// list is reloaded with the current filters.
											super.onError2(error);
											originalValues = null;
											historyCount = 0;
											initiateLoad(lastSearchString, lastStartDate, lastEndDate, lastSort, lastLimit, false);
											dialog.dismiss();
										}
										
										@Override
										public void onSuccess2(final Void result)
												throws Throwable
										{
											// The reload keeps the current search, date filter,
											// sort and limit, so the list shows what remains
											// within them.
											core.AppUtils.toast(BrowserHistoryActivity.this, getString(R.string.history_deleted));
											initiateLoad(lastSearchString, lastStartDate, lastEndDate, lastSort, lastLimit, false);
											dialog.dismiss();
										}
									}.execute();
								}
							})
					.show();
		}
		
		return true;
	}
	
	/**
	 * Opens the system chooser to send plain text, expecting a result under INTENT_SHARE_TEXT; a
	 * failure to start it is shown as an error message.
	 */
	public void shareText(final String text)
	{
		try
		{
			final Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, text);
			startActivityForResult(Intent.createChooser(share, "Share"), INTENT_SHARE_TEXT);
		}
		catch(final Throwable e)
		{
			core.AppUtils.showError(this, e.getMessage());
		}
	}
	
	/**
	 * Adapter over the visible records plus a selection map keyed by record id. Each selected
	 * entry pairs the row position it had when selected with the record, so bulk actions can reach
	 * the record even after the list changes; remove checks those positions against the ids before
	 * trusting them.
	 */
	public class HistoryAdapter
			extends RecyclerView.Adapter<HistoryAdapter.ViewHolder>
	{
		private final List<HistoryRecord> values;
		/**
		 * A LinkedHashMap keeps insertion order, which getLatestSelectedId and the order of bulk
		 * actions rely on.
		 */
		private final Map<Long, app.core.UrlResult<Integer, HistoryRecord>> selection = new java.util.LinkedHashMap<>();
		
		public HistoryAdapter(final List<HistoryRecord> objects)
		{
			// The given list is kept and changed in place by replace and remove.
			values = objects;
		}
		
		public void clearSelection()
		{
			// A delay of 0 rebinds the list at once.
			clearSelection(0);
		}
		
		public HistoryRecord getItem(final int position)
		{
			return values.get(position);
		}
		
		@Override
		public int getItemCount()
		{
			return values.size();
		}
		
		/**
		 * Returns the id of the entry inserted into the selection earliest among the remaining
		 * ones last, that is, the last key in insertion order, or -1 with nothing selected.
		 * Putting an id that is already selected does not move it to the end.
		 */
		public long getLatestSelectedId()
		{
			long id = -1;
			
			for(final Long key : selection.keySet())
				id = key;
			
			return id;
		}
		
		/**
		 * Returns the live values view of the map, not a copy, so deleteHistory is handed a new
		 * ArrayList because the selection is cleared later while the delete is still using its
		 * items.
		 */
		public java.util.Collection<app.core.UrlResult<Integer, HistoryRecord>> getSelected()
		{
			return selection.values();
		}
		
		public int getSelectedCount()
		{
			return selection.size();
		}
		
		/**
		 * Removes the given records from the list and from originalValues, keeping day headers
		 * correct. Positions stored with the items are used when each still points at a record
		 * with the same id; if any does not, all positions are found again by scanning the list
		 * for the ids. Positions are then removed from highest to lowest, so each removal leaves
		 * lower positions unchanged.
		 */
		public void remove(final Collection<app.core.UrlResult<Integer, HistoryRecord>> items, boolean multi)
		{
			final List<Integer> toRemove = new ArrayList<>(items.size());
			
			finished:
			{
				for(final app.core.UrlResult<Integer, HistoryRecord> item : items)
				{
					// Any single mismatch switches to the full scan; the labelled block ends both
					// loops once the scan has rebuilt toRemove.
					if(values.get(item.getFirst()).getId() == item.getSecond().getId())
						toRemove.add(item.getFirst());
					else
					{
						// A stored position is stale, so find the records by id
						toRemove.clear();
						// The scan costs the list size times the number of items, but finds every
						// record still present whatever its position.
						for(int i = 0; i < values.size(); i++)
						{
							final HistoryRecord next = values.get(i);
							
							for(final app.core.UrlResult<Integer, HistoryRecord> item2 : items)
							{
								if(item2.getSecond().getId() == next.getId())
								{
									toRemove.add(i);
									break;
								}
							}
						}
						break finished;
					}
				}
			}
			
			// Remove from the end so earlier positions stay valid
			Collections.sort(toRemove, (a, b) -> b.compareTo(a));
			
			for(final Integer position : toRemove)
			{
				// The following record is read before the removal because it shifts into the
				// removed position afterwards.
				HistoryRecord next = null;
				
				if(position < values.size() - 1)
					next = values.get(position + 1);
				
				final HistoryRecord removed = values.remove(position.intValue());
				
				if(originalValues != null)
					originalValues.remove(removed.getId());
				
				// notifyItemRemoved keeps row animations instead of rebinding the whole list.
				notifyItemRemoved(position);
				
				// Move the day header to the following record
				if(next != null && !TextUtils.isEmpty(removed.getHeader())
						&& TextUtils.isEmpty(next.getHeader()))
				{
					final Calendar today = Calendar.getInstance();
					final Calendar date = (Calendar)today.clone();
					date.setTimeInMillis(next.getModifiedDate());
					next.setHeader(DownloadUtils.formatDay(BrowserHistoryActivity.this, date, today));
					notifyItemChanged(position);
				}
			}
			
			// After a bulk delete the selection is cleared with its full rebind deferred by 500
			// ms, after the item-removed notifications just issued.
			if(multi)
				clearSelection(500);
		}
		
		/**
		 * Replaces all rows with the given records, treating null or empty as no rows, rebinds
		 * everything, optionally scrolls to the first row and refreshes the summary line.
		 */
		public void replace(@Nullable final Collection<HistoryRecord> items, final boolean scroll2Top)
		{
			values.clear();
			
			if(items != null && items.size() > 0)
				values.addAll(items);
			
			notifyDataSetChanged();
			
			if(scroll2Top && values.size() > 0)
				list.scrollToPosition(0);
			
			updateRecordText();
		}
		
		/**
		 * Selects every row by id with its current position, then rebinds all rows and switches
		 * the toolbar to bulk mode.
		 */
		public void selectAll()
		{
			selection.clear();
			
			for(int i = 0; i < values.size(); i++)
			{
				final HistoryRecord next = values.get(i);
				selection.put(next.getId(), new app.core.UrlResult<>(i, next));
			}
			
			notifyDataSetChanged();
			toggleMultiSelect();
		}
		
		/**
		 * Clears the selection and leaves multi-select mode, but only when something was selected,
		 * so calls with nothing selected do no work. A positive delay posts the rebind on the
		 * toolbar after that many milliseconds; the toolbar updates at once.
		 */
		public void clearSelection(final int delay)
		{
			if(selection.size() > 0)
			{
				selection.clear();
				
				if(delay > 0)
					toolbar.postDelayed(this::notifyDataSetChanged, delay);
				else
					notifyDataSetChanged();
				
				toggleMultiSelect();
			}
		}
		
		/**
		 * Binds one row: the day header only when the record carries one, the sanitized title, URL
		 * and time, a check icon for selected rows or the domain icon otherwise, and hides the
		 * per-row action button while anything is selected.
		 */
		@Override
		public void onBindViewHolder(final ViewHolder holder, final int position)
		{
			final HistoryRecord row = values.get(position);
			
			if(!TextUtils.isEmpty(row.getHeader()))
			{
				setText(holder.header, row.getHeader());
				setVisibility(holder.header, View.VISIBLE);
			}
			else
				setVisibility(holder.header, View.GONE);
			
			// sanitizeTitle gets the URL as well, so a row can show something even when the title
			// is empty.
			setText(holder.title, core.AppUtils.sanitizeTitle(row.getTitle(), row.getUrl()));
			setText(holder.url, row.getUrl());
			setText(holder.time, row.getTime());
			
			if(selection.containsKey(row.getId()))
			{
				// setBackgroundDrawable is used on both views, so the icon is a background, not
				// the image content.
				holder.icon_layout.setBackgroundDrawable(selectedDrawable);
				holder.icon.setBackgroundDrawable(ContextCompat.getDrawable(BrowserHistoryActivity.this, R.drawable.ic_action_accept_cir));
			}
			else
			{
				holder.icon_layout.setBackgroundDrawable(normalDrawable);
				holder.icon.setBackgroundDrawable(getIcon(row.getDomain()));
			}
			
			setVisibility(holder.action, selection.size() > 0
					? View.INVISIBLE
					: View.VISIBLE);
		}
		
		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
		{
			final View view = getLayoutInflater().inflate(R.layout.row_history_entry, parent, false);
			return new ViewHolder(view);
		}
		
		/**
		 * Holds a row's views and wires its clicks. Each listener reads getAdapterPosition when it
		 * fires and ignores the click when the position is NO_POSITION or past the end of the
		 * list, which can happen while rows are being removed.
		 */
		public class ViewHolder
				extends RecyclerView.ViewHolder
		{
			public ETextView header;
			public View icon_layout;
			public ImageView icon;
			public ETextView title;
			public LTextView url;
			public ETextView time;
			public EImageView action;
			
			public ViewHolder(final View view)
			{
				super(view);
				final View layout = view.findViewById(R.id.layout);
				header = view.findViewById(R.id.header);
				icon_layout = view.findViewById(sg.bigo.ads.R.id.icon_layout);
				icon = view.findViewById(io.presage.R.id.icon);
				title = view.findViewById(io.presage.R.id.title);
				url = view.findViewById(R.id.url);
				time = view.findViewById(io.presage.R.id.time);
				action = view.findViewById(R.id.action);
				// The overflow button opens a popup with single-row actions that work on a
				// one-item list built from this row, using the same helpers as the bulk actions.
				action.setOnClickListener(v ->
						{
							final int pos = getAdapterPosition();
							if(pos == RecyclerView.NO_POSITION || pos >= values.size())
								return;
							
							final HistoryRecord item = values.get(pos);
							final List<app.core.UrlResult<Integer, HistoryRecord>> copy = java.util.Collections.singletonList(new app.core.UrlResult<>(pos,
									item));
							final PopupMenu pm = new PopupMenu(BrowserHistoryActivity.this, v);
							getMenuInflater().inflate(R.menu.history_item, pm.getMenu());
							idm.internet.download.manager.DownloadUtils.tintMenu(pm.getMenu());
							
							// Popup icons get the same 54 % black tint as the toolbar when no
							// custom colour is set outside the dark theme.
							if(core.AppUtils.getPreferences(getApplicationContext()).getCustomColor() == null
									&& !isDarkTheme())
							{
								final int color = core.AppUtils.toArgb(0.54f, 0f, 0f, 0f);
								
								idm.internet.download.manager.DownloadUtils.tintMenuItem(pm.getMenu().findItem(R.id.action_open), color, true);
								idm.internet.download.manager.DownloadUtils.tintMenuItem(pm.getMenu().findItem(R.id.action_open_background), color,
										true);
								idm.internet.download.manager.DownloadUtils.tintMenuItem(pm.getMenu().findItem(R.id.action_incognito), color, true);
								idm.internet.download.manager.DownloadUtils.tintMenuItem(pm.getMenu().findItem(R.id.action_copy), color, true);
								idm.internet.download.manager.DownloadUtils.tintMenuItem(pm.getMenu().findItem(R.id.action_share), color, true);
								idm.internet.download.manager.DownloadUtils.tintMenuItem(pm.getMenu().findItem(R.id.action_delete), color, true);
							}
							
							pm.setOnMenuItemClickListener(menuItem ->
									{
										if(menuItem.getItemId() == R.id.action_open)
											openHistoryNewTab(copy, false);
										else if(menuItem.getItemId() == R.id.action_open_background)
											openHistoryNewTab(copy, true);
										else if(menuItem.getItemId() == R.id.action_incognito)
											openHistoryIncognitoTab(copy);
										else if(menuItem.getItemId() == R.id.action_copy)
											copyHistoryLink(copy);
										else if(menuItem.getItemId() == R.id.action_share)
											shareHistory(copy);
										else if(menuItem.getItemId() == R.id.action_delete)
											deleteHistory(copy, false);
										
										return true;
									});
							pm.show();
						});
				// A tap toggles the row while in multi-select mode and otherwise opens the URL in
				// a new foreground tab. When the toggle empties the selection, all rows are
				// rebound so every action button reappears; otherwise only this row is rebound.
				layout.setOnClickListener(v ->
						{
							final int pos = getAdapterPosition();
							if(pos == RecyclerView.NO_POSITION || pos >= values.size())
								return;
							
							final HistoryRecord item = values.get(pos);
							
							if(selection.size() > 0)
							{
								if(selection.containsKey(item.getId()))
									selection.remove(item.getId());
								else
									selection.put(item.getId(), new app.core.UrlResult<>(pos, item));
								
								if(selection.size() > 0)
									notifyItemChanged(pos);
								else
									notifyDataSetChanged();
								
								toggleMultiSelect();
							}
							else
								openHistoryNewTab(java.util.Collections.singletonList(new app.core.UrlResult<>(pos, item)), false);
						});
				// A long press starts multi-select with this row when nothing is selected. With a
				// selection it selects every row between the last selected record and this one: it
				// searches backwards first, then forwards. Example: last selected at row 2 and
				// long press on row 6 gives start 2 and end 6, rows 2 to 6 are selected and five
				// rows rebound. If the last selected record is no longer in the list, nothing
				// changes.
				layout.setOnLongClickListener(
						v ->
						{
							final int position = getAdapterPosition();
							if(position == RecyclerView.NO_POSITION || position >= getItemCount())
								return true;
							
							if(selection.size() > 0)
							{
								// Select the range between the last selected record and this one
								final long id = getLatestSelectedId();
								int start = -1, end = -1;
								
								for(int i = position - 1; i >= 0; i--)
								{
									if(id == getItem(i).getId())
									{
										start = i;
										end = position;
										break;
									}
								}
								
								if(start == -1)
								{
									for(int i = position + 1; i < getItemCount(); i++)
									{
										if(id == getItem(i).getId())
										{
											start = position;
											end = i;
											break;
										}
									}
								}
								
								if(start != -1 && end != -1)
								{
									for(int i = start; i <= end; i++)
									{
										final HistoryRecord item = getItem(i);
										selection.put(item.getId(), new app.core.UrlResult<>(i, item));
									}
									
									final HistoryRecord newItem = values.get(position);
									selection.put(newItem.getId(), new app.core.UrlResult<>(position, newItem));
									notifyItemRangeChanged(start, end - start + 1);
									toggleMultiSelect();
								}
							}
							else
							{
								final HistoryRecord newItem = values.get(position);
								selection.put(newItem.getId(), new app.core.UrlResult<>(position, newItem));
								// The whole list is rebound because entering multi-select hides
								// the action button on every row, not only this one.
								HistoryAdapter.this.notifyDataSetChanged();
								toggleMultiSelect();
							}
							
							return true;
						});
			}
		}
	}
	
	/**
	 * Background load of history rows for one set of filters. It keeps only a weak reference to
	 * the activity so a pending task does not hold a finished activity, and it reads and writes
	 * the activity's originalValues, historyCount and iconCache directly from its background work.
	 */
	public static class LoadDataTask
			extends app.core.BackgroundTask2<Void>
	{
		private final WeakReference<BrowserHistoryActivity> callBack;
		private String query;
		private List<HistoryRecord> data;
		private long startDate, endDate;
		private int sort, limit;
		private boolean scroll2Top;
		
		public LoadDataTask(final BrowserHistoryActivity context,
		                    final String query,
		                    final long startDate,
		                    final long endDate,
		                    final int sort,
		                    final int limit,
		                    final boolean scroll2Top)
		{
			callBack = new WeakReference<>(context);
			// The query is stored in upper case so in-memory matching can compare it with
			// upper-cased titles and URLs without regard to case; null becomes an empty query.
			this.query = query == null ? "" : query.toUpperCase();
			this.startDate = startDate;
			this.endDate = endDate;
			this.limit = limit;
			this.sort = sort;
			this.scroll2Top = scroll2Top;
		}
		
		/**
		 * Clearing the reference makes any later callback on this task see a null activity and
		 * skip it.
		 */
		@Override
		public void onCancelled(final Void result, @Nullable final Throwable error)
		{
			callBack.clear();
		}
		
		/**
		 * Even after an error the activity receives whatever rows were loaded, possibly null, so
		 * the loading indicator is hidden and the list is reset; the error message is shown only
		 * when the task was not cancelled.
		 */
		@Override
		public void onError(final Throwable error)
		{
			if(callBack.get() != null)
			{
				if(!isCancelled())
					core.AppUtils.showError(callBack.get(), error.getMessage());
				
				callBack.get().onDataLoaded(data, scroll2Top);
			}
		}
		
		@Override
		public void onPreExecute()
		{
			// The loading indicator replaces the summary line only on the first load, while the
			// cache is empty; later loads keep the current rows on screen until the result
			// arrives.
			if(callBack.get() != null && callBack.get().originalValues == null)
			{
				setVisibility(callBack.get().loading, View.VISIBLE);
				setVisibility(callBack.get().record_count, View.GONE);
			}
		}
		
		/**
		 * Produces the rows for this task's filters. The first run fills originalValues from the
		 * database with these filters and builds the icon cache. When the cache holds exactly the
		 * whole history, filtering by date and query, sorting, limiting and header formatting
		 * happen in memory; otherwise the first run uses the cache as loaded and later runs query
		 * the database directly.
		 */
		@Override
		public Void doInBackground()
		{
			if(callBack.get() != null)
			{
				final boolean buildCache = callBack.get().originalValues == null;
				
				if(buildCache)
					callBack.get().originalValues = callBack.get().mHistoryDatabase.getAllHistoryRecordMap(callBack.get(), query, startDate, endDate, sort, limit, this);
				
				callBack.get().loadIconCacheIfEmpty();
				
				// The total is recounted only when the cache holds more records than the stored
				// count, such as the first run where historyCount is still 0.
				if(callBack.get().historyCount < callBack.get().originalValues.size())
					callBack.get().historyCount = callBack.get().mHistoryDatabase.getHistoryItemsCount();
				
				// The whole history is cached, so filter and sort it in memory
				if(callBack.get().historyCount > 0 && callBack.get().historyCount == callBack.get().originalValues.size())
				{
					final boolean empty = TextUtils.isEmpty(query);
					
					// With no filters at all the cache is copied as it is, without a per-record
					// check.
					if(startDate <= 0 && endDate <= 0 && empty)
						data = new ArrayList<>(callBack.get().originalValues.values());
					else
					{
						data = new ArrayList<>(callBack.get().originalValues.size());
						
						for(final HistoryRecord obj : callBack.get().originalValues.values())
						{
							// A bound of 0 or less is skipped; both bounds are inclusive. For
							// example with a start of 1000 and no end, records modified at 1000 or
							// later pass, and a query "NEWS" matches a title "Latest news".
							if((startDate <= 0 || obj.getModifiedDate() >= startDate)
									&& (endDate <= 0 || obj.getModifiedDate() <= endDate)
									&& (empty || obj.getTitle().toUpperCase().contains(query) || obj.getUrl().toUpperCase().contains(query)))
							{
								data.add(obj);
							}
						}
					}
					
					// Comparator codes match lastSort: 3 title ascending, 2 title descending, 1
					// oldest first, and any other value newest first.
					final core.CompareHelper comparator = new core.CompareHelper();
					java.util.Collections.sort(data,
							(a, b) -> switch(sort)
							{
								case 3 -> comparator.compareStrings(a.getTitle(), b.getTitle());
								case 2 -> comparator.compareStrings(b.getTitle(), a.getTitle());
								case 1 -> Long.compare(a.getModifiedDate(), b.getModifiedDate());
								default -> Long.compare(b.getModifiedDate(), a.getModifiedDate());
							});
					
					// subList keeps only the first limit rows after sorting, so the cap removes
					// the rows last in the chosen order; a limit of 0 keeps them all.
					if(limit > 0 && limit < data.size())
						data = data.subList(0, limit);
					
					final Calendar today = java.util.Calendar.getInstance();
					
					// Title sorts mix dates, so headers are cleared and each row shows its time
					// through formatTimeOnly.
					if(sort == 3 || sort == 2)
					{
						Calendar temp = (Calendar)today.clone();
						for(final HistoryRecord obj : data)
						{
							obj.setHeader(null);
							temp.setTimeInMillis(obj.getModifiedDate());
							obj.setTime(DownloadUtils.formatTimeOnly(callBack.get(), temp));
						}
					}
					else
					{
						final Context context = callBack.get();
						Calendar current;
						Calendar previous = null;
						
						// Only the first record of each day gets a header
						for(final HistoryRecord obj : data)
						{
							current = (Calendar)today.clone();
							current.setTimeInMillis(obj.getModifiedDate());
							
							if(previous != null && previous.get(java.util.Calendar.DAY_OF_YEAR) == current.get(java.util.Calendar.DAY_OF_YEAR)
									&& previous.get(java.util.Calendar.YEAR) == current.get(java.util.Calendar.YEAR))
							{
								obj.setHeader(null);
							}
							else
								obj.setHeader(DownloadUtils.formatDay(context, current, today));
							
							// Date-sorted rows show their time through formatTime, not
							// formatTimeOnly as in the title-sorted branch.
							obj.setTime(DownloadUtils.formatTime(callBack.get(), current));
							previous = current;
						}
					}
				}
				else if(buildCache)
					data = new ArrayList<>(callBack.get().originalValues.values());
				else
					data = callBack.get().mHistoryDatabase.getAllHistoryRecords(callBack.get(), query, startDate, endDate, sort, limit, this);
			}
			
			return null;
		}
		
		/**
		 * Delivers the rows to the activity on the UI thread, unless the activity is gone or the
		 * task was cancelled and its reference cleared.
		 */
		@Override
		public void onPostExecute(final Void result)
		{
			if(callBack.get() != null)
				callBack.get().onDataLoaded(data, scroll2Top);
		}
	}
}
