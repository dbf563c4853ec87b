/*
 * Lists the network requests and cosmetic rules recorded for one page, taken from a shared
 * DataHolder entry whose key arrives in the launching intent. The adapter keeps the full set and a
 * filtered set. search rebuilds the filtered set from a status, a request type, an audio flag and
 * a keyword, which the activity stores in its last* fields so that a refresh or a menu change
 * applies them again. Tapping a row opens a details dialog or a popup menu whose entries depend on
 * whether the request was blocked, redirected, whitelisted or allowed, and on its type and URL.
 * Menu actions add domain or URL rules to the filter database and runtime engine, change filters
 * through AdblockerHelper, start downloads, post open-tab events on the bus, or copy and share
 * text. Refresh sends an ordered broadcast and reloads the list from the holder when the result
 * comes back OK.
 */
package acr.browser.lightning.activity;

import acr.browser.lightning.app.BrowserApp;
import acr.browser.lightning.bus.BrowserEvents;
import acr.browser.lightning.dialog.AdblockerHelper;
import acr.browser.lightning.utils.AdBlock;
import acr.browser.lightning.utils.DataHolder;
import acr.browser.lightning.view.ESearchView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.multithreaddownload.WebsiteSettingsInfo;
import com.ironsource.adapters.aps.R;
import com.rengwuxian.materialedittext.ERecyclerView;

import app.core.AdBlockResult;
import core.AppUtils;
import app.core.BackgroundTask;
import app.core.FilterDatabase;
import app.core.FilterListType;
import app.core.FilterRule;
import app.core.RequestType;
import app.core.SnackbarUtils;

import app.core.MaterialDialog;
import com.squareup.otto.Bus;

