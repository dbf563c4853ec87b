package idm.internet.download.manager;
import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.fragment.MyFragment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.core.AppUtils;
import app.core.DownloadComparator;
import app.core.Sentiment;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.google.android.material.tabs.TabLayout;
import com.rengwuxian.materialedittext.EButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import app.core.d04;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import toan.android.floatingactionmenu.FloatingActionButton;
import toan.android.floatingactionmenu.FloatingActionsMenu;

public class MainActivity extends MyAppCompatActivity
        implements ItemAdapter.Listener,
                   DownloadFilesDialog.FilesLoadedListener
{
    
    public MaterialEditText nameField;
    public MaterialEditText urlField;
    public FloatingActionsMenu actionsMenu;
    public FloatingActionButton fab;
    public String savePath;
    public final Map pendingMap=new HashMap<>();

    public final DownloadReceiver downloadReceiver=new DownloadReceiver();

    public final ConcurrentHashMap queuedTasks=new ConcurrentHashMap<>();
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public int currentTab=0;

    public final ConcurrentHashMap activeTasks=new ConcurrentHashMap<>();

    public volatile int defaultSortId=R.id.nameAZ;
    public final AtomicBoolean loading=new AtomicBoolean(false);
    public DownloadPagerAdapter pagerAdapter;
    public Toolbar toolbar;
    public boolean isBusy=false;
    public final ExecutorService executor=Executors.newSingleThreadExecutor();
    public volatile boolean stopped=false;

    public static class DownloadListFragment
            extends MyFragment
    {
    
        public RecyclerView recyclerView;
        public TextView emptyView;
        public MyTextView titleView;
        public EButton importButton;
        public EButton settingsButton;
        public EButton shareButton;
        public EButton retryButton;
    
        public DownloadAdapter adapter;
    
        public int sortMode=R.id.nameAZ;
        public String filterType;
        public String searchQuery;
        public final DownloadComparator comparator=new DownloadComparator(R.id.nameAZ);
        public SwipeRefreshLayout swipeRefresh;
        public final AtomicBoolean loadingFlag=new AtomicBoolean(false);

        /**
         * Rebuilds every visible row; the recycled pool is cleared so pooled view holders are not
         * reused. It does nothing until the adapter, the list and its layout manager all exist.
         */
        public void refreshList() {
            if(adapter!=null&&recyclerView!=null&&recyclerView.getLayoutManager()!=null){
                recyclerView.getRecycledViewPool().clear();
                adapter.notifyDataSetChanged();
            }
        }
        
        /**
         * Replaces the adapter contents with data, filtered and sorted. Filter 0 to 3 keep video,
         * music, document and archive files by ۦۖۙ(), and 4 keeps everything. Any other value
         * leaves the list empty unless no rows match.
         */
        public void populateList(List data , int downloadFilter , int sortOrder , String filter , boolean isDetails , boolean useSwipe) {
            // Stored before the adapter check, so a later call or refresh sees the latest sort and
            // query even if this one returns early.
            sortMode=sortOrder;
            searchQuery=filter;
            if(adapter==null)
                return;

            if(useSwipe && swipeRefresh!=null)
                swipeRefresh.setRefreshing(false);

            loadingFlag.set(false);

            // In details mode the item map is emptied outright. Otherwise only keys absent from
            // the new list are dropped, so surviving entries keep their state.
            if(isDetails)
                DownloadAdapter.getItemMap(adapter).clear();
            else if(DownloadAdapter.getItemMap(adapter).size()>0){
                // Drop entries whose keys are no longer in the new list
                Set<String> keyToRemove=new HashSet<>(DownloadAdapter.getItemMap(adapter).keySet());
                for(DownloadInfo item : (List<DownloadInfo>)data){
                    // Stops scanning once every old key has been matched, so a long list with a
                    // small map costs only a few lookups.
                    if(keyToRemove.size()<=0)
                        break;
                    keyToRemove.remove(item.ۦۛ۠());
                }
                if(keyToRemove.size()>0){
                    for(String key : keyToRemove)
                        DownloadAdapter.getItemMap(adapter).remove(key);
                    keyToRemove.clear();
                }
            }

            adapter.reset();
            // Fast path: with no query and filter 4, every item is kept, so the per-item checks
            // are skipped.
            if(TextUtils.isEmpty(searchQuery) && downloadFilter==4) {
                adapter.addAll(data);
            }else {
                for(DownloadInfo item:(List<DownloadInfo>)data){
                    // With a non-empty query, an item whose ۦۘۗ() is empty never matches and is
                    // always excluded.
                    if(!AppUtils.isEmpty(searchQuery) && (AppUtils.isEmpty(item.ۦۘۗ()) || !item.ۦۘۗ().toLowerCase().contains(searchQuery)))
                        continue;
                    if(downloadFilter==0) {
                        if(AppUtils.isVideoFile(item.ۦۖۙ())) adapter.add(item);
                    }
                    else if(downloadFilter==1){
                        if (AppUtils.isMusicFile(item.ۦۖۙ())) adapter.add(item);
                    }
                    else if(downloadFilter==2){
                        if (AppUtils.isDocumentFile(item.ۦۖۙ())) adapter.add(item);
                    }
                    else if(downloadFilter==3){
                        if (AppUtils.isArchiveFile(item.ۦۖۙ())) adapter.add(item);
                    }
                    else if(downloadFilter==4) {
                        adapter.add(item);
                    }
                }
            }

            // The caller's list is emptied here, so callers must not rely on its contents after
            // this call.
            data.clear();
            // Nothing to sort when empty. Under filter type "1" with promos enabled, the empty
            // text is hidden and the promo buttons replace it.
            if(adapter.getItemCount()==0){
                adapter.notifyDataSetChanged();

                emptyView.setVisibility((filterType.equals("1") && !AppUtils.getSettings(getActivity()).isPromoDisabled()) ? View.GONE : View.VISIBLE);
                recyclerView.setVisibility(View.GONE);

                importButton.setVisibility((filterType.equals("1") && !AppUtils.getSettings(getActivity()).isPromoDisabled()) ? View.VISIBLE : View.GONE);
                // The settings button also needs a non-empty referral package, since
                // openReferrerPage opens the store page for it.
                settingsButton.setVisibility((filterType.equals("1") && !AppUtils.getSettings(getActivity()).isPromoDisabled() && !TextUtils.isEmpty(AppUtils.getSettings(getActivity()).getReferralPackage())) ? View.VISIBLE : View.GONE);
                shareButton.setVisibility((filterType.equals("1") && !AppUtils.getSettings(getActivity()).isPromoDisabled()) ? View.VISIBLE : View.GONE);
                retryButton.setVisibility((filterType.equals("1") && !AppUtils.getSettings(getActivity()).isPromoDisabled()) ? View.VISIBLE : View.GONE);
            }
            else{
                // Sorting happens after all adds, so the order always follows sortOrder regardless
                // of input order.
                adapter.sort(comparator.getComparator(sortOrder));
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                importButton.setVisibility(View.GONE);
                settingsButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
            }
        }
        
        public final void openReferrerPage() {
            // The referrer value is percent-encoded, so its '=' and '&' stay inside one parameter
            // instead of splitting the link.
            AppUtils.openStoreLink(getActivity().getApplicationContext(),AppUtils.getSettings(getActivity()).getReferralPackage(),"referrer=utm_source%3D1DM%26utm_medium%3DApp%26utm_campaign%3DHomeButton");
        }
        
        public final void openDownloadFile(final DownloadInfo info , d04 dialog , Sentiment Sentiment) {
            try {
                AppUtils.openFile(getActivity(),info);
            }
            catch(Exception e) {
                AppUtils.showError(getActivity(),e.getMessage());
            }
        }

        public final void confirmOpenFolder(DownloadInfo info , d04 dialog , Sentiment Sentiment) {
            try {
                // Opens the folder when ۦ۟ۗ() holds, or when ۦۘۤ() is positive and ۥۡۧۗ() is
                // false. In every other case the dialog is just closed.
                if (info.ۦ۟ۗ() || (info.ۦۘۤ() > 0 && !info.ۥۡۧۗ())) {
                    AppUtils.openFolder(getActivity(), info);
                } else dialog.dismiss();
            }
            catch(Exception e) {
                AppUtils.showError(getActivity(),e.getMessage());
            }
        }

        public final void showSha256Menu(final String hash , View v) {
            PopupMenu Menu=new PopupMenu(getActivity(),v);
            Menu.getMenu().add(1,1,1,getString(2131952107,"SHA-256"));
            Menu.getMenu().add(1,2,1,getString(2131952057));
            Menu.setOnMenuItemClickListener(menuItem -> {
                return sha256MenuSelected(hash , menuItem);
            });
            Menu.show();
        }
        
        public final void showSha256(d04 builder , TextView hashView , String hash) {
            try{
                // Hashing finishes on another thread, possibly after the dialog closed. Writing
                // then is skipped, and any failure is swallowed.
                if(!builder.isShowing() || builder.ۦۖۛ()==null || hashView==null) return;
                hashView.setText(hash);
                hashView.setOnClickListener(view -> {
                    showSha256Menu(hash , view);
                });
            } catch (Throwable t){}
        }
        
        /**
         * Item 1 copies the hash and item 2 looks it up. "-" is refused for lookup. Returns true
         * for every item, so the click is always consumed.
         */
        public final boolean sha256MenuSelected(final String hash , MenuItem item) {
            if(item.getItemId()==1) {
                if(AppUtils.copyToClipboard(getActivity().getApplicationContext(),hash)) {
                    AppUtils.showMessage(getActivity(),getString(2131954378,"SHA-256"));
                }
                else {
                    AppUtils.showError(getActivity(),getString(2131954227,"SHA-256"));
                }
            }
            else if(item.getItemId()==2) {
                if(AppUtils.isEqual(hash,"-")||!AppUtils.lookupText(hash,AppUtils.getLookupProvider(getActivity())))
                    AppUtils.showError(getActivity(),getString(2131952720));
                else
                    AppUtils.showMessage(getActivity(),getString(2131952721));
            }
            return true;
        }
    
        public final void finishVerify(String result) {
            if(!AppUtils.isEmpty(result))
                AppUtils.showError(getActivity(),result);
        
            reportResult(false , true);
        }
        
        public final void computeSha256(final DownloadInfo info , final AtomicBoolean cancelled , final d04 builder , final TextView hashView) {
            try {
                // Runs on the handler thread. A cancelled result is dropped, and only the UI
                // thread touches the views.
                String v=AppUtils.calculateSha256(info,cancelled);
                if(cancelled.get()) return;
                getActivity().runOnUiThread(() -> {
                    showSha256(builder , hashView , v);
                });
            } catch (Throwable t){}
        }
        
        public final void startHashing(Button button , TextView hashView , HandlerThread thread , final DownloadInfo info , final AtomicBoolean cancelled , final d04 builder , View v) {
            // The button hides and the hash view shows even when no thread is given, so the view
            // keeps its previous text.
            button.setVisibility(View.GONE);
            hashView.setVisibility(View.VISIBLE);
            if(thread==null) return;
            try {
                // A thread can be started only once. A second start throws, is swallowed here, and
                // nothing is posted.
                thread.start();
                new Handler(thread.getLooper()).post(() -> {
                    computeSha256(info , cancelled , builder , hashView);
                });
            } catch (Throwable t){}
        }
        
        public final void showMd5(d04 builder , TextView hashView , String hash) {
            try {
                if(!builder.isShowing() || builder.ۦۖۛ()==null || hashView==null) return;
                hashView.setText(hash);
                hashView.setOnClickListener(view -> {
                    showMd5Menu(hash , view);
                });
            } catch (Throwable t){}
        }
        
        public final void computeMd5(final DownloadInfo info , final AtomicBoolean cancelled , final d04 builder , final TextView hashView) {
            try{
                
                String v=AppUtils.calculateMd5(info,cancelled);
                // As with SHA-256, a cancelled computation never reaches the UI.
                if(cancelled.get()) return;
                getActivity().runOnUiThread(() -> {
                    showMd5(builder , hashView , v);
                });
                
            } catch (Throwable t){}
        }
        
        public final boolean md5MenuSelected(final String hash , MenuItem item) {
            if(item.getItemId()==1) {
                if(AppUtils.copyToClipboard(getActivity(),hash)) {
                    AppUtils.showMessage(getActivity(),getString(2131952094));
                }
                else {
                    AppUtils.showError(getActivity(),getString(2131952093));
                }
            }
            else if(item.getItemId()==2) {
                // "-" is refused for lookup, as in the SHA-256 menu. Returns true for every item.
                if(AppUtils.isEqual(hash,"-")||!AppUtils.lookupText(hash,AppUtils.getLookupProvider(getActivity())))
                    AppUtils.showError(getActivity(),getString(2131952720));
                else
                    AppUtils.showMessage(getActivity(),getString(2131952721));
            }
            return true;
        }
        
        public final void showMd5Menu(final String hash , View v) {
            PopupMenu Menu=new PopupMenu(getActivity(),v);
            Menu.getMenu().add(1,1,1,getString(2131952092));
            Menu.getMenu().add(1,2,1,getString(2131952057));
            Menu.setOnMenuItemClickListener(menuItem -> {
                return md5MenuSelected(hash , menuItem);
            });
            Menu.show();
        }
    
    }
}