import idm.internet.download.manager.MyTextView;
import idm.internet.download.manager.DownloadDialogs;
import idm.internet.download.manager.DownloadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class PageResourceListActivity extends MyAppCompatActivity
{
    /**
     * View type returned by getItemViewType for entries whose filter type is COSMETIC; every other
     * entry uses type 0. onCreateViewHolder reads this value to pick the cosmetic layout and
     * holder.
     */
    private static final int VIEW_TYPE_COSMETIC = 1;
    /**
     * Maximum number of characters shown for URLs, titles and cosmetic text. List rows add "..."
     * after the cut, so a 700-character URL shows 512 characters plus three dots. The header URL
     * and the details dialog cut without dots.
     */
    private static final int MAX_TEXT_LENGTH_TO_SHOW = 512;
    /**
     * Tab id from the intent, or -1 when the extra is absent. The refresh button is wired only
     * when this is not -1.
     */
    private int tabId;
    /**
     * Selects which of the two refresh broadcast actions is sent.
     */
    private boolean incognito;
    /**
     * Falls back to the proxy preference when the intent lacks the extra. It decides whether
     * JavaScript is enabled in the cosmetic preview and is passed to every download call.
     */
    private boolean useProxy;
    /**
     * Key of the AdBlockResult collection in DataHolder. The refresh receiver reads the same key
     * again after the broadcast returns.
     */
    private String dataUUID;
    /**
     * Domain of the page URL. When it is empty, onCreate shows an error and finishes before any
     * view is set up.
     */
    private String domain;
    /**
     * User agent from the intent. It is applied to the preview WebView only when non-empty, and it
     * is passed to download dialogs and direct downloads.
     */
    private String userAgent;
    private PageResourceListAdapter adapter;
    private MyTextView adblockerNote;
    private MyTextView noRecord;
    
    /**
     * Current filter state that each search call reuses. A null or empty string means no keyword
     * filter, and a null status or type means no filter on that field.
     */
    private String lastSearchString;
    private RequestType lastFilter;
    private StatusType lastStatusType;
    /**
     * Counts only when lastFilter is media. true keeps audio media only and false keeps non-audio
     * media only.
     */
    private boolean lastAudio = false;


    /**
     * Categories offered by the status menu. search maps each one to a test on an AdBlockResult;
     * ALLOWED is the final fallback there, which keeps only non-blocked, non-cosmetic entries.
     */
    public enum StatusType
    {
        BLOCKED,
        REDIRECTED,
        ALLOWED,
        WHITELISTED,
        COSMETIC,
        FIRST_PARTY,
        THIRD_PARTY
    }
    
    /**
     * Filled by the injection call in onCreate, so it is usable only after that call. Used for
     * runtime blocking and passed to filter helpers and downloads.
     */
    @Inject
    AdBlock mAdBlock;
    
    /**
     * Carries OpenUrlInNewTab events when the user opens or downloads a resource from this screen.
     */
    @Inject
    Bus mEventBus;
    
    /**
     * The resource list. Snackbars raised from the popup menu are anchored to it.
     */
    private ERecyclerView list;
    
    /**
     * Adds the request's domain to the stored filter database and to the runtime hosts of the ad
     * blocker, off the UI thread. If the database already contains the domain, neither store is
     * touched, so repeating the action adds no duplicate. A "done" toast follows only through
     * onSuccess2.
     */
    private void blockResourceDomain(@NonNull AdBlockResult adBlockResult)
    {
        new BackgroundTask<Void>(this)
        {
            
            @Override
            public Void doInBackground() throws Throwable
            {
                // A null database means it could not be opened. Throwing here ends the work before
                // any write is made.
                FilterDatabase db = DownloadUtils.getFilterDatabase(PageResourceListActivity.this.getApplicationContext());
                if(db == null)
                {
                    throw new Exception("Unable to open database");
                }

                // The database and the runtime engine change together only for new domains. A
                // duplicate leaves both unchanged, yet the task still completes normally.
                if(!db.contains(adBlockResult.getRequest().getDomain()))
                {
                    db.add(adBlockResult.getRequest().getDomain());
                    mAdBlock.addDomainToManualEngineHosts(adBlockResult.getRequest().getDomain());     // add host to runtime hosts filters
                }

                return null;
            }
            
            @Override
            public void onSuccess2(Void aVoid) throws Throwable
            {
                AppUtils.toast(PageResourceListActivity.this, getString(R.string.done));
            }
        }.execute();
    }
    
    /**
     * Adds the full request URL as a filter rule, off the UI thread. The URL is parsed into a
     * FilterRule before anything is written, so a URL that fails to parse reaches neither the
     * database nor the runtime engine.
     */
    private void blockResourceUrl(AdBlockResult adBlockResult)
    {
        new BackgroundTask<Void>(this)
        {
            
            @Override
            public Void doInBackground() throws Throwable
            {
                FilterDatabase db = DownloadUtils.getFilterDatabase(PageResourceListActivity.this.getApplicationContext());
                if(db == null)
                {
                    throw new Exception("Unable to open database");
                }
                
                if(!db.contains(adBlockResult.getRequest().getUrl()))
                {
                    // A null result means the URL cannot serve as a filter rule, so the exception
                    // is thrown before db.add.
                    FilterRule f = FilterRule.parse(adBlockResult.getRequest().getUrl());
                    if (f == null)
                    {
                        throw new Exception("Invalid filter rule");
                    }
                    // The raw URL is stored in the database, while the engine receives the form
                    // produced by toEngineRule.
                    db.add(adBlockResult.getRequest().getUrl());
                    mAdBlock.addFilterToTempEngine(f.toEngineRule(adBlockResult.getRequest().getUrl()));     // add filter to runtime filter engine
                }
                
                return null;
            }
            
            @Override
            public void onSuccess2(Void aVoid) throws Throwable
            {
                AppUtils.toast(PageResourceListActivity.this, getString(R.string.done));
            }
        }.execute();
    }
    
    /**
     * Reads the intent extras, checks the domain, builds the toolbar and list, and wires the
     * refresh and settings buttons. The order matters: injection comes first, and the note and
     * empty-state views are found before the adapter constructor writes to them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before any code reads mAdBlock or mEventBus, including the menu handlers set up
        // later.
        BrowserApp.getAppComponent().inject(this);

        String url = null;
        Collection<AdBlockResult> data = null;
        
        if(getIntent() != null)
        {
            url = getIntent().getStringExtra("extra_url");
            // Any exception while reading extras or fetching the holder data is swallowed. The
            // fields keep whatever was set before the failure, and a domain left null makes the
            // check below finish the activity.
            try
            {
                domain = AppUtils.getDomainName(url);
                
                dataUUID = getIntent().getStringExtra("extra_data_holder_uuid");
                tabId = getIntent().getIntExtra("extra_tab_id", -1);
                incognito = getIntent().getBooleanExtra("extra_incognito", false);
                userAgent = getIntent().getStringExtra("extra_useragent");
                useProxy = getIntent().getBooleanExtra("use_proxy", AppUtils.getPreferences(getApplicationContext()).isUseProxy());
                
                // DataHolder returns an untyped object, so it is cast to the collection the
                // adapter expects. A missing entry gives the adapter null, which it treats as an
                // empty list.
                data = (Collection<AdBlockResult>)DataHolder.getInstance().retrieve(dataUUID);
            }
            catch (Throwable e) { e.printStackTrace(); }
        }

        
        // Example: with no "extra_url" extra the domain stays null, so the error is shown and
        // finish runs before setContentView. No view field is touched on that path.
        if(TextUtils.isEmpty(domain))
        {
            AppUtils.showError(this, getString(R.string.string_invalid_domain));
            finish();
            return;
        }
        
        setContentView(R.layout.activity_page_resources);

        Toolbar toolbar = findViewById(R.id.toolbar);
        list = findViewById(R.id.list);
        final TextView urlView = findViewById(R.id.url);
        // Only the first 512 characters are displayed. The dialog and the copy action below read
        // the view's text back, so they also get at most 512 characters.
        urlView.setText(url.length() > MAX_TEXT_LENGTH_TO_SHOW ? url.substring(0, MAX_TEXT_LENGTH_TO_SHOW) : url);
        urlView.setOnClickListener((view) -> {
            new MaterialDialog.Builder(PageResourceListActivity.this)
            .title(R.string.title_title)
            .content(urlView.getText())
            .positiveText(R.string.action_cancel)
            .neutralText(R.string.copy)
            .onNeutral((dialog, which) -> {
                if (AppUtils.copyToClipboard(PageResourceListActivity.this, urlView.getText()))
                    AppUtils.toast(PageResourceListActivity.this, getString(R.string.message_link_copied));
                else
                    AppUtils.showError(PageResourceListActivity.this, getString(idm.internet.download.manager.plus.R.string.unable_to_copy));
            })
            .show();
        });
        noRecord = findViewById(R.id.no_record);
        adblockerNote = findViewById(R.id.state_note);
        noRecord.setTextColor(AppUtils.getTextColor(getApplicationContext()));
        adblockerNote.setTextColor(AppUtils.getTextColor(getApplicationContext()));
        
        toolbar.setTitle(getString(R.string.title_page_resources));
        // A failure to install the toolbar as action bar is ignored. The title and navigation icon
        // set on the toolbar itself still apply.
        try {
            setSupportActionBar(toolbar);
        }
        catch (Exception e) {}
        toolbar.setNavigationIcon(idm.internet.download.manager.plus.R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener((v) -> {
            try {
                finish();
            }
            catch (Exception e) {}
        });
        
        // The constructor writes to adblockerNote and noRecord, so both must already be assigned,
        // as they are above.
        adapter = new PageResourceListAdapter(data);
        list.setLayoutManager(new LinearLayoutManager(this));
        // With the animator removed, the remove-all and insert-all notifications from search and
        // replace redraw rows without animation.
        list.setItemAnimator(null);
        list.setAdapter(adapter);
        
        // Refresh needs both a holder key and a real tab id. Without them the button is hidden.
        if(!TextUtils.isEmpty(dataUUID) && adapter != null && tabId != -1)
        {
            findViewById(R.id.refresh).setOnClickListener((v) -> {
                // The action string depends on incognito. The holder key and tab id are sent along
                // as extras.
                Intent i = new Intent(incognito ? "idm.internet.download.manager:action_refresh_page_resources_incognito" : "idm.internet.download.manager:action_refresh_page_resources")
                .putExtra("extra_data_holder_uuid", dataUUID)
                .putExtra("extra_tab_id", tabId);
                
                // Ordered broadcast whose initial result code is RESULT_CANCELED. This final
                // receiver runs after all others, so the list is reloaded only when some receiver
                // set RESULT_OK, while the toast appears in either case.
                sendOrderedBroadcast(i, null, new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent)
                        {
                            AppUtils.toast(PageResourceListActivity.this, getString(R.string.done));
                            try
                            {
                                if(getResultCode() == Activity.RESULT_OK)
                                {
                                    // replace reapplies the current status, type and keyword
                                    // filters to the reloaded data.
                                    adapter.replace((Collection<AdBlockResult>)DataHolder.getInstance().retrieve(dataUUID));
                                }
                            }
                            catch (Throwable e) { e.printStackTrace(); }
                        }
                    }, 
                    null, Activity.RESULT_CANCELED, null, null);
            });
        }
        else
            findViewById(R.id.refresh).setVisibility(View.GONE);
        
        
        // open the website settings of this domain
        findViewById(R.id.config).setOnClickListener((v) -> {
            // Opens the site settings screen for this page's domain and passes a fixed array under
            // the "ext_highlight_keys" extra.
            Intent i = new Intent(getApplicationContext(), WebSiteSettingsActivity.class);
            i.putExtra("extra_domain", domain);
            i.putExtra("ext_highlight_keys", new int[] {31, 33, 32});
            startActivity(i);
        });
    }
    
    /**
     * Holds two lists: originalValues keeps every entry and values keeps the rows currently shown.
     * Each search rebuilds values from originalValues, so filters never lose entries.
     */
    public class PageResourceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private final List<AdBlockResult> values;
        private final List<AdBlockResult> originalValues;
        
        /**
         * Empties both lists. The activity calls this from onDestroy.
         */
        public void destroy() {
            values.clear();
            originalValues.clear();
        }
        /**
         * Copies the incoming entries into values and gives originalValues its own copy. A null
         * collection gives two empty lists. It also shows the ad-block note when the website
         * settings or the global preference call for it, and toggles the empty-state view.
         */
        public PageResourceListAdapter(Collection<AdBlockResult> data)
        {
            super();
            
            if(data != null)
            {
                values = new ArrayList<>(data.size());
                data.forEach(values::add);
                // A separate list is needed because search clears values. If both fields shared
                // one list, the first filter would wipe the full set.
                originalValues = new ArrayList<>(values);
            }
            else
            {
                values = new ArrayList<>(0);
                originalValues = new ArrayList<>(0);
            }
            
            WebsiteSettingsInfo info = AppUtils.getWebsiteSettings(PageResourceListActivity.this.domain);
            if (info != null)
            {
                // Status 0 shows the note that names the domain. A status other than 0 and 1 shows
                // the general note only when global ad blocking is off, and status 1 shows no
                // note. Without settings for the domain, the general note appears only when ad
                // blocking is off.
                if (info.getStatus() == 0)
                {
                    PageResourceListActivity.this.adblockerNote.setText(getString(R.string.state_always_block_config_note_dont_clear_data, PageResourceListActivity.this.domain));
                    PageResourceListActivity.this.adblockerNote.setVisibility(View.VISIBLE);
                }
                else if (info.getStatus() != 1 && !AppUtils.getPreferences(getApplicationContext()).isAdblockEnabled())
                {
                    PageResourceListActivity.this.adblockerNote.setText(R.string.state_config_note_dont_clear_data);
                    PageResourceListActivity.this.adblockerNote.setVisibility(View.VISIBLE);
                }
            }
            else if (!AppUtils.getPreferences(getApplicationContext()).isAdblockEnabled())
            {
                PageResourceListActivity.this.adblockerNote.setText(R.string.state_config_note_dont_clear_data);
                PageResourceListActivity.this.adblockerNote.setVisibility(View.VISIBLE);
            }
            
            // The empty-state text is visible exactly when no rows are shown.
            setVisibility(PageResourceListActivity.this.noRecord, (values.size() != 0) ? View.GONE : View.VISIBLE);
        }
        
        @Override
        public int getItemViewType(int position)
        {
            // Cosmetic entries get VIEW_TYPE_COSMETIC, so RecyclerView builds their rows from the
            // cosmetic layout.
            return values.get(position).getFilterType() == FilterListType.COSMETIC ? VIEW_TYPE_COSMETIC : 0;
        }
        
        @Override
        public int getItemCount()
        {
            return values.size();
        }
        
        @SuppressWarnings({"WeakerAccess"})
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            // Row holder for request entries. Both click handlers look up the position at click
            // time, because search can move rows after binding.
            public TextView time;
            public TextView status;
            public View action;
            public TextView type;
            public TextView url;
            
            @SuppressLint("ClickableViewAccessibility")
            public ViewHolder(View view)
            {
                super(view);
                
                time = view.findViewById(io.presage.R.id.time);
                status = view.findViewById(R.id.status);
                type = view.findViewById(R.id.type);
                url = view.findViewById(R.id.url);
                
                action = view.findViewById(R.id.action);
                action.setOnClickListener((v) -> {
                    // NO_POSITION means the row was removed or is waiting for layout, so the click
                    // is ignored instead of indexing values with -1.
                    int position = getAdapterPosition();
                    if(position == RecyclerView.NO_POSITION)
                    {
                        return;
                    }
                    
                    showMenu(v, position, values.get(position));
                });
                // Tapping the row opens the details dialog. The action view is passed as the
                // anchor, so the dialog's "more" button opens the menu on it.
                view.setOnClickListener((v) -> {
                    int position = getAdapterPosition();
                    if(position == RecyclerView.NO_POSITION)
                    {
                        return;
                    }
                    
                    showInfo(action, position, values.get(position));
                });
            }
            
            
        }
        
        /**
         * Row holder for cosmetic entries. It follows the same click pattern, but opens the
         * cosmetic menu and the HTML preview.
         */
        public class CosmeticViewHolder extends RecyclerView.ViewHolder
        {
            public TextView time;
            public TextView script;
            public View action;
            
            public CosmeticViewHolder(View view)
            {
                super(view);
                
                time = view.findViewById(io.presage.R.id.time);
                script = view.findViewById(R.id.script);
                
                action = view.findViewById(R.id.action);
                action.setOnClickListener((v) -> {
                    int position = getAdapterPosition();
                    if(position == RecyclerView.NO_POSITION)
                    {
                        return;
                    }
                    
                    showCosmeticMenu(v, position, values.get(position));
                });
                view.setOnClickListener((v) -> {
                    int position = getAdapterPosition();
                    if(position == RecyclerView.NO_POSITION)
                    {
                        return;
                    }
                    
                    showCosmeticInfo(action, position, values.get(position));
                });
            }
        }
        
        /**
         * Picks the layout from the view type computed in getItemViewType.
         */
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            if(viewType == VIEW_TYPE_COSMETIC)
            {
                return new CosmeticViewHolder(getLayoutInflater().inflate(R.layout.layout_cosmetic_item, parent, false));
            }
            
            return new ViewHolder(getLayoutInflater().inflate(R.layout.layout_resource_item, parent, false));
        }
        
        /**
         * Fills one row from values. Both row kinds show the formatted timestamp. Cosmetic rows
         * show the rule text, and request rows show type, status and URL.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
        {
            final AdBlockResult item = values.get(position);
            
            if(holder instanceof CosmeticViewHolder)
            {
                ((CosmeticViewHolder)holder).time.setText(DownloadUtils.formatDate(PageResourceListActivity.this, AppUtils.toDate(item.getRequest().getTimestamp())));
                
                // Cosmetic text longer than 512 characters is cut and given "...". Null text shows
                // "N/A".
                if(item.getCosmeticText() != null && item.getCosmeticText().length() > MAX_TEXT_LENGTH_TO_SHOW)
                {
                    ((CosmeticViewHolder)holder).script.setText(item.getCosmeticText().substring(0, MAX_TEXT_LENGTH_TO_SHOW));
                    ((CosmeticViewHolder)holder).script.append("...");
                }
                else
                {
                    ((CosmeticViewHolder)holder).script.setText(AppUtils.valueOrDefault(item.getCosmeticText(), "N/A"));
                }
            }
            else if(holder instanceof ViewHolder)
            {
                ((ViewHolder)holder).time.setText(DownloadUtils.formatDate(PageResourceListActivity.this, AppUtils.toDate(item.getRequest().getTimestamp())));
                ((ViewHolder)holder).type.setText(item.getRequest().getTypeName(PageResourceListActivity.this));
                // The redirect check runs only inside the blocked branch. A blocked and redirected
                // request is labelled redirected, and a request that is not blocked is labelled
                // allowed, with " (W)" added when whitelisted.
                if(item.isBlocked()) {
                    if(item.isRedirected())
                    {
                        ((ViewHolder)holder).status.setText(R.string.status_redirected);
                        ((ViewHolder)holder).status.setBackgroundResource(R.color.status_bg_redirected);
                    }
                    else
                    {
                        ((ViewHolder)holder).status.setText(R.string.status_blocked);
                        ((ViewHolder)holder).status.setBackgroundResource(R.color.status_bg_blocked);
                    }
                }
                else
                {
                    if(item.isWhitelisted())
                        ((ViewHolder)holder).status.setText(TextUtils.concat(getString(R.string.status_allowed), " (W)"));
                    else
                        ((ViewHolder)holder).status.setText(R.string.status_allowed);
                    ((ViewHolder)holder).status.setBackgroundResource(R.color.status_bg_allowed);
                }
                
                
                // Same cut as for cosmetic text. Example: a 600-character URL shows 512 characters
                // followed by "...", and a null URL shows "N/A".
                if(item.getRequest().getUrl() != null && item.getRequest().getUrl().length() > MAX_TEXT_LENGTH_TO_SHOW)
                {
                    ((ViewHolder)holder).url.setText(item.getRequest().getUrl().substring(0, MAX_TEXT_LENGTH_TO_SHOW));
                    ((ViewHolder)holder).url.append("...");
                }
                else
                    ((ViewHolder)holder).url.setText(AppUtils.valueOrDefault(item.getRequest().getUrl(), "N/A"));
            }
        }
        
        /**
         * Replaces the data behind the list. Both lists are cleared and the removal is announced,
         * the new entries go into originalValues only, and search with the stored filters then
         * fills values and announces the insertion. Null or empty data leaves the list empty with
         * the empty-state text shown.
         */
        public void replace(@Nullable Collection<AdBlockResult> data)
        {
            final int length = values.size();
            values.clear();
            originalValues.clear();
            // The size is saved before clearing, so RecyclerView is told exactly how many rows
            // disappeared. No notification is sent when the list was already empty.
            if(length > 0)
            {
                notifyItemRangeRemoved(0, length);
            }
            
            if(data != null && data.size() > 0)
            {
                data.forEach(originalValues::add);
                search(lastStatusType, lastFilter, lastAudio, lastSearchString);
            }

            setVisibility(PageResourceListActivity.this.noRecord, (values.size() != 0) ? View.GONE : View.VISIBLE);
        }
        
        /**
         * Rebuilds values from originalValues. An entry is kept only if it passes the status test,
         * the request-type test and the keyword test, each test being skipped when its argument is
         * absent. All old rows are announced as removed and all new rows as inserted.
         */
        public void search(@Nullable StatusType status, RequestType requestType, boolean audio, String keywork)
        {
            final int length = values.size();
            values.clear();
            if(length > 0)
            {
                notifyItemRangeRemoved(0, length);
            }
            
            boolean emptyLookup = TextUtils.isEmpty(keywork);
            // With no keyword, type or status, every entry is copied directly and the scan is
            // skipped.
            if (emptyLookup && requestType == null && status == null)
            {
                values.addAll(originalValues);
            }
            else
            {
                // The keyword is lowercased once here. The candidate text is lowercased per entry
                // below, so matching ignores case.
                if (!emptyLookup)
                    keywork = keywork.toLowerCase();

                List<AdBlockResult> tmp = new ArrayList<>(originalValues.size());
                for (AdBlockResult i: originalValues)
                {
                    // Cosmetic entries are split off first. COSMETIC keeps only cosmetic entries,
                    // and every other status drops them before its own test. Example: a blocked
                    // and redirected request passes REDIRECTED, fails BLOCKED because of the
                    // redirect exclusion, and fails the final ALLOWED fallback because it is
                    // blocked.
                    if (status != null)
                    {
                        if (status == StatusType.COSMETIC)
                        {
                            if (i.getFilterType() != FilterListType.COSMETIC)
                                continue;
                        }
                        else if (i.getFilterType() == FilterListType.COSMETIC)
                            continue;
                        else if (status == StatusType.REDIRECTED)
                        {
                            if (!i.isRedirected())
                                continue;
                        }
                        else if (status == StatusType.BLOCKED)
                        {
                            if (!i.isBlocked() || i.isRedirected())
                                continue;
                        }
                        else if (status == StatusType.WHITELISTED)
                        {
                            if (!i.isWhitelisted())
                                continue;
                        }
                        else if (status == StatusType.FIRST_PARTY)
                        {
                            if (!i.getRequest().isFirstParty())
                                continue;
                        }
                        else if (status == StatusType.THIRD_PARTY)
                        {
                            if (!i.getRequest().isThirdParty())
                                continue;
                        }
                        else if (i.isBlocked())
                            continue;
                    }


                    // The resource type must equal the chosen type. For media the audio flag must
                    // also match, so the music menu entry (media with audio true) keeps audio only
                    // and the media entry keeps non-audio only.
                    if (requestType != null)
                    {
                        if (i.getRequest().getResourceType() != requestType)
                            continue;

                        if (requestType == RequestType.media && i.getRequest().isAudio() != audio)
                            continue;
                    }

                    // Cosmetic entries are searched by rule text and other entries by URL. A null
                    // text or URL never matches a non-empty keyword. Example: the keyword "Ads"
                    // becomes "ads" and matches ".../Ads.js" after lowercasing.
                    if (!emptyLookup)
                    {
                        if (i.getFilterType() == FilterListType.COSMETIC)
                        {
                            if (i.getCosmeticText() == null || !i.getCosmeticText().toLowerCase().contains(keywork))
                                continue;
                        }
                        else
                        {
                            if (i.getRequest().getUrl() == null || !i.getRequest().getUrl().toLowerCase().contains(keywork))
                                continue;
                        }
                    }

                    tmp.add(i);
                }

                // Matches are collected in a temporary list first and then appended to values in
                // one call.
                values.addAll(tmp);
                tmp.clear();
            }
            
            // One range insert covers every new row. Nothing is announced when the filter leaves
            // no rows.
            if(values.size() > 0)
            {
                notifyItemRangeInserted(0, values.size());
            }
            
            setVisibility(PageResourceListActivity.this.noRecord, (values.size() != 0) ? View.GONE : View.VISIBLE);
        }
    }
    
    /**
     * Shows the cosmetic rule in a WebView inside a dialog. The text is HTML-escaped and wrapped
     * in a small page whose colours follow the dark or light theme. The progress bar stays visible
     * until the page finishes or progress reaches 100.
     */
    private void showCosmeticInfo(View view, int position, AdBlockResult item)
    {
        View contentView = getLayoutInflater().inflate(R.layout.layout_more_detail, null);
        WebView webView = contentView.findViewById(R.id.web);
        MaterialProgressBar progressBar = contentView.findViewById(R.id.progress);
        
        try
        {
            WebSettings settings = webView.getSettings();

            // JavaScript is on unless the preference blocks it for the current proxy mode.
            settings.setJavaScriptEnabled(!AppUtils.getPreferences(getApplicationContext()).isJavaScriptBlocked(useProxy));
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDatabaseEnabled(true);

            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);

            settings.setAllowContentAccess(true);
            settings.setAllowFileAccess(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportMultipleWindows(false);

            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);

            settings.setMediaPlaybackRequiresUserGesture(false);
            // A null or empty user agent leaves the WebView's default in place.
            if(!TextUtils.isEmpty(userAgent))
                settings.setUserAgentString(userAgent);
        }
        catch (Throwable th) {}
        
        // Shown before loading starts. Either callback below hides it, and errors while hiding are
        // ignored.
        progressBar.setVisibility(View.VISIBLE);
        
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(@NonNull WebView view, String url)
            {
                try
                {
                    progressBar.setVisibility(View.GONE);
                }
                catch (Exception e) {}
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                if(progress >= 100)
                {
                    try
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                    catch (Exception e) {}
                }
            }

        });
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {

        });
        
        // escape the rule text so it is shown as plain text and not run as markup
        String cosmeticText = item.getCosmeticText() != null ? TextUtils.htmlEncode(item.getCosmeticText()) : null;
        // The page is built by concatenating fixed markup, theme colours and the escaped rule
        // text, then loaded as UTF-8 HTML.
        webView.loadDataWithBaseURL("", TextUtils.concat("<!DOCTYPE html><html><meta name=\"viewport\" content=\"width=device-width, height=device-height, initial-scale=1.0, ",
                    "maximum-scale=1.0, user-scalable=yes\" ><head></head><body style='", (isDarkTheme() ? "background-color:#424242; color:white;" : "background-color:#ffffff; color:black;"), "'><div style='word-wrap: break-word; font-size:16px; margin-left:10px; margin-right:10px;'>", cosmeticText, "</div></body></html>").toString(), "text/html", "utf-8", "");
        
        // The copy button copies the original rule text, not the escaped markup shown in the page.
        new MaterialDialog.Builder(this)
            .title(R.string.title_rule)
            .customView(contentView, false)
            .positiveText(R.string.action_cancel)
            .neutralText(R.string.copy)
            .onNeutral((dialog, which) -> {
                if(AppUtils.copyToClipboard(PageResourceListActivity.this, item.getCosmeticText()))
                    AppUtils.toast(this, getString(R.string.string_item_copied));
                else
                    AppUtils.showError(this, getString(idm.internet.download.manager.plus.R.string.unable_to_copy));
            })
            .show();
    }

    /**
     * Popup menu for a cosmetic row. With no custom icon colour the light or dark menu follows the
     * theme, and with a custom colour the dark menu is always used.
     */
    @SuppressLint("NonConstantResourceId")
    private void showCosmeticMenu(View view, int position, AdBlockResult item)
    {
        PopupMenu menu = new PopupMenu(this, view);
        DownloadUtils.tintMenu(menu.getMenu());
        Integer iconColor = AppUtils.getPreferences(getApplicationContext()).getIconColor();
        if (iconColor == null) {
            getMenuInflater().inflate((!this.isDarkTheme() ? R.menu.menu_more_detail_cosmatic_light : R.menu.menu_more_detail_cosmatic_dark), menu.getMenu());
        }
        else {
            android.view.MenuInflater mInflater = this.getMenuInflater();
            mInflater.inflate(R.menu.menu_more_detail_cosmatic_dark, menu.getMenu());
        }
        
        // Handles copy, share and info. Any exception becomes an error message, and true is
        // returned so the click counts as handled.
        menu.setOnMenuItemClickListener((v) -> {
            try {
                if(v.getItemId() == R.id.copy_text)
                {
                    if (AppUtils.copyToClipboard(PageResourceListActivity.this, item.getCosmeticText()))
                        AppUtils.toast(this, getString(R.string.string_item_copied));
                    else
                        AppUtils.showError(this, getString(idm.internet.download.manager.plus.R.string.unable_to_copy));
                    
                }
                else if(v.getItemId() == R.id.action_share)
                {
                    AppUtils.shareText(PageResourceListActivity.this, item.getCosmeticText(), null);
                }
                else if(v.getItemId() == R.id.info)
                {
                    showCosmeticInfo(view, position, item);
                }
            }
            catch (Throwable e)
            {
                AppUtils.showError(PageResourceListActivity.this, e.getMessage());
            }
            
            return true;
        });

        menu.show();
    }
    
    /**
     * Builds the details dialog for a request inside a Runnable. An entry that is not yet resolved
     * is first resolved in a background task, and the Runnable is then run from onSuccess2. A
     * resolved entry shows the dialog at once.
     */
    private void showInfo(View view, int position, AdBlockResult item)
    {
        Runnable run = () -> {
            try
            {
                View contentView = getLayoutInflater().inflate(R.layout.dialog_the_page_resources_details, null);

                TextView titleView = contentView.findViewById(R.id.text_title);
                TextView urlView = contentView.findViewById(R.id.text_url);
                TextView timeView = contentView.findViewById(io.presage.R.id.time);
                TextView typeView = contentView.findViewById(R.id.text_type);
                TextView actionView = contentView.findViewById(R.id.source_action);
                TextView statusView = contentView.findViewById(R.id.status);
                TextView filterView = contentView.findViewById(R.id.filter);

                boolean displaySource = true;

                // Titles longer than 512 characters are cut without dots. A null title is passed
                // as is.
                titleView.setText((item.getRequest().getTitle() != null && item.getRequest().getTitle().length() > MAX_TEXT_LENGTH_TO_SHOW) ? item.getRequest().getTitle().substring(0, MAX_TEXT_LENGTH_TO_SHOW) : item.getRequest().getTitle());
                urlView.setText(AppUtils.valueOrDefault(item.getRequest().getUrl() != null && item.getRequest().getUrl().length() > MAX_TEXT_LENGTH_TO_SHOW ? item.getRequest().getUrl().substring(0, MAX_TEXT_LENGTH_TO_SHOW) : item.getRequest().getUrl(), "N/A"));
                timeView.setText(DownloadUtils.formatDate(PageResourceListActivity.this, AppUtils.toDate(item.getRequest().getTimestamp())));
                typeView.setText(item.getRequest().getTypeName(this));
                // Action label: a HOSTS entry shows block-domain, an entry with a hosts or URL
                // rule shows block-url, and anything else shows "N/A".
                if(item.getFilterType() == FilterListType.HOSTS)
                {
                    actionView.setText(R.string.title_block_domain);
                }
                else if(item.getHostsRule() != null || item.getUrlRule() != null)
                {
                    actionView.setText(R.string.title_block_url);
                }
                else
                {
                    actionView.setText("N/A");
                }

                // Same status order as the list rows, except that whitelisted entries show the
                // full whitelisted word in brackets instead of "(W)".
                if(item.isBlocked()) {
                    if(item.isRedirected())
                        statusView.setText(idm.internet.download.manager.plus.R.string.status_redirected);
                    else
                    {
                        statusView.setText(R.string.status_blocked);
                    }
                }
                else
                {
                    if(item.isWhitelisted())
                    {
                        statusView.setText(TextUtils.concat(getString(R.string.status_allowed), " (", getString(R.string.whitelisted), ")"));
                    }
                    else
                    {
                        statusView.setText(R.string.status_allowed);
                    }
                }

                TextView sourceTextView = contentView.findViewById(R.id.source);
                // For whitelisted entries, a HOSTS type or a hosts rule shows the extra rule row.
                // The filter shows the domain for HOSTS or the source rule otherwise, and the rule
                // row shows the source label. Other whitelisted entries only relabel the source
                // heading and show the source label.
                if(item.isWhitelisted())
                {
                    if(item.getFilterType() == FilterListType.HOSTS || item.getHostsRule() != null)
                    {
                        TextView ruleView = contentView.findViewById(R.id.rule);
                        sourceTextView.setText(getString(R.string.title_source));
                        filterView.setText(item.getFilterType() == FilterListType.HOSTS ? item.getRequest().getDomain() : item.getSourceRule());
                        // The source label is shown. Without one, HOSTS entries show the domain
                        // and others an empty string.
                        ruleView.setText(AppUtils.valueOrDefault(item.getSourceLabel(), item.getFilterType() == FilterListType.HOSTS ? item.getRequest().getDomain() : ""));
                        (contentView.findViewById(R.id.rule_container)).setVisibility(View.VISIBLE);

                        setOnClickCopyOptionListener(ruleView, getString(R.string.title_whitelisted_source));
                    }
                    else
                    {
                        sourceTextView.setText(getString(R.string.title_whitelisted_source));
                        filterView.setText(AppUtils.valueOrDefault(item.getSourceLabel(), item.getFilterType() == FilterListType.HOSTS ? item.getRequest().getDomain() : ""));
                    }
                }
                else
                {
                    // For entries that are not whitelisted, the heading changes to the source
                    // title only when blocked. Entries with neither HOSTS type nor a hosts rule
                    // show "N/A" and get no copy option on the filter.
                    if(item.getFilterType() == FilterListType.HOSTS)
                    {
                        if(item.isBlocked())
                            sourceTextView.setText(getString(R.string.title_source));
                        filterView.setText(item.getRequest().getDomain());
                    }
                    else if(item.getHostsRule() != null)
                    {
                        if(item.isBlocked())
                            sourceTextView.setText(getString(R.string.title_source));
                        filterView.setText(item.getSourceRule());
                    }
                    else
                    {
                        filterView.setText("N/A");
                        displaySource = false;
                    }
                }

                // Copy options: the title always gets one, the URL only when non-empty, and the
                // filter only when a source is displayed, labelled with the current heading text.
                setOnClickCopyOptionListener(titleView, getString(R.string.title_title));
                if (!TextUtils.isEmpty(item.getRequest().getUrl()))
                    setOnClickCopyOptionListener(urlView, getString(R.string.title_link));
                if (displaySource)
                    setOnClickCopyOptionListener(filterView, sourceTextView.getText().toString());

                // Not cancelable by tapping outside, so the dialog closes through its buttons.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this).cancelable(false)
                        .title(idm.internet.download.manager.plus.R.string.menu_properties);

                int iconId = isDarkTheme() ? idm.internet.download.manager.plus.R.drawable.ic_file_download_white : 
                    idm.internet.download.manager.plus.R.drawable.ic_file_download;

                // The header icon opens the download dialog for this request. The ad-block
                // instance is passed for every type except image and media. On completion an
                // open-tab event is posted and a snackbar is anchored inside this dialog.
                builder.actionIcon(iconId, (dialog, view2) -> {

                    RequestType requestType = item.getRequest().getResourceType();
                    DownloadDialogs.showDownloadDialog(this, false, item.getRequest().getUrl(), item.getRequest().getTitle(), null, userAgent, null, null, requestType, item.getRequest().isAudio(), null, null, 
                    (data) -> {
                        mEventBus.post(new BrowserEvents.OpenUrlInNewTab(AppUtils.valueOrDefault(data != null ? ((com.aspsine.multithreaddownload.DownloadInfo) data).getTitle() : null, item.getRequest().getUrl()), BrowserEvents.OpenUrlInNewTab.Location.NEW_TAB).setFromHistory(true));
                        SnackbarUtils.make(AppUtils.findAnchorView(dialog.getView(), contentView), getString(R.string.done)).show();
                    }, true, null, (requestType == RequestType.image || requestType == RequestType.media) ? null : mAdBlock, false, useProxy);

                }).customView(contentView, false)
                        .positiveText(R.string.action_cancel)
                        .neutralText(R.string.title_more)
                        .onNeutral((dialog, which) -> showMenu(view, position, item))
                        .show();
            }
            catch (Throwable e)
            {
                AppUtils.showError(this, e.getMessage());
            }
        };

        // Resolved entries skip the background task and build the dialog directly on the UI
        // thread.
        if(item.isResolved())
            run.run();
        else
        {
            new BackgroundTask<Void>(this)
            {

                @Override
                public Void doInBackground() throws Throwable
                {
                    // Runs inside doInBackground, and the dialog is built only from onSuccess2
                    // after this returns.
                    item.resolve(PageResourceListActivity.this.getApplicationContext());
                    return null;
                }

                @Override
                public void onSuccess2(Void aVoid) throws Throwable
                {
                    run.run();
                }
            }.execute();
        }
    }
    
    /**
     * Popup menu for a request row. Entry visibility is set first from the block state and request
     * type, then from the URL, and the listener dispatches the chosen entry.
     */
    @SuppressLint("NonConstantResourceId")
    private void showMenu(View view, int position, AdBlockResult item)
    {
        PopupMenu menu = new PopupMenu(this, view);
        DownloadUtils.tintMenu(menu.getMenu());
        Integer iconColor = AppUtils.getPreferences(getApplicationContext()).getIconColor();
        if (iconColor == null) {
            getMenuInflater().inflate((!this.isDarkTheme() ? R.menu.menu_more_detail_light : R.menu.menu_more_detail_dark), menu.getMenu());
        }
        else {
            android.view.MenuInflater mInflater = this.getMenuInflater();
            mInflater.inflate(R.menu.menu_more_detail_dark, menu.getMenu());
        }
        
        RequestType requestType = item.getRequest().getResourceType();
        
        // Blocked entries offer "enable" and hide domain and URL blocking. Exactly one allow entry
        // is then revealed: disable-rule when an enabled hosts rule matched, otherwise an entry by
        // type (popup, new tab, download, load URL), with disable-rule as the fallback.
        if(item.isBlocked())
        {
            menu.getMenu().findItem(R.id.enable).setVisible(true);
            menu.getMenu().findItem(R.id.block_domain).setVisible(false);
            menu.getMenu().findItem(R.id.block_url).setVisible(false);
            menu.getMenu().findItem(R.id.allow_domain).setVisible(false);
            
            if (item.getHostsRule() != null && item.getHostsRule().isEnabled())
                menu.getMenu().findItem(R.id.disabled_etc_rule).setVisible(true);
            else if (item.getRequest().getResourceType() == RequestType.popup)
                menu.getMenu().findItem(R.id.allow_popup_url).setVisible(true);
            else if (item.getRequest().getResourceType() == RequestType.newTab)
                menu.getMenu().findItem(R.id.allow_new_tab_url).setVisible(true);
            else if (item.getRequest().getResourceType() == RequestType.download)
                menu.getMenu().findItem(R.id.allow_download_url).setVisible(true);
            else if (item.getRequest().getResourceType() == RequestType.loadUrl)
                menu.getMenu().findItem(R.id.allow_load_url).setVisible(true);
            else
                menu.getMenu().findItem(R.id.disabled_etc_rule).setVisible(true);
        }
        else if(item.isWhitelisted())
        {
            menu.getMenu().findItem(R.id.block).setVisible(true);
            menu.getMenu().findItem(R.id.block_domain).setVisible(false);
            menu.getMenu().findItem(R.id.block_url).setVisible(false);
            menu.getMenu().findItem(R.id.allow_domain).setVisible(false);
        }
        else // else allowed
        {
            // Allowed popup, new-tab, download and load-URL requests swap domain and URL blocking
            // for a type-specific block entry. Other allowed types keep the menu's default
            // entries.
            if(requestType == RequestType.popup)
            {
                menu.getMenu().findItem(R.id.block_domain).setVisible(false);
                menu.getMenu().findItem(R.id.block_url).setVisible(false);
                menu.getMenu().findItem(R.id.allow_domain).setVisible(false);
                menu.getMenu().findItem(R.id.block_popup_url).setVisible(true);
            }
            else if(requestType == RequestType.newTab)
            {
                menu.getMenu().findItem(R.id.block_domain).setVisible(false);
                menu.getMenu().findItem(R.id.block_url).setVisible(false);
                menu.getMenu().findItem(R.id.allow_domain).setVisible(false);
                menu.getMenu().findItem(R.id.block_new_tab_url).setVisible(true);
            }
            else if(requestType == RequestType.download)
            {
                menu.getMenu().findItem(R.id.block_domain).setVisible(false);
                menu.getMenu().findItem(R.id.block_url).setVisible(false);
                menu.getMenu().findItem(R.id.allow_domain).setVisible(false);
                menu.getMenu().findItem(R.id.block_download_url).setVisible(true);
            }
            else if(requestType == RequestType.loadUrl)
            {
                menu.getMenu().findItem(R.id.block_domain).setVisible(false);
                menu.getMenu().findItem(R.id.block_url).setVisible(false);
                menu.getMenu().findItem(R.id.allow_domain).setVisible(false);
                menu.getMenu().findItem(R.id.block_load_url).setVisible(true);
            }
        }
        
        // Runs after the status section, so it overrides it. An empty URL hides every entry that
        // needs a URL. A data: URL hides blocking, in-memory download, copy and share, but keeps
        // opening in a tab.
        if(TextUtils.isEmpty(item.getRequest().getUrl()))
        {
            menu.getMenu().findItem(R.id.block_domain).setVisible(false);
            menu.getMenu().findItem(R.id.block_url).setVisible(false);
            menu.getMenu().findItem(R.id.open_new_tab).setVisible(false);
            menu.getMenu().findItem(R.id.open_incognito).setVisible(false);
            menu.getMenu().findItem(R.id.download_in_ram).setVisible(false);
            menu.getMenu().findItem(R.id.copy).setVisible(false);
            menu.getMenu().findItem(R.id.share).setVisible(false);
        }
        else if(AppUtils.hasPrefix(item.getRequest().getUrl(), "data:"))
        {
            menu.getMenu().findItem(R.id.block_domain).setVisible(false);
            menu.getMenu().findItem(R.id.block_url).setVisible(false);
            menu.getMenu().findItem(R.id.download_in_ram).setVisible(false);
            menu.getMenu().findItem(R.id.copy).setVisible(false);
            menu.getMenu().findItem(R.id.share).setVisible(false);
        }
        
        menu.setOnMenuItemClickListener((v) -> {
            try {
                // Items not matched by any case do nothing. Every path still returns true below.
                switch(v.getItemId())
                {
                    case R.id.info:
                    {
                        showInfo(view, position, item);
                        break;
                    }
                    // enable and block both call disableMatchingFilter on the entry; the boolean
                    // is false for enable and true for block.
                    case R.id.enable:
                    {
                        AdblockerHelper.disableMatchingFilter(PageResourceListActivity.this, mAdBlock, item, false, () -> {
                            AppUtils.toast(this, getString(R.string.done));
                        });
                        
                        break;
                    }
                    case R.id.block:
                    {
                        AdblockerHelper.disableMatchingFilter(PageResourceListActivity.this, mAdBlock, item, true, () -> {
                            AppUtils.toast(this, getString(R.string.done));
                        });
                        
                        break;
                    }
                    // Domain and URL blocking run in background tasks that write to the filter
                    // database and the runtime engine.
                    case R.id.block_domain:
                    {
                        blockResourceDomain(item);
                        
                        break;
                    }
                    case R.id.block_url:
                    {
                        blockResourceUrl(item);
                        
                        break;
                    }

                    // Every allow entry revealed for blocked requests opens the filter
                    // configuration with true.
                    case R.id.allow_popup_url:
                    case R.id.allow_download_url:
                    case R.id.allow_new_tab_url:
                    case R.id.allow_load_url:
                    case R.id.disabled_etc_rule:
                    {
                        AdblockerHelper.showFilterConfiguration(PageResourceListActivity.this, mAdBlock, item, true, () -> {
                            AppUtils.toast(this, getString(R.string.done));
                        });

                        break;
                    }

                    case R.id.block_new_tab_url:
                    case R.id.block_popup_url:
                    {
                        // URLs that isRestrictedUrl reports show a warning dialog, and no
                        // configuration is opened for them.
                        if (AppUtils.isRestrictedUrl(item.getRequest().getUrl()))
                        {
                            new MaterialDialog.Builder(this)
                                .title(R.string.title_warning)
                                .cancelable(false)
                                .content(R.string.block_not_supported)
                                .positiveText(R.string.block_not_supported_action)
                                .show();
                            break;
                        }

                        AdblockerHelper.showFilterConfiguration(PageResourceListActivity.this, mAdBlock, item, false, () -> {
                            AppUtils.toast(this, getString(R.string.done));
                        });

                        break;
                    }

                    // These block and allow entries open the same configuration with false,
                    // without the restricted-URL check.
                    case R.id.block_download_url:
                    case R.id.block_load_url:
                    case R.id.allow_domain:
                    {
                        AdblockerHelper.showFilterConfiguration(PageResourceListActivity.this, mAdBlock, item, false, () -> {
                            AppUtils.toast(this, getString(R.string.done));
                        });

                        break;
                    }

                    // Same download flow as the details dialog icon, but the completion snackbar
                    // is anchored to the list.
                    case R.id.download:
                    {
                        DownloadDialogs.showDownloadDialog(PageResourceListActivity.this, false, item.getRequest().getUrl(), item.getRequest().getTitle(), null, userAgent, null, null, requestType, item.getRequest().isAudio(), null, null,
                        (data) -> {

                            mEventBus.post(new BrowserEvents.OpenUrlInNewTab(AppUtils.valueOrDefault(data != null ? ((com.aspsine.multithreaddownload.DownloadInfo) data).getTitle() : null, item.getRequest().getUrl()), BrowserEvents.OpenUrlInNewTab.Location.NEW_TAB).setFromHistory(true));
                            SnackbarUtils.make(list, getString(R.string.done)).show();

                        }, true, null, (requestType == RequestType.image || requestType == RequestType.media) ? null : mAdBlock, false, useProxy);

                        break;
                    }
                    case R.id.open_new_tab:
                    {
                        // Posts an open-tab event for the URL. The incognito case below differs
                        // only in the location value.
                        mEventBus.post(new BrowserEvents.OpenUrlInNewTab(item.getRequest().getUrl(), BrowserEvents.OpenUrlInNewTab.Location.NEW_TAB).setFromHistory(true));
                        SnackbarUtils.make(list, getString(R.string.done)).show();
                        
                        break;
                    }
                    case R.id.open_incognito:
                    {
                        mEventBus.post(new BrowserEvents.OpenUrlInNewTab(item.getRequest().getUrl(), BrowserEvents.OpenUrlInNewTab.Location.INCOGNITO).setFromHistory(true));
                        SnackbarUtils.make(list, getString(R.string.done)).show();
                        
                        break;
                    }
                    // Starts a download directly, with no dialog, using the page's user agent and
                    // proxy setting.
                    case R.id.download_in_ram: {
                        DownloadUtils.startDownload(PageResourceListActivity.this, item.getRequest().getUrl(), item.getRequest().getTitle(), userAgent, useProxy, null, false);
                        break;
                    }
                    case R.id.copy:
                    {
                        if(AppUtils.copyToClipboard(PageResourceListActivity.this, item.getRequest().getUrl()))
                            AppUtils.toast(this, getString(R.string.message_link_copied));
                        else
                            AppUtils.showError(this, getString(idm.internet.download.manager.plus.R.string.unable_to_copy));
                        break;
                    }
                    case R.id.share:
                    {
                        AppUtils.shareText(PageResourceListActivity.this, item.getRequest().getUrl(), null);
                        
                        break;
                    }
                }
            }
            catch (Throwable e) {
                AppUtils.showError(PageResourceListActivity.this, e.getMessage());
            }
            
            return true;
        });

        menu.show();
    }

    /**
     * Makes a text view open a one-entry popup (item id 1) that copies the view's text at click
     * time. Text cut to 512 characters is therefore copied cut as well.
     */
    private void setOnClickCopyOptionListener(TextView text, String title)
    {
        text.setOnClickListener((view) -> {
            final PopupMenu popupMenu = new PopupMenu(this, text);
            popupMenu.getMenu().add(1, 1, 1, getBoldString(R.string.copy_title, title));

            popupMenu.setOnMenuItemClickListener(menuItem -> {
                if (menuItem.getItemId() == 1)
                {
                    if (AppUtils.copyToClipboard(getApplicationContext(), text.getText()))
                        AppUtils.toast(getApplicationContext(), getString(idm.internet.download.manager.plus.R.string.copied_title, title));
                    else
                        AppUtils.showError(getApplicationContext(), getString(idm.internet.download.manager.plus.R.string.unable_to_copy_title, title));
                }
                return true;
            });

            popupMenu.show();
        });
    }

    /**
     * Rebuilds the toolbar menu, tints the search, status and type items when a custom menu colour
     * is set, styles the search field, and connects the search view to adapter.search through
     * lastSearchString.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_page_resources, menu);

        Integer iconColor = AppUtils.getPreferences(getApplicationContext()).getMenuColor();
        final MenuItem searchMenu = menu.findItem(R.id.search);

        if (iconColor != null)
        {
            DownloadUtils.tintMenuItem(searchMenu, iconColor, true);
            DownloadUtils.tintMenuItem(menu.findItem(R.id.status_menu), iconColor, true);
            DownloadUtils.tintMenuItem(menu.findItem(R.id.type_menu), iconColor, true);
        }

        final ESearchView searchView = (ESearchView) searchMenu.getActionView();
        EditText searchEditText = searchView.findViewById(com.amazon.aps.ads.R.id.search_src_text);

        Integer editTextColor = AppUtils.getPreferences(getApplicationContext()).getEditTextColor();
        if (editTextColor != null)
        {
            AppUtils.tintEditText(searchEditText, editTextColor);
        }

        if (iconColor != null)
        {
            try
            {
                ImageView close = searchView.findViewById(com.amazon.aps.ads.R.id.search_close_btn);
                if (close != null)
                    close.setColorFilter(iconColor);

                if (searchEditText != null)
                {
                    searchEditText.setTextColor(iconColor);
                    // Masking with 0x80ffffff keeps the colour and clears the low seven alpha
                    // bits. Example: opaque white 0xFFFFFFFF becomes 0x80FFFFFF, a
                    // half-transparent hint.
                    searchEditText.setHintTextColor(iconColor & 0x80ffffff);
                }
            } catch (Throwable ignored) {}
        }

        if (searchEditText != null)
        {
            searchEditText.setHint(idm.internet.download.manager.plus.R.string.title_searh_website);
            // Without a custom colour the hint is dimmed the same way, starting from the field's
            // current text colour.
            if (iconColor == null)
            {
                searchEditText.setHintTextColor(searchEditText.getCurrentTextColor() & 0x80ffffff);
            }
        } else
            searchView.setQueryHint(getString(R.string.search_hint));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newTextt)
            {
                // Text changes caused by a programmatic collapse are ignored, so they do not
                // trigger a new filter.
                if (searchView.isProgrammaticCollapse())
                    return true;

                // The list is filtered again only when the text actually differs from the stored
                // keyword. Submit uses the same rule below.
                if (!AppUtils.isSameText(newTextt, lastSearchString))
                {
                    lastSearchString = newTextt;
                    adapter.search(lastStatusType, lastFilter, lastAudio, lastSearchString);
                }

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newTextt)
            {
                if (searchView.isProgrammaticCollapse())
                    return true;

                if (!AppUtils.isSameText(newTextt, lastSearchString))
                {
                    lastSearchString = newTextt;
                    adapter.search(lastStatusType, lastFilter, lastAudio, lastSearchString);
                }

                return true;
            }
        });
        // Expanding and collapsing both reset a non-empty keyword and filter again, so the search
        // view always starts and ends with no keyword applied.
        searchMenu.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item)
            {
                if (searchView.isProgrammaticCollapse())
                    return true;

                if (!TextUtils.isEmpty(lastSearchString))
                {
                    lastSearchString = "";
                    adapter.search(lastStatusType, lastFilter, lastAudio, lastSearchString);
                }

                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {
                if (searchView.isProgrammaticCollapse())
                    return true;

                if (!TextUtils.isEmpty(lastSearchString))
                {
                    lastSearchString = "";
                    adapter.search(lastStatusType, lastFilter, lastAudio, lastSearchString);
                }

                return true;
            }
        });

        return true;
    }
    
    /**
     * The adapter is null when onCreate finished early for an empty domain, hence the check before
     * clearing its lists.
     */
    @Override
    public void onDestroy() 
    {
        super.onDestroy();
        try
        {
            if (adapter != null)
                adapter.destroy();
        }
        catch (Throwable e) {}
    }

    /**
     * Status and type menu groups update the stored filter, mark the chosen item, and run search
     * with all stored filters combined.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        if (item.getGroupId() == R.id.action_state)
        {
            item.setChecked(true);

            // Reset first, so a status item without a case here clears the status filter.
            lastStatusType = null;

            switch (item.getItemId())
            {

                case R.id.action_blocked:
                    lastStatusType = StatusType.BLOCKED;
                    break;

                case R.id.action_redirected:
                    lastStatusType = StatusType.REDIRECTED;
                    break;

                case R.id.action_allowed:
                    lastStatusType = StatusType.ALLOWED;
                    break;

                case R.id.action_whitelisted:
                    lastStatusType = StatusType.WHITELISTED;
                    break;

                case R.id.action_cosmetic:
                    lastStatusType = StatusType.COSMETIC;
                    break;

                case R.id.action_first_party:
                    lastStatusType = StatusType.FIRST_PARTY;
                    break;

                case R.id.action_third_party:
                    lastStatusType = StatusType.THIRD_PARTY;
                    break;
            }

            if (adapter != null)
                adapter.search(lastStatusType, lastFilter, lastAudio, lastSearchString);

        } else if (item.getGroupId() == R.id.action_filter)
        {
            item.setChecked(true);

            // Both are reset before the switch, so only the music entry leaves lastAudio true, and
            // a type item without a case clears the type filter.
            lastFilter = null;
            lastAudio = false;

            switch (item.getItemId())
            {
                case R.id.action_doc: {
                    lastFilter = RequestType.document;
                    break;
                }
                case R.id.action_popup: {
                    lastFilter = RequestType.popup;
                    break;
                }
                case R.id.action_new_tab: {
                    lastFilter = RequestType.newTab;
                    break;
                }

                case R.id.action_ajax: {
                    lastFilter = RequestType.xhr;
                    break;
                }

                case R.id.action_subdoc: {
                    lastFilter = RequestType.sub_frame;
                    break;
                }

                case R.id.action_media: {
                    lastFilter = RequestType.media;
                    break;
                }

                case R.id.action_websocket: {
                    lastFilter = RequestType.websocket;
                    break;
                }

                case R.id.action_font: {
                    lastFilter = RequestType.font;
                    break;
                }

                case R.id.action_other: {
                    lastFilter = RequestType.other;
                    break;
                }

                case R.id.action_script: {
                    lastFilter = RequestType.script;
                    break;
                }

                case R.id.action_image: {
                    lastFilter = RequestType.image;
                    break;
                }

                case R.id.action_stylesheet: {
                    lastFilter = RequestType.stylesheet;
                    break;
                }

                case R.id.action_music: {
                    lastAudio = true;
                    lastFilter = RequestType.media;
                    break;
                }

                case R.id.action_download: {
                    lastFilter = RequestType.download;
                    break;
                }

                case R.id.action_url: {
                    lastFilter = RequestType.loadUrl;
                    break;
                }
            }

            if (adapter != null)
                adapter.search(lastStatusType, lastFilter, lastAudio, lastSearchString);
        }
        // Returns true for every item, including items outside both groups.
        return true;
    }
}
