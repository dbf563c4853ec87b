package idm.internet.download.manager;
import acr.browser.lightning.activity.IncognitoActivityLauncher;
import acr.browser.lightning.activity.MainActivityLauncher;
import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.database.BookMarkItem;
import acr.browser.lightning.database.HistoryDatabase;
import acr.browser.lightning.database.HistoryRecord;
import acr.browser.lightning.utils.AdBlockRefreshEvent;
import acr.browser.lightning.view.BookmarkSort;
import acr.browser.lightning.view.BookmarksMap;
import acr.browser.lightning.view.BookmarksWriter;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.StringPair;
import com.aspsine.multithreaddownload.Torrent;
import com.aspsine.multithreaddownload.WebsiteSettingsInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import app.core.AdblockFilterSource;
import core.AppUtils;
import core.ArchiveException;
import core.BadFilter;
import app.core.Callback2;
import core.CancelledException;
import app.core.Credential;
import app.core.DataSession;
import core.DialogAction;
import app.core.DomainMapping;
import app.core.DomainPartLimit;
import core.DownloadBatch;
import app.core.DownloadComparator;
import app.core.DownloadConfig;
import app.core.DownloadInfoComparator;
import app.core.DownloadManager;
import app.core.DownloadManager2;
import app.core.DownloadResult;
import app.core.DownloadService2;
import core.FilterDatabase;
import app.core.FlaggedText;
import app.core.JsonHelper;
import app.core.LabelledCount;
import app.core.MaterialDialog;
import app.core.MenuItem2;
import app.core.PrefEntry;
import core.PrefsEditor;
import app.core.PrefsSource;
import app.core.ProgressTask;
import app.core.SavedPage;
import app.core.SelectionItem;
import app.core.SmartFile;
import app.core.ZipJsonWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import me.zhanghai.android.materialprogressbar.R;

import org.json.JSONException;
import org.xml.sax.SAXException;
import toan.android.floatingactionmenu.FloatingActionsMenu;

public class MainActivity extends MyAppCompatActivity implements DownloadListAdapter.Callback, DownloadActions.FinishCallback {

    public MaterialEditText nameInput;
    public MaterialEditText pathInput;
    public String pendingPath;
    public FloatingActionsMenu fabMenu;
    public ViewPager viewPager;
    public DownloadsPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public Toolbar toolbar;
    public View rootView;
    public ToolbarHelper toolbarHelper;
    public TextView statusText;
    public ExecutorService executor;
    public EFloatingActionButton fabButton;
    public SearchHelper searchHelper;
    public TextView titleText;
    public ETextView emptyText;
    public DownloadListAdapter serviceConn;
    public HistoryDatabase historyDb;
    public RecyclerView recyclerView;
    public DrawerListener drawerListener;
    public DownloadService2 downloadService;
    public final UiHandler uiHandler = new UiHandler();
    public final ConcurrentHashMap downloadMap = new ConcurrentHashMap<>();
    public final ConcurrentHashMap otherMap = new ConcurrentHashMap<>();
    public int selectedCount = 0;
    public int pendingRequest = -1;
    public volatile int themeRes = 2131362483;
    public final AtomicBoolean runningFlag = new AtomicBoolean(false);
    public boolean dirtyFlag = false;
    public boolean stateChanged = false;
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public final AtomicBoolean loadingFlag = new AtomicBoolean(false);
    public volatile boolean destroyed = false;
    public boolean initialized = false;
    public final EventListener eventListener = new EventListener();
    public SmartFile backupFile = null;
    public final AtomicBoolean cancelFlag = new AtomicBoolean(false);
    public final Map pendingMap = new HashMap<>();
    public final AtomicBoolean pendingRefresh = new AtomicBoolean(false);
    public Integer pendingPosition = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            if(null != data && data.getBooleanExtra("close_app",false)){
                closeApp(true);
                return;
            }
            if(requestCode==155){
                if(resultCode == RESULT_OK){
                    Uri uri = data.getData();
                    String folder = uri.getScheme().equalsIgnoreCase("file") ? uri.getPath() : uri.getScheme().equalsIgnoreCase("content") ? SmartFile.getPathFromUri(getApplicationContext(), uri) : data.getDataString();
                    DownloadInfo info = new DownloadInfo(true).ۦۤۜ(AppUtils.getDefaultThreads(getApplicationContext(),AppUtils.prefs(getApplicationContext()).getDownloadPath(),8,false));
                    info.ۦۨ۬(AppUtils.defaults(getApplicationContext(),false).getMaxSize()).ۦۧۡ(folder).ۦۦۢ(AppUtils.defaults(getApplicationContext(),false).getName())
                            .ۦۥۧ(AppUtils.defaults(getApplicationContext(),false).getUrl()).ۦۧۚ(false).ۦۨۙ(AppUtils.defaults(getApplicationContext(),false).getAutoName(),true).ۦۤۖ(getApplicationContext());
                    Torrent torrent = new Torrent();
                    torrent.ۦۚۨ(AppUtils.prefs(getApplicationContext()).getTorrentHash());
                    info.ۦۨۖ(torrent);
                    startDownload(info,new AtomicBoolean(true),false,null,null);
                }else{
                    throw new Exception(getString(2131953216));
                }
            }
            else if(requestCode==150 || requestCode==151){
                final Callback2 callback = given0 -> handlePermissionResult(this,requestCode,(Boolean) given0);

                if(resultCode==RESULT_OK){
                    Uri uri = data.getData();
                    String currentPath = AppUtils.prefs(getApplicationContext()).getDownloadPath();
                    String selectedPath = SmartFile.getTreePath(getApplicationContext(),uri);
                    boolean sameFolders = selectedPath.equals(currentPath);
                    if(sameFolders || (!selectedPath.startsWith(currentPath+"/")) || new SmartFile(currentPath).isDirectory()){
                        int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        getContentResolver().takePersistableUriPermission(uri,flags);
                        AppUtils.setPersistPermission(getApplicationContext(),true);
                    }
                    if(sameFolders){
                        callback.run(Boolean.TRUE);
                    }
                    else{
                        final String path = currentPath;
                        final boolean externalDocuments = "com.android.externalstorage.documents".equals(uri.getAuthority());
                        final MainActivity activity = MainActivity.this;
                        new MaterialDialog.Builder(MainActivity.this).setAutoDismiss(false).setCanceledOnTouchOutside(false).setTitle(getString(2131954034)+"!")
                                .setContent(TextUtils.concat(getBoldString(2131952439,new CharSequence[]{selectedPath, path}),"\n\n",getBoldString(2131952017,new CharSequence[]{getString(2131954217).toUpperCase()})))
                                .setPositive(2131951697).setNegative(2131951683).setNeutral(2131954217)
                                .setOnPositive((di, which) -> activity.onStorageDenied(path,requestCode,di,which))
                                .setOnNegative((di, which) -> onStorageRetry(callback,di,which))
                                .setOnNeutral((di, which) -> activity.onStorageCancel(externalDocuments,di,which)).show();
                    }
                }else{
                    callback.run(Boolean.FALSE);
                }
            }
            else if(requestCode==141){
                if(resultCode==RESULT_OK){
                    Uri uri = data.getData();
                    int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(uri,flags);
                    AppUtils.setPersistPermission(getApplicationContext(),true);
                }
            }
            else if(requestCode==135){
                if(resultCode==RESULT_OK){
                    new SettingsSaveTask(false).execute();
                }
            }
            else if(requestCode==122){
                new DownloadListReloadTask(true,true).execute();
                pagerAdapter.refresh();
            }
            else if(requestCode==121){
                new SettingsSaveTask(false).execute();
            }
            else if(requestCode==120){
                new SettingsSaveTask(false).execute();
            }
            else if(requestCode==116){
                if(resultCode==RESULT_OK){
                    new DownloadListReloadTask(false,false).execute();
                    serviceConn.notifyChange("nav_download_location_selection", DownloadUtils.getLocation(this));
                    new SettingsSaveTask(false,true).execute();
                }
            }
            else if(requestCode==114){
                if(resultCode==RESULT_OK){
                    String value = data.getStringExtra("result");
                    if(!AppUtils.isEmpty(value)){
                        new MultiDownloadTask(value).execute();
                        return;
                    }
                }
                AppUtils.showToast(getApplicationContext(),getString(2131953863));
            }
            else if(requestCode==123){
                if(null != pathInput && resultCode==RESULT_OK){
                    String value = data.getStringExtra("result");
                    if(!AppUtils.isEmpty(value)){
                        runningFlag.set(true);
                        pathInput.setEnabled(true);
                        pathInput.setTextProgrammatically(value);
                        pathInput.setSelection(pathInput.length());
                        DownloadManager.getInstance().getRepository().saveFolder(value);
                    }
                }
            }
            else if(requestCode==124){
                if(null != pathInput && null != nameInput && resultCode==RESULT_OK){
                    String value = data.getStringExtra("result");
                    if(!AppUtils.isEmpty(value)){
                        File file = new File(value);
                        nameInput.setText(file.getName()); pathInput.setTextProgrammatically(file.getParentFile().getAbsolutePath());
                    }
                }
            }
            else if(requestCode==126){
                if(resultCode==RESULT_OK){
                    Uri uri = data.getData();
                    int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(uri,flags);
                    AppUtils.setPersistPermission(getApplicationContext(),true);
                    String selectedPath = SmartFile.getTreePath(getApplicationContext(),uri);
                    if(!AppUtils.isWritablePath(getApplicationContext(),selectedPath)){
                        AppUtils.prefs(getApplicationContext()).setExternalPath(selectedPath);
                        AppUtils.prefs(getApplicationContext()).setExternalFolder(new SmartFile(selectedPath).isDirectory());
                        AppUtils.preferences(getApplicationContext()).putString("external_card_path",selectedPath);
                    }
                    AppUtils.prefs(getApplicationContext()).setDownloadPath(selectedPath);
                    AppUtils.preferences(getApplicationContext()).putString("download_folder_new",selectedPath);
                    new DownloadListReloadTask(false,false).execute();
                    serviceConn.notifyChange("nav_download_location_selection", DownloadUtils.getLocation(this));
                    try{
                        sendBroadcast(new Intent("intent.action.ACTION_DOWNLOAD_LOCATION_SELECTED"));
                    }catch (Throwable e){
                    }
                    new SettingsSaveTask(false,true).execute();
                }else if(AppUtils.isEmpty(AppUtils.prefs(getApplicationContext()).getDownloadPath())){
                    if(!AppUtils.isEmpty(AppUtils.prefs(getApplicationContext()).getDownloadPathAlt(false))){
                        AppUtils.prefs(getApplicationContext()).setDownloadPath(AppUtils.prefs(getApplicationContext()).getDownloadPathAlt(false));
                        AppUtils.preferences(getApplicationContext()).putString("download_folder_new",AppUtils.prefs(getApplicationContext()).getDownloadPathAlt(false));
                    }
                    else{
                        AppUtils.prefs(getApplicationContext()).setDownloadPath(AppUtils.getDefaultFolder());
                        AppUtils.preferences(getApplicationContext()).putString("download_folder_new",AppUtils.getDefaultFolder());
                    }
                    new DownloadListReloadTask(false,false).execute();
                    serviceConn.notifyChange("nav_download_location_selection", DownloadUtils.getLocation(this));
                    new SettingsSaveTask(false,true).execute();
                }
            }
            else if(requestCode==128){
                if(resultCode==RESULT_OK){
                    final String prefPath = null == data ? null : data.getStringExtra("result");
                    if(!AppUtils.isEmpty(prefPath)){
                        new ProgressTask<Void>(MainActivity.this,true){

                            public FlaggedText result;

                            public final void showDetails(MaterialDialog dialog, DialogAction which) {
                                try{
                                    Context context = MainActivity.this;
                                    AppUtils.showDialogMessage(context, context.getString(2131951691),null,this.result.getMessage().toString());
                                }catch (Throwable e){
                                    AppUtils.showToast(getApplicationContext(), e.getMessage());
                                }
                            }

                            @Override
                            public Void doInBackground() {
                                ZipJsonWriter writer = null;
                                SmartFile backup = null;
                                try{
                                    List filePaths = new ArrayList();
                                    List kinds = DownloadUtils.getExportKinds(data.getSerializableExtra("extra_return_object"));
                                    if(kinds.size() == 0){
                                        throw  new Exception(getString(2131953226));
                                    }
                                    backup = new SmartFile(prefPath+"/"+ "1DM_Data_" + AppUtils.DATE_FORMAT.format(new Date()) + ".1dmbak");
                                    writer = new ZipJsonWriter(backup);
                                    if(kinds.contains(0)){
                                        Map settings = new HashMap();
                                        PrefsSource prefsSource = AppUtils.preferences(getApplicationContext());
                                        boolean all = kinds.contains(5);
                                        Set exceptions = AppUtils.newSet(String.CASE_INSENSITIVE_ORDER,new String[]{"gdoauthinfo"});
                                        for(PrefEntry entry : (Collection<PrefEntry>) prefsSource.getEntries()){
                                            if (all || !exceptions.contains(entry.getKey())){
                                                settings.put(entry.getKey(),entry.getValue());
                                            }
                                        }
                                        settings.put("abmfe",String.valueOf(AppUtils.getAbMobileFlag()));
                                        if(AppUtils.getAbLastUpdate() > 0L){
                                            settings.put("abmflut",String.valueOf(AppUtils.getAbLastUpdate()));
                                        }
                                        if(!TextUtils.isEmpty(AppUtils.getDomainFilterRule())){
                                            settings.put("dbfrl", AppUtils.getDomainFilterRule());
                                        }
                                        String gl = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("belpo",null);
                                        if(!TextUtils.isEmpty(gl)){
                                            settings.put("belpo", gl);
                                        }
                                        // write settings
                                        writer.writeJson("idm_settings.json",settings);
                                        settings.clear();
                                        List shortCuts = DownloadUtils.getDownloadsSnapshot();
                                        List menuItems  = DownloadManager2.getInstance(getApplicationContext()).getShortcuts();
                                        List items = new ArrayList((null != shortCuts ? shortCuts.size() : 0) + (null != menuItems ? menuItems.size() : 0 ));
                                        if(null != shortCuts){
                                            items.addAll(shortCuts);
                                        }
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        if(null != menuItems && menuItems.size() > 0){
                                            items.addAll(menuItems);
                                            writer.writeEntry(JsonHelper.getInstance().getGson(), "key_browser_menu_strip.json",menuItems);
                                            menuItems.clear();
                                            if(isCancelled()){
                                                throw new CancelledException();
                                            }
                                        }
                                        if(items.size() > 0){
                                            File iconsDir =  new File(getFilesDir(),"icons");
                                            InputStream is = null; ZipEntry entry = null;
                                            for(MenuItem2 item : (List<MenuItem2>)items){
                                                if(isCancelled()){
                                                    throw new CancelledException();
                                                }
                                                try{
                                                    SmartFile file = new SmartFile(iconsDir, item.getIconKey()+".png");
                                                    if(!file.exists()){
                                                        continue;
                                                    }
                                                    is = file.openInput();
                                                    entry = new ZipEntry("shortcut_icon_" + file.getName());
                                                    writer.putEntry(entry);
                                                    byte[] buffer = new byte[8096]; int len = 0;
                                                    while ((len = is.read(buffer)) >= 0) {
                                                        writer.write(buffer, 0, len);
                                                    }
                                                    writer.closeEntry();
                                                }catch (Throwable e){
                                                }finally {
                                                    AppUtils.closeQuietly(is);
                                                    is = null;
                                                }
                                            }
                                            items.clear();
                                        }
                                    }
                                    if(kinds.contains(1)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        DocumentBuilderFactory dbf=   DocumentBuilderFactory.newInstance();
                                        DocumentBuilder db = dbf.newDocumentBuilder();
                                        List downloads = DownloadManager.getInstance().getDownloads(false);
                                        Collections.sort(downloads,new DownloadComparator(getSortOrder(MainActivity.this)));
                                        // split into maps of limited size to reduce memory usage
                                        Map collectionOfMaps = new HashMap();
                                        int mapIndex = 0;
                                        for(DownloadInfo downloadInfo : (List<DownloadInfo>) downloads){
                                            if(isCancelled()){
                                                throw new CancelledException();
                                            }
                                            LinkedHashMap downloadMap = (LinkedHashMap) collectionOfMaps.get(mapIndex);
                                            if(null == downloadMap || downloadMap.size() > 450){
                                                if(null != downloadMap){
                                                    mapIndex++;
                                                }
                                                downloadMap = new LinkedHashMap();
                                                collectionOfMaps.put(mapIndex, downloadMap);
                                            }
                                            downloadMap.put(downloadInfo.ۦۛ۠(),downloadInfo);
                                        }
                                        downloads.clear();
                                        for(Map.Entry record : (Set<Map.Entry>) collectionOfMaps.entrySet()){
                                            List results = DownloadManager.getInstance().getRepository().getResults((LinkedHashMap) record.getValue(),this);
                                            if(isCancelled()){
                                                throw new CancelledException();
                                            }
                                            Collections.sort(results,new DownloadInfoComparator(getSortOrder(MainActivity.this)));
                                            for(DownloadResult result : (List<DownloadResult>)results){
                                                if(isCancelled()){
                                                    throw new CancelledException();
                                                }
                                                String xml = buildDownloadXml(MainActivity.this,db,result.getInfo(),result.getThreads(),true,true);
                                                writer.writeJson("download_info_"+result.getInfo().ۦۘۢ()+".json",xml);
                                            }
                                            results.clear();
                                            ((LinkedHashMap) record.getValue()).clear();
                                        }
                                        collectionOfMaps.clear();
                                    }
                                    if(kinds.contains(2)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        writer.writeEntry(JsonHelper.getInstance().getGson(), "key_bookmarks.json", DownloadUtils.getBookmarks(getApplicationContext()));
                                    }
                                    if(kinds.contains(3)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        writer.writeEntry(JsonHelper.getInstance().getGson(), "key_history.json", historyDb.getAllHistoryRecordsForExport(this));
                                    }
                                    if(kinds.contains(4)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        List tabInfos = DownloadManager2.getInstance(getApplicationContext()).getLastSavedTabs();
                                        if(tabInfos.size() > 0){
                                            writer.writeJson("key_last_saved_tabs_2.json",tabInfos);
                                            tabInfos.clear();
                                        }
                                    }
                                    if(kinds.contains(5)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        List credentials = DownloadManager2.getInstance(getApplicationContext()).getPasswords();
                                        if(null != credentials){
                                            writer.writeJson("key_passwords.json", credentials);
                                            credentials.clear();
                                        }
                                    }
                                    if(kinds.contains(6)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        List pages = DownloadManager2.getInstance(getApplicationContext()).getSavedPages();
                                        if(pages.size() > 0){
                                            for(SavedPage page : (List<SavedPage>)pages){
                                                if(isCancelled()){
                                                    throw new CancelledException();
                                                }
                                                String fileKey = new File(page.getFilePath()).getName();
                                                if(!AppUtils.startsWith(fileKey,"page_")){
                                                    fileKey = "page_filename_" + fileKey;
                                                }
                                                String iconKey = "icon_" + AppUtils.defaultIfNull(page.getIconName(), UUID.randomUUID().toString()) + ".png";
                                                filePaths.add(new StringPair(page.getFilePath(), fileKey));
                                                filePaths.add(new StringPair(page.getIconPath(), iconKey));
                                                // store relative names instead of absolute paths
                                                page.setFilePath(fileKey);
                                                page.setIconPath(iconKey);
                                            }
                                            writer.writeEntry(JsonHelper.getInstance().getGson(), "key_saved_pages.json",pages);
                                            pages.clear();
                                        }
                                    }
                                    if(kinds.contains(7)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        Map limits = DownloadManager2.getInstance(getApplicationContext()).getDomainPartLimits();
                                        if(null != limits){
                                            writer.writeJson("key_domain_part_limit.json",limits.values());
                                            limits.clear();
                                        }
                                    }
                                    if(kinds.contains(8)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        Map limits = DownloadManager2.getInstance(getApplicationContext()).getWebsiteLimits();
                                        if(null != limits){
                                            writer.writeJson("key_website_limit.json",limits.values());
                                            limits.clear();
                                        }
                                    }
                                    if(kinds.contains(9)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        List whitelist = DownloadManager2.getInstance(getApplicationContext()).getAdblockWhitelist();
                                        if(null != whitelist){
                                            writer.writeJson("key_adblock_whitelist2.json",whitelist);
                                            whitelist.clear();
                                        }
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        List sources = DownloadManager2.getInstance(getApplicationContext()).getAdblockSources(new AtomicInteger(0));
                                        if(null != sources){
                                            writer.writeEntry(JsonHelper.getInstance().getGson(), "key_adblock_filter_sources.json",sources);
                                            sources.clear();
                                        }
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        FilterDatabase rules = DownloadUtils.getFilterDatabase(getApplicationContext());
                                        List manual = rules.getManualFilters();
                                        if(null != manual){
                                            writer.writeEntry(JsonHelper.getInstance().getGson(), "key_adblock_manual_filters.json",manual);
                                            manual.clear();
                                        }
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        List bads = rules.getBadFilters();
                                        if(null != bads){
                                            writer.writeEntry(JsonHelper.getInstance().getGson(), "key_adblock_bad_filters.json",bads);
                                            bads.clear();
                                        }
                                    }
                                    if(kinds.contains(10)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        Map enabled = DownloadManager2.getInstance(getApplicationContext()).getDrmVideoResponses();
                                        if(null != enabled){
                                            writer.writeJson("key_drm_video_play_response.json",enabled);
                                            enabled.clear();
                                        }
                                    }
                                    if(kinds.contains(11)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        Set disabled = DownloadManager2.getInstance(getApplicationContext()).getDisabledContextMenu();
                                        if(null != disabled){
                                            writer.writeJson("key_disable_context_menu_response.json",disabled);
                                            disabled.clear();
                                        }
                                    }
                                    if(kinds.contains(12)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        Map sites = DownloadManager2.getInstance(getApplicationContext()).getSiteSettings();
                                        if(null != sites){
                                            writer.writeEntry(JsonHelper.getInstance().getGson(), "key_site_settings.json",sites.values());
                                            sites.clear();
                                        }
                                    }
                                    if(kinds.contains(13)){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        Map hosts = DownloadManager2.getInstance(getApplicationContext()).getDomainMappings();
                                        if(null != hosts){
                                            writer.writeJson("key_domain_to_app_mapping.json",hosts);
                                            hosts.clear();
                                        }
                                    }
                                    // copy the files of the saved pages into the archive
                                    if(filePaths.size() > 0){
                                        if(isCancelled()){
                                            throw new CancelledException();
                                        }
                                        for(StringPair pair : (List<StringPair>)filePaths){
                                            if(isCancelled()){
                                                throw new CancelledException();
                                            }
                                            InputStream fis = null; ZipEntry entry = null;
                                            try{
                                                SmartFile source = new SmartFile(pair.ۦۖۨ());
                                                fis = source.openInput();
                                                entry = new ZipEntry(pair.ۦۖ۬());
                                                writer.putEntry(entry);
                                                byte[] buffer = new byte[8096]; int len = 0;
                                                while ((len = fis.read(buffer)) >= 0) {
                                                    writer.write(buffer, 0, len);
                                                }
                                                writer.closeEntry();
                                            }
                                            catch (Throwable e){
                                            }finally {
                                                AppUtils.closeQuietly(fis);
                                                fis = null;
                                            }
                                        }
                                        filePaths.clear();
                                    }
                                    if(isCancelled()){
                                        throw new CancelledException();
                                    }
                                    writer.flush();
                                    AppUtils.closeQuietly(writer);
                                    result = new FlaggedText(false,backup.getPath());
                                }catch (Throwable e){
                                    try{
                                        AppUtils.closeQuietly(writer);
                                        AppUtils.deleteFile(backup);
                                        if(e instanceof CancelledException){
                                            result = null;
                                        }else{
                                            result = new FlaggedText(true,e.getMessage());
                                        }
                                    }finally {
                                        AppUtils.closeQuietly(writer);
                                    }
                                }
                                finally {
                                    AppUtils.closeQuietly(writer);
                                }
                                return null;
                            }

                            @Override
                            public void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                FlaggedText current = this.result;
                                if(null != current){
                                    if (current.isError()) {
                                        AppUtils.showToast(getApplicationContext(), this.result.getMessage());
                                    } else{
                                        new MaterialDialog.Builder(MainActivity.this)
                                                .setTitleRes(2131952850).setCancelable(false)
                                                .setContent(getBoldString(2131952580,new CharSequence[]{this.result.getMessage()}))
                                                .setPositive(2131951685).setNeutral(2131951691)
                                                .setOnNeutral((dialog, which) -> showDetails(dialog, which)).show();
                                    }
                                }
                            }

                        }.execute();

                    }else{
                        AppUtils.showToast(getApplicationContext(), getString(2131952867));
                    }
                }
            }
            else if(requestCode==130){
                if(resultCode==RESULT_OK){
                    final String prefPath = null == data ? null : data.getStringExtra("result");
                    if(!AppUtils.isEmpty(prefPath)){
                        new ProgressTask<Void>(MainActivity.this){

                            public SmartFile exportFile = null;

                            @Override
                            public Void doInBackground() throws IOException, ParserConfigurationException, TransformerException {
                                try{
                                    String downloadKey  = data.getStringExtra("extra_data");
                                    OutputStream os = null;
                                    DownloadInfo info = AppUtils.isEmpty(downloadKey) ? null : (DownloadInfo) getDownloadMap(MainActivity.this).get(downloadKey);
                                    if(null != info){
                                        try{
                                            try{
                                                try{
                                                    exportFile = new SmartFile(prefPath+"/1DM_Download_" + info.ۦۘۗ() + "_" +AppUtils.DATE_FORMAT.format(new Date())+ ".1dm");
                                                    os = exportFile.openOutput();
                                                }catch (IOException e){
                                                    // retry without the download name in the file name
                                                    AppUtils.closeQuietly(os);
                                                    AppUtils.deleteFile(exportFile);
                                                    exportFile = new SmartFile(prefPath+"/1DM_Download_" + AppUtils.DATE_FORMAT.format(new Date())+ ".1dm");
                                                    os = exportFile.openOutput();
                                                }
                                            }
                                            catch (Exception e){
                                                AppUtils.deleteFile(exportFile);
                                                throw e;
                                            }
                                            try{
                                                os.write(AppUtils.toBytes(buildDownloadXml(MainActivity.this,DocumentBuilderFactory.newInstance().newDocumentBuilder(),info,DownloadManager.getInstance().getRepository().getSettings(info.ۦۛ۠()),false,false)).getBytes("UTF-8"));
                                                os.flush();
                                            }catch (Exception e){
                                                AppUtils.deleteFile(exportFile);
                                                throw e;
                                            }
                                        }
                                        finally {
                                            AppUtils.closeQuietly(os);
                                        }
                                    }
                                    return null;
                                }catch (Throwable undeclared){
                                    throw rethrow(undeclared);
                                }
                            }

                            @Override
                            public void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                if(null != exportFile){
                                    AppUtils.showSnackbar(getApplicationContext(), Html.fromHtml(getString(2131952574,"<b>"+exportFile.getPath()+"</b>")));
                                }
                            }

                            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                                throw (T) thrown;
                            }

                        }.execute();

                    }else{
                        AppUtils.showToast(getApplicationContext(), getString(2131952867));
                    }
                }
            }
            else if(requestCode==129){
                if(resultCode==RESULT_OK) {
                    try{
                        final String prefPath = null == data ? null : data.getStringExtra("result");
                        if (AppUtils.isEmpty(prefPath)) {
                            AppUtils.showToast(getApplicationContext(), getString(2131952858));
                        } else {
                            final SmartFile backup = new SmartFile(prefPath);
                            if (!backup.exists()) {
                                AppUtils.showToast(getApplicationContext(), getString(2131952858));
                            } else {
                                // maps the position in the dialog to the kind of data
                                final Map indices = new HashMap<>(13);
                                indices.put(0, 0);indices.put(1, 12);indices.put(2, 1);indices.put(3, 2);indices.put(4, 3);
                                indices.put(5, 4);indices.put(6, 5);indices.put(7, 6);indices.put(8, 7);indices.put(9, 8);
                                indices.put(10, 9);indices.put(11, 10);indices.put(12, 11);indices.put(13, 13);
                                final MainActivity activity = this;
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(this).setTitle(getString(2131952820)).setCancelable(false).setCanceledOnTouchOutside(false);
                                MaterialDialog.Builder dialogBuilder = builder.setItems(getString(com.ironsource.adapters.aps.R.string.settings),
                                        getString(2131953812), getString(2131951671), getString(2131951663),
                                        getString(2131951677), getString(2131952891), getString(2131952745),
                                        getString(2131953647), getString(2131952905), getString(2131954341), getString(2131952763), getString(2131952365), getString(2131952679),getString(2131952300))
                                        .setMultiChoice(new Integer[]{0, 1, 2, 3, 4,5,6,7,8,9,10,11,12,13},(dialog, which, text) -> onFieldsChosen(dialog,which,text));
                                dialogBuilder.setPositiveText(getString(2131951665)).setNegativeText(getString(2131951679)).setOnNegative((materialDialog, dialogAction) -> onBrowserSettingPicked(materialDialog,dialogAction)).setOnPositive(new MaterialDialog.AppDialogListener() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        Integer[] selectedIndices = dialog.getSelectedIndices();
                                        if (null != selectedIndices && selectedIndices.length != 0) {
                                            dialog.dismiss();
                                            final List kinds = new ArrayList(selectedIndices.length);
                                            for (int i = 0; i < selectedIndices.length; i++) {
                                                kinds.add((Integer) indices.get(selectedIndices[i]));
                                            }
                                            new ProgressTask<Void>(MainActivity.this) {

                                                public FlaggedText result;
                                                public boolean reloadDownloads = false;
                                                public boolean reloadSettings = false;
                                                public boolean reloadTabs = false;
                                                public boolean hasUpdates = false;
                                                public boolean hasTileChanges = false;

                                                public final void parseSettingsJson(DocumentBuilder db, Set downloadSet, byte[] bytes, String destRoot, Set files) {
                                                    try {
                                                        reloadDownloads = false;
                                                        if (null != bytes && bytes.length != 0) {
                                                            String dataAscii = new String(Base64.decode(bytes, Base64.NO_WRAP));
                                                            Map map = (Map) AppUtils.gson().fromJson(dataAscii, new TypeToken<Map<String, Object>>() {
                                                            }.getType());
                                                            if (null != map) {
                                                                Object downloads = map.remove("key_downloads");
                                                                Object bookmarks = map.remove("key_bookmarks");
                                                                Object history = map.remove("key_history");
                                                                map.remove("key_last_saved_tabs");
                                                                Object tabs = map.remove("key_last_saved_tabs_2");
                                                                Object passwords = map.remove("key_passwords");
                                                                Object entries = map.remove("key_saved_pages");
                                                                if (TextUtils.isEmpty(destRoot)) {
                                                                    entries = null;
                                                                }
                                                                Object limits = map.remove("key_domain_part_limit");
                                                                Object websites = map.remove("key_website_limit");
                                                                Object drmResponses = map.remove("key_drm_video_play_response");
                                                                Object disabledContextMenu = map.remove("key_disable_context_menu_response");
                                                                if (kinds.contains(0)) {
                                                                    PrefsSource preferences = AppUtils.preferences(getApplicationContext());
                                                                    ((PrefsEditor) preferences.getEditor()).setEnabled(false);
                                                                    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                                                                        if (null != entry.getValue()) {
                                                                            preferences.putString((String) entry.getKey(), entry.getValue().toString());
                                                                        }
                                                                    }
                                                                    preferences.remove("server_check_day");
                                                                    ((PrefsEditor) preferences.getEditor()).setEnabled(true);
                                                                    AppUtils.defaults(getApplicationContext(), true);
                                                                    reloadDownloads = true;
                                                                    DownloadUtils.resetSettings(getApplicationContext());
                                                                }
                                                                if (kinds.contains(1) && downloads instanceof List) {
                                                                    List xmlList = (List) downloads;
                                                                    while (xmlList.size() > 0) {
                                                                        String xmlString = (String) xmlList.remove(0);
                                                                        DownloadResult download = parseDownloadXml(MainActivity.this, db, xmlString, true);
                                                                        if (null != download) {
                                                                            if (!downloadSet.contains(download.getInfo().ۦۛ۠().toUpperCase())) {
                                                                                DownloadManager.getInstance().getRepository().saveDownload(download.getInfo(), download.getThreads(), false);
                                                                            }
                                                                            download.release();
                                                                        }
                                                                    }
                                                                    reloadSettings = true;
                                                                }
                                                                if (kinds.contains(2) && !AppUtils.isNullJson(bookmarks)) {
                                                                    List bookmarkItems = (List) AppUtils.gson().fromJson(bookmarks.toString(), new TypeToken<List<BookMarkItem>>() {
                                                                    }.getType());
                                                                    if (null != bookmarkItems) {
                                                                        BookmarksMap bookmarksMap = DownloadUtils.getBookmarksMap(getApplicationContext());
                                                                        for (BookMarkItem item : (List<BookMarkItem>) bookmarkItems) {
                                                                            if (!bookmarksMap.containsKey(item.getUrl())) {
                                                                                item.setImageId(0);
                                                                                bookmarksMap.put(item.getUrl(), item);
                                                                            }
                                                                        }
                                                                        ArrayList toWrite = new ArrayList<>(bookmarksMap.values());
                                                                        BookmarkSort.sort(MainActivity.this, toWrite);
                                                                        new BookmarksWriter(toWrite, getFilesDir()).run();
                                                                    }
                                                                }
                                                                if (kinds.contains(3) && !AppUtils.isNullJson(history)) {
                                                                    List historyRecords = (List) JsonHelper.getInstance().fromJsonList(history.toString(), new TypeToken<List<HistoryRecord>>() {
                                                                    }.getType());
                                                                    if (null != historyRecords) {
                                                                        boolean transactionStarted = historyDb.beginTransaction();
                                                                        try {
                                                                            for (HistoryRecord record : (List<HistoryRecord>) historyRecords) {
                                                                                historyDb.visitHistoryItem(record.getUrl(), record.getTitle(), record.getModifiedDate());
                                                                            }
                                                                            if (transactionStarted) {
                                                                                historyDb.setTransactionSuccessful();
                                                                            }
                                                                        } finally {
                                                                            if (transactionStarted) {
                                                                                historyDb.endTransaction();
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                if (kinds.contains(4) && !AppUtils.isNullJson(tabs)) {
                                                                    List tabInfos = (List) AppUtils.gson().fromJson(tabs.toString(), new TypeToken<List<StringPair>>() {
                                                                    }.getType());
                                                                    if (null != tabInfos) {
                                                                        DownloadManager2.getInstance(getApplicationContext()).clearTabs();
                                                                        int index = 0;
                                                                        for (StringPair item : (List<StringPair>) tabInfos) {
                                                                            if (AppUtils.startsWith(item.ۦۖۨ(), "data:")) {
                                                                                continue;
                                                                            }
                                                                            DownloadManager2.getInstance(getApplicationContext()).addTab(++index, item.ۦۖۨ(), item.ۦۖ۬(), item.ۦۖۢ(), 0);
                                                                        }
                                                                    }
                                                                }
                                                                if (kinds.contains(5) && !AppUtils.isNullJson(passwords)) {
                                                                    List credentials = (List) AppUtils.gson().fromJson(passwords.toString(), new TypeToken<List<Credential>>() {
                                                                    }.getType());
                                                                    if (null != credentials) {
                                                                        for (Credential credential : (List<Credential>) credentials) {
                                                                            DownloadManager2.getInstance(getApplicationContext()).addPassword(0L, credential.getHost(), credential.getUser(), credential.getPassword(), credential.getRealm(), false, false);
                                                                        }
                                                                    }
                                                                    AppUtils.setPasswordsFlag(true);
                                                                }
                                                                if (kinds.contains(6) && !AppUtils.isNullJson(entries)) {
                                                                    List pages = (List) AppUtils.gson().fromJson(entries.toString(), new TypeToken<List<SavedPage>>() {
                                                                    }.getType());
                                                                    if (null != pages) {
                                                                        Set set = DownloadManager2.getInstance(getApplicationContext()).getSavedPageKeys();
                                                                        for (SavedPage page : (List<SavedPage>) pages) {
                                                                            if (!set.contains(page.getId())) {
                                                                                page.setFilePath(destRoot + "/" + (page.getFilePath().startsWith("page_filename_") ? page.getFilePath().substring(14) : page.getFilePath()));
                                                                                page.setIconPath(destRoot + "/" + page.getIconPath());
                                                                                if (!DownloadManager2.getInstance(getApplicationContext()).isPageSaved(page)) {
                                                                                    files.add(page.getFilePath());
                                                                                    files.add(page.getIconPath());
                                                                                }
                                                                            } else {
                                                                                files.add(page.getFilePath());
                                                                                files.add(page.getIconPath());
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                if (kinds.contains(7) && !AppUtils.isNullJson(limits)) {
                                                                    List domainPartLimits = (List) AppUtils.gson().fromJson(limits.toString(), new TypeToken<List<DomainPartLimit>>() {
                                                                    }.getType());
                                                                    if (null != domainPartLimits) {
                                                                        for (DomainPartLimit limit : (List<DomainPartLimit>) domainPartLimits) {
                                                                            DownloadManager2.getInstance(getApplicationContext()).addDomainPartLimit(0L, limit.getHost(), limit.getLimit(), limit.getPart(), false);
                                                                        }
                                                                    }
                                                                    AppUtils.setDomainPartFlag(true);
                                                                }
                                                                if (kinds.contains(8) && !AppUtils.isNullJson(websites)) {
                                                                    List websiteLimits = (List) AppUtils.gson().fromJson(websites.toString(), new TypeToken<List<DownloadConfig>>() {
                                                                    }.getType());
                                                                    if (null != websiteLimits) {
                                                                        for (DownloadConfig config : (List<DownloadConfig>) websiteLimits) {
                                                                            DownloadManager2.getInstance(getApplicationContext()).addWebsiteLimit(config, false);
                                                                        }
                                                                    }
                                                                    AppUtils.setWebsiteLimitFlag(true);
                                                                }
                                                                if (kinds.contains(10) && !AppUtils.isNullJson(drmResponses)) {
                                                                    Map responses = (Map) AppUtils.gson().fromJson(drmResponses.toString(), new TypeToken<Map<String, Integer>>() {
                                                                    }.getType());
                                                                    if (null != responses && responses.size() > 0) {
                                                                        for (Map.Entry entry : (Set<Map.Entry>) responses.entrySet()) {
                                                                            if (((Integer) entry.getValue()).intValue() == 1) {
                                                                                DownloadManager2.getInstance(getApplicationContext()).enableDrm((String) entry.getKey());
                                                                            } else {
                                                                                DownloadManager2.getInstance(getApplicationContext()).disableDrm((String) entry.getKey());
                                                                            }
                                                                        }
                                                                        reloadTabs = true;
                                                                    }
                                                                }
                                                                if (kinds.contains(11) && !AppUtils.isNullJson(disabledContextMenu)) {
                                                                    Set rules = (Set) AppUtils.gson().fromJson(disabledContextMenu.toString(), new TypeToken<Set<String>>() {
                                                                    }.getType());
                                                                    if (null != rules && rules.size() > 0) {
                                                                        for (String rule : (Set<String>) rules) {
                                                                            DownloadManager2.getInstance(getApplicationContext()).addContextMenuBlock(rule);
                                                                        }
                                                                        reloadTabs = true;
                                                                    }
                                                                }
                                                                result = new FlaggedText(false, getString(2131952827));
                                                                map.clear();
                                                            } else {
                                                                result = new FlaggedText(true, getString(2131952858));
                                                            }
                                                        } else {
                                                            result = new FlaggedText(true, getString(2131952858));
                                                        }
                                                    } catch (Throwable e) {
                                                        result = new FlaggedText(true, e.getMessage());
                                                    }
                                                }

                                                @Override
                                                public Void doInBackground() throws IOException, ParserConfigurationException, JSONException, SAXException{
                                                    try {
                                                        DocumentBuilder db = null; SQLiteDatabase database = null; Set downloadSet = null;
                                                        try {
                                                            db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                                                            database = DownloadManager2.getInstance(getApplicationContext()).getDatabase();
                                                            database.beginTransaction();
                                                            downloadSet = DownloadManager2.getInstance(getApplicationContext()).getDownloadNames();
                                                            if (!backup.getName().toLowerCase().endsWith(".idmbak") && !backup.getName().toLowerCase().endsWith(".1dmbak")) {
                                                                // plain settings file
                                                                parseSettingsJson(db, downloadSet, AppUtils.readBytes(backup), null, new HashSet(0));
                                                            } else {
                                                                DownloadBatch batch = new DownloadBatch(false,this);
                                                                ZipInputStream zis = null;
                                                                try {
                                                                    List folders = DownloadUtils.getBackupFolders(getApplicationContext());
                                                                    String destRoot = folders.size() > 0 ? (String) folders.get(0) : null;
                                                                    File iconsDir = new File(getFilesDir(),"icons");
                                                                    InputStream fis = backup.openInput(); zis = new ZipInputStream(fis); ZipEntry entry = null;
                                                                    InputStreamReader reader = new InputStreamReader(zis);
                                                                    byte[] buffer = new byte[8192]; int len = 0;
                                                                    // names of archived page files that must not be extracted
                                                                    Set files = new HashSet();
                                                                    while ((entry = zis.getNextEntry()) != null) {
                                                                        String name = entry.getName();
                                                                        if (name.equals("settings.txt")) {
                                                                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                                                            while ((len = zis.read(buffer)) >= 0) {
                                                                                bytes.write(buffer, 0, len);
                                                                            }
                                                                            parseSettingsJson(db, downloadSet, bytes.toByteArray(), destRoot, files);
                                                                            bytes.reset();
                                                                        } else if (name.equals("idm_settings.json")) {
                                                                            if (kinds.contains(0)) {
                                                                                Map settings = (Map) AppUtils.gson().fromJson(reader, new TypeToken<Map<String, String>>() {
                                                                                }.getType());
                                                                                String abMobileFlag = (String) settings.remove("abmfe");
                                                                                String abLastUpdate = (String) settings.remove("abmflut");
                                                                                String filterRule = (String) settings.remove("dbfrl");
                                                                                String locationPref = (String) settings.remove("belpo");
                                                                                AppUtils.setAbMobileFlag("true".equalsIgnoreCase(abMobileFlag));
                                                                                if (!TextUtils.isEmpty(abLastUpdate)) {
                                                                                    AppUtils.setAbLastUpdate(AppUtils.parseLong(abLastUpdate, 0L));
                                                                                }
                                                                                if (!TextUtils.isEmpty(filterRule)) {
                                                                                    AppUtils.setDomainFilterRule(filterRule);
                                                                                }
                                                                                if (!TextUtils.isEmpty(locationPref)) {
                                                                                    DownloadUtils.applyLocationPref(getApplicationContext(), locationPref);
                                                                                }
                                                                                PrefsSource preferences = AppUtils.preferences(getApplicationContext());
                                                                                ((PrefsEditor) preferences.getEditor()).setEnabled(false);
                                                                                for (Map.Entry setting : (Set<Map.Entry>) settings.entrySet()) {
                                                                                    if (null == setting.getValue()) {
                                                                                        continue;
                                                                                    }
                                                                                    preferences.putString((String) setting.getKey(), (String) setting.getValue());
                                                                                    if ("tile_action_p".equals(setting.getKey())) {
                                                                                        try {
                                                                                            if (DownloadUtils.setComponentEnabled(MainActivity.this, IDMTileServicePrimary.class, AppUtils.parseInt((String) setting.getValue()) != 16)) {
                                                                                                hasTileChanges = true;
                                                                                            }
                                                                                        } catch (Throwable e) {
                                                                                        }
                                                                                    } else if ("tile_action_s".equals(setting.getKey())) {
                                                                                        try {
                                                                                            if (DownloadUtils.setComponentEnabled(MainActivity.this, IDMTileServiceSecondary.class, AppUtils.parseInt((String) setting.getValue()) != 16)) {
                                                                                                hasTileChanges = true;
                                                                                            }
                                                                                        } catch (Throwable e) {
                                                                                        }
                                                                                    } else if ("tile_action_t".equals(setting.getKey())) {
                                                                                        try {
                                                                                            if (DownloadUtils.setComponentEnabled(MainActivity.this, IDMTileServiceTertiary.class, AppUtils.parseInt((String) setting.getValue()) != 16)) {
                                                                                                hasTileChanges = true;
                                                                                            }
                                                                                        } catch (Throwable e) {
                                                                                        }
                                                                                    } else if ("tile_action_q".equals(setting.getKey())) {
                                                                                        try {
                                                                                            if (DownloadUtils.setComponentEnabled(MainActivity.this, IDMTileServiceQuaternary.class, AppUtils.parseInt((String) setting.getValue()) != 16)) {
                                                                                                hasTileChanges = true;
                                                                                            }
                                                                                        } catch (Throwable e) {
                                                                                        }
                                                                                    }
                                                                                    if ("add_browser_launcher".equals(setting.getKey())) {
                                                                                        try {
                                                                                            int mode = AppUtils.parseInt((String) setting.getValue());
                                                                                            if (mode == 2) {
                                                                                                DownloadUtils.setComponentEnabled(MainActivity.this, IncognitoActivityLauncher.class, true);
                                                                                                DownloadUtils.setComponentEnabled(MainActivity.this, MainActivityLauncher.class, false);
                                                                                            } else if (mode == 1) {
                                                                                                DownloadUtils.setComponentEnabled(MainActivity.this, IncognitoActivityLauncher.class, false);
                                                                                                DownloadUtils.setComponentEnabled(MainActivity.this, MainActivityLauncher.class, true);
                                                                                            } else {
                                                                                                DownloadUtils.setComponentEnabled(MainActivity.this, IncognitoActivityLauncher.class, false);
                                                                                                DownloadUtils.setComponentEnabled(MainActivity.this, MainActivityLauncher.class, false);
                                                                                            }
                                                                                        } catch (Throwable e) {
                                                                                        }
                                                                                    }
                                                                                }
                                                                                settings.clear();
                                                                                preferences.remove("server_check_day");
                                                                                ((PrefsEditor) preferences.getEditor()).setEnabled(true);
                                                                                AppUtils.defaults(getApplicationContext(), true);
                                                                                reloadDownloads = true;
                                                                                if (!AppUtils.isSessionEnabled(getApplicationContext())) {
                                                                                    DataSession session = AppUtils.prefs(getApplicationContext()).getSession();
                                                                                    DataSession secondarySession = AppUtils.prefs(getApplicationContext()).getSecondarySession();
                                                                                    DataSession tertiarySession = AppUtils.prefs(getApplicationContext()).getTertiarySession();
                                                                                    if (session != null && session.isActive()) {
                                                                                        session.setActive(false);
                                                                                        AppUtils.prefs(getApplicationContext()).saveSession(session, DataSession.Kind.SESSION_SETTING);
                                                                                    }
                                                                                    if (secondarySession != null && secondarySession.isActive()) {
                                                                                        secondarySession.setActive(false);
                                                                                        AppUtils.prefs(getApplicationContext()).saveSecondarySession(secondarySession, DataSession.Kind.SESSION_SETTING);
                                                                                    }
                                                                                    if (tertiarySession != null && tertiarySession.isActive()) {
                                                                                        tertiarySession.setActive(false);
                                                                                        AppUtils.prefs(getApplicationContext()).saveTertiarySession(tertiarySession, DataSession.Kind.SESSION_SETTING);
                                                                                    }
                                                                                }
                                                                                DownloadUtils.resetSettings(getApplicationContext());
                                                                            }
                                                                        } else if (name.equals("key_browser_menu_strip.json")) {
                                                                            if (kinds.contains(0)) {
                                                                                List shortcuts = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<MenuItem2>>() {
                                                                                }.getType());
                                                                                if (null != shortcuts && shortcuts.size() > 0) {
                                                                                    DownloadManager2.getInstance(getApplicationContext()).addShortcuts(shortcuts);
                                                                                    shortcuts.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.startsWith("shortcut_icon_")) {
                                                                            if(kinds.contains(0)){
                                                                                OutputStream os = null;
                                                                                try{
                                                                                    String shortKey = name.substring(14);
                                                                                    if(!isPlainFileName(shortKey)){
                                                                                        throw new IOException(name);
                                                                                    }
                                                                                    SmartFile iconFile = new SmartFile(iconsDir, shortKey);
                                                                                    os = iconFile.openOutput();
                                                                                    while ((len = zis.read(buffer)) >= 0) {
                                                                                        os.write(buffer, 0, len);
                                                                                    }
                                                                                    os.flush();
                                                                                    AppUtils.closeQuietly(os);
                                                                                    if(!iconFile.exists()){
                                                                                        String legacyFilePath = iconFile.getPath() + ".bin";
                                                                                        File legacyFile = new File(legacyFilePath);
                                                                                        if(legacyFile.exists()){
                                                                                            AppUtils.moveFile(legacyFile, iconFile.getParent());
                                                                                            AppUtils.deleteQuietly(legacyFile);
                                                                                        }
                                                                                    }
                                                                                }
                                                                                catch (Throwable e){
                                                                                }finally {
                                                                                    AppUtils.closeQuietly(os);
                                                                                    os = null;
                                                                                }
                                                                            }
                                                                        } else if (name.startsWith("download_info_")) {
                                                                            if(kinds.contains(1)){
                                                                                String xmlString = AppUtils.gson().fromJson(reader,String.class);
                                                                                if(!TextUtils.isEmpty(xmlString)){
                                                                                    DownloadResult download = parseDownloadXml(MainActivity.this, db, xmlString, true);
                                                                                    if (null != download) {
                                                                                        if (!downloadSet.contains(download.getInfo().ۦۛ۠().toUpperCase())) {
                                                                                            batch.add(download);
                                                                                        }
                                                                                        download.release();
                                                                                    }
                                                                                    reloadSettings = true;
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_bookmarks.json")) {
                                                                            if (kinds.contains(2)) {
                                                                                List bookmarkItems = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<BookMarkItem>>() {
                                                                                }.getType());
                                                                                if (null != bookmarkItems) {
                                                                                    BookmarksMap bookmarksMap = DownloadUtils.getBookmarksMap(getApplicationContext());
                                                                                    for (BookMarkItem item : (List<BookMarkItem>) bookmarkItems) {
                                                                                        if (!bookmarksMap.containsKey(item.getUrl())) {
                                                                                            item.setImageId(0);
                                                                                            bookmarksMap.put(item.getUrl(), item);
                                                                                        }
                                                                                    }
                                                                                    bookmarkItems.clear();
                                                                                    ArrayList toWrite = new ArrayList<>(bookmarksMap.values());
                                                                                    bookmarksMap.clear();
                                                                                    BookmarkSort.sort(MainActivity.this, toWrite);
                                                                                    new BookmarksWriter(toWrite, getFilesDir()).run();
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_history.json")) {
                                                                            if (kinds.contains(3)) {
                                                                                List historyRecords = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<HistoryRecord>>() {
                                                                                }.getType());
                                                                                if (null != historyRecords) {
                                                                                    boolean transactionStarted = historyDb.beginTransaction();
                                                                                    try {
                                                                                        for (HistoryRecord record : (List<HistoryRecord>) historyRecords) {
                                                                                            historyDb.visitHistoryItem(record.getUrl(), record.getTitle(), record.getModifiedDate());
                                                                                        }
                                                                                        if (transactionStarted) {
                                                                                            historyDb.setTransactionSuccessful();
                                                                                        }
                                                                                    } finally {
                                                                                        if (transactionStarted) {
                                                                                            historyDb.endTransaction();
                                                                                        }
                                                                                    }
                                                                                    historyRecords.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_last_saved_tabs_2.json")) {
                                                                            if (kinds.contains(4)) {
                                                                                List tabInfos = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<StringPair>>() {
                                                                                }.getType());
                                                                                if (null != tabInfos) {
                                                                                    DownloadManager2.getInstance(getApplicationContext()).clearTabs();
                                                                                    int index = 0;
                                                                                    for (StringPair item : (List<StringPair>) tabInfos) {
                                                                                        if (AppUtils.startsWith(item.ۦۖۨ(), "data:")) {
                                                                                            continue;
                                                                                        }
                                                                                        DownloadManager2.getInstance(getApplicationContext()).addTab(++index, item.ۦۖۨ(), item.ۦۖ۬(), item.ۦۖۢ(), 0);
                                                                                    }
                                                                                    tabInfos.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_passwords.json")) {
                                                                            if (kinds.contains(5)) {
                                                                                List credentials = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<Credential>>() {
                                                                                }.getType());
                                                                                if (null != credentials) {
                                                                                    for (Credential credential : (List<Credential>) credentials) {
                                                                                        DownloadManager2.getInstance(getApplicationContext()).addPassword(0L, credential.getHost(), credential.getUser(), credential.getPassword(), credential.getRealm(), false, false);
                                                                                    }
                                                                                    credentials.clear();
                                                                                }
                                                                                AppUtils.setPasswordsFlag(true);
                                                                            }
                                                                        } else if (name.equals("key_saved_pages.json")) {
                                                                            if (kinds.contains(6) && !TextUtils.isEmpty(destRoot)) {
                                                                                List pages = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<SavedPage>>() {
                                                                                }.getType());
                                                                                if (null != pages) {
                                                                                    Set pageKeys = DownloadManager2.getInstance(getApplicationContext()).getSavedPageKeys();
                                                                                    for (SavedPage page : (List<SavedPage>) pages) {
                                                                                        if (!pageKeys.contains(page.getId())) {
                                                                                            StringBuilder pathBuilder = new StringBuilder().append(destRoot).append("/");
                                                                                            String fileName;
                                                                                            if (page.getFilePath().startsWith("page_filename_")) {
                                                                                                fileName = page.getFilePath().substring(14);
                                                                                            } else {
                                                                                                fileName = page.getFilePath();
                                                                                            }
                                                                                            page.setFilePath(pathBuilder.append(fileName).toString());
                                                                                            page.setIconPath(destRoot + "/" + page.getIconPath());
                                                                                            if (!DownloadManager2.getInstance(getApplicationContext()).isPageSaved(page)) {
                                                                                                files.add(page.getFilePath());
                                                                                                files.add(page.getIconPath());
                                                                                            }
                                                                                        } else {
                                                                                            files.add(page.getFilePath());
                                                                                            files.add(page.getIconPath());
                                                                                        }
                                                                                    }
                                                                                    pageKeys.clear();
                                                                                    pages.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_domain_part_limit.json")) {
                                                                            if (kinds.contains(7)) {
                                                                                List domainPartLimits = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<DomainPartLimit>>() {
                                                                                }.getType());
                                                                                if (null != domainPartLimits) {
                                                                                    for (DomainPartLimit limit : (List<DomainPartLimit>) domainPartLimits) {
                                                                                        DownloadManager2.getInstance(getApplicationContext()).addDomainPartLimit(0L, limit.getHost(), limit.getLimit(), limit.getPart(), false);
                                                                                    }
                                                                                    domainPartLimits.clear();
                                                                                }
                                                                                AppUtils.setDomainPartFlag(true);
                                                                            }
                                                                        } else if (name.equals("key_website_limit.json")) {
                                                                            if (kinds.contains(8)) {
                                                                                List websiteLimits = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<DownloadConfig>>() {
                                                                                }.getType());
                                                                                if (null != websiteLimits) {
                                                                                    for (DownloadConfig config : (List<DownloadConfig>) websiteLimits) {
                                                                                        config.setId(0L);
                                                                                        DownloadManager2.getInstance(getApplicationContext()).addWebsiteLimit(config, false);
                                                                                    }
                                                                                    websiteLimits.clear();
                                                                                }
                                                                                AppUtils.setWebsiteLimitFlag(true);
                                                                            }
                                                                        } else if (name.equals("key_adblock_whitelist2.json")) {
                                                                            if (kinds.contains(9)) {
                                                                                List selections = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<SelectionItem>>() {
                                                                                }.getType());
                                                                                if (null != selections && selections.size() > 0) {
                                                                                    Set keys = DownloadManager2.getInstance(getApplicationContext()).getSelectionKeys();
                                                                                    for (SelectionItem item : (List<SelectionItem>) selections) {
                                                                                        item.setState(0);
                                                                                        if (keys.contains(item.getKey())) {
                                                                                            DownloadManager2.getInstance(getApplicationContext()).updateSelection(item);
                                                                                            continue;
                                                                                        }
                                                                                        DownloadManager2.getInstance(getApplicationContext()).addSelection(item.getKey(), item.getValue());
                                                                                    }
                                                                                    reloadTabs = true;
                                                                                    selections.clear();
                                                                                    keys.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_adblock_filter_sources.json")) {
                                                                            if (kinds.contains(9)) {
                                                                                List sources = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<AdblockFilterSource>>() {
                                                                                }.getType());
                                                                                if (null != sources && sources.size() > 0) {
                                                                                    Map sourceMap = DownloadManager2.getInstance(getApplicationContext()).getSourceMap();
                                                                                    Map targets = new HashMap(sources.size());
                                                                                    boolean updatesSubs = false;
                                                                                    for (AdblockFilterSource item : (List<AdblockFilterSource>) sources) {
                                                                                        String existingKey = (String) sourceMap.get(item.getId());
                                                                                        if (TextUtils.isEmpty(existingKey)) {
                                                                                            if (TextUtils.isEmpty(item.getKey())) {
                                                                                                item.setKey(UUID.randomUUID().toString());
                                                                                            }
                                                                                        } else {
                                                                                            item.setKey(existingKey);
                                                                                        }
                                                                                        if (!targets.containsKey(item.getId())) {
                                                                                            targets.put(item.getId(), item);
                                                                                            if (item.isEnabled() && AppUtils.isSameMonth(item.getLastUpdate(true))) {
                                                                                                updatesSubs = true;
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                    if (targets.size() > 0) {
                                                                                        DownloadManager2.getInstance(getApplicationContext()).addSubscriptions(targets.values());
                                                                                        hasUpdates = updatesSubs;
                                                                                        targets.clear();
                                                                                    }
                                                                                    sources.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_adblock_manual_filters.json")) {
                                                                            if (kinds.contains(9)) {
                                                                                List manualFilters = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<LabelledCount>>() {
                                                                                }.getType());
                                                                                if (null != manualFilters && manualFilters.size() > 0) {
                                                                                    Set dbFilters = new HashSet(manualFilters.size());
                                                                                    FilterDatabase filterDatabase = DownloadUtils.getFilterDatabase(getApplicationContext());
                                                                                    Set currFilters = filterDatabase.getManualKeys();
                                                                                    if (currFilters.size() > 0) {
                                                                                        for (LabelledCount item : (List<LabelledCount>) manualFilters) {
                                                                                            if (!TextUtils.isEmpty(item.getLabel()) && !currFilters.contains(item.getLabel().toUpperCase().hashCode())) {
                                                                                                dbFilters.add(item.getLabel());
                                                                                            }
                                                                                        }
                                                                                        currFilters.clear();
                                                                                    } else {
                                                                                        for (LabelledCount count : (List<LabelledCount>) manualFilters) {
                                                                                            dbFilters.add(count.getLabel());
                                                                                        }
                                                                                    }
                                                                                    if (dbFilters.size() > 0) {
                                                                                        filterDatabase.addManualFilters(dbFilters, false);
                                                                                        reloadTabs = true;
                                                                                        dbFilters.clear();
                                                                                    }
                                                                                    manualFilters.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_adblock_bad_filters.json")) {
                                                                            if (kinds.contains(9)) {
                                                                                List badFilters = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<BadFilter>>() {
                                                                                }.getType());
                                                                                if (null != badFilters && badFilters.size() > 0) {
                                                                                    FilterDatabase filterDatabase = DownloadUtils.getFilterDatabase(getApplicationContext());
                                                                                    Set currKeys = filterDatabase.getBadKeys();
                                                                                    List toAdd;
                                                                                    if (currKeys.size() > 0) {
                                                                                        toAdd = new ArrayList(badFilters.size());
                                                                                        for (BadFilter filter : (List<BadFilter>) badFilters) {
                                                                                            if (!currKeys.contains(filter.getKey())) {
                                                                                                toAdd.add(filter);
                                                                                            }
                                                                                        }
                                                                                        currKeys.clear();
                                                                                    } else {
                                                                                        toAdd = badFilters;
                                                                                    }
                                                                                    if (toAdd.size() > 0) {
                                                                                        filterDatabase.addBadFilters(toAdd);
                                                                                        reloadTabs = true;
                                                                                        toAdd.clear();
                                                                                    }
                                                                                    badFilters.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_drm_video_play_response.json")) {
                                                                            if (kinds.contains(10)) {
                                                                                Map responses = (Map) AppUtils.gson().fromJson(reader, new TypeToken<Map<String, Integer>>() {
                                                                                }.getType());
                                                                                if (null != responses && responses.size() > 0) {
                                                                                    for (Map.Entry response : (Set<Map.Entry>) responses.entrySet()) {
                                                                                        if (((Integer) response.getValue()).intValue() == 1) {
                                                                                            DownloadManager2.getInstance(getApplicationContext()).enableDrm((String) response.getKey());
                                                                                            continue;
                                                                                        }
                                                                                        DownloadManager2.getInstance(getApplicationContext()).disableDrm((String) response.getKey());
                                                                                    }
                                                                                    reloadTabs = true;
                                                                                    responses.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_disable_context_menu_response.json")) {
                                                                            if (kinds.contains(11)) {
                                                                                Set rules = (Set) AppUtils.gson().fromJson(reader, new TypeToken<Set<String>>() {
                                                                                }.getType());
                                                                                if (null != rules && rules.size() > 0) {
                                                                                    for (String rule : (Set<String>) rules) {
                                                                                        DownloadManager2.getInstance(getApplicationContext()).addContextMenuBlock(rule);
                                                                                    }
                                                                                    reloadTabs = true;
                                                                                    rules.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_site_settings.json")) {
                                                                            if (kinds.contains(12)) {
                                                                                List sites = (List) JsonHelper.getInstance().fromJsonReader(reader, new TypeToken<List<WebsiteSettingsInfo>>() {
                                                                                }.getType());
                                                                                if (null != sites && sites.size() > 0) {
                                                                                    for (WebsiteSettingsInfo info : (List<WebsiteSettingsInfo>) sites) {
                                                                                        info.ۦۛۢ(0L);
                                                                                        DownloadManager2.getInstance(getApplicationContext()).addSiteSetting(info);
                                                                                    }
                                                                                    reloadTabs = true;
                                                                                    sites.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.equals("key_domain_to_app_mapping.json")) {
                                                                            if (kinds.contains(13)) {
                                                                                Map mappings = (Map) AppUtils.gson().fromJson(reader, new TypeToken<Map<String, String>>() {
                                                                                }.getType());
                                                                                if (null != mappings && mappings.size() > 0) {
                                                                                    String tag = getString(2131953536);
                                                                                    Set remoteSet = DownloadManager2.getInstance(getApplicationContext()).getDomainMappingKeys();
                                                                                    for (Map.Entry mapping : (Set<Map.Entry>) mappings.entrySet()) {
                                                                                        try {
                                                                                            if (remoteSet.contains(mapping.getKey())) {
                                                                                                continue;
                                                                                            }
                                                                                            DownloadManager2.getInstance(getApplicationContext()).addDomainMapping(new DomainMapping(0L, (String) mapping.getKey(), (String) mapping.getValue()), tag);
                                                                                        } catch (Throwable e) {
                                                                                        }
                                                                                    }
                                                                                    remoteSet.clear();
                                                                                    mappings.clear();
                                                                                }
                                                                            }
                                                                        } else if (name.startsWith("icon_") || name.startsWith("page_")) {
                                                                            if (!files.contains(name)) {
                                                                                OutputStream os = null;
                                                                                try{
                                                                                    SmartFile target;
                                                                                    String targetName = name.startsWith("page_filename_") ? name.substring(14) : name;
                                                                                    if(!isPlainFileName(targetName)){
                                                                                        throw new IOException(name);
                                                                                    }
                                                                                    if(name.startsWith("page_filename_")){
                                                                                        target = new SmartFile(destRoot, targetName);
                                                                                    }
                                                                                    else{
                                                                                        target = new SmartFile(destRoot, targetName);
                                                                                    }
                                                                                    os = target.openOutput();
                                                                                    while ((len = zis.read(buffer)) >= 0) {
                                                                                        os.write(buffer, 0, len);
                                                                                    }
                                                                                    os.flush();
                                                                                    AppUtils.closeQuietly(os);
                                                                                    if(!target.exists()){
                                                                                        String legacyFilePath = target.getPath() + ".bin";
                                                                                        File legacyFile = new File(legacyFilePath);
                                                                                        if(legacyFile.exists()){
                                                                                            AppUtils.moveFile(legacyFile, target.getParent());
                                                                                            AppUtils.deleteQuietly(legacyFile);
                                                                                        }
                                                                                    }
                                                                                }catch (Throwable e){
                                                                                }
                                                                                finally {
                                                                                    AppUtils.closeQuietly(os);
                                                                                    os = null;
                                                                                }
                                                                            }
                                                                        }
                                                                        zis.closeEntry();
                                                                    }
                                                                    try {
                                                                        zis.closeEntry();
                                                                    } catch (Throwable e) {
                                                                    }
                                                                    batch.commit();
                                                                } catch (Throwable e) {
                                                                    e.printStackTrace();
                                                                    batch.abort();
                                                                    throw e;
                                                                }
                                                                finally {
                                                                    AppUtils.closeQuietly(zis);
                                                                    zis = null;
                                                                }
                                                            }
                                                            database.setTransactionSuccessful();
                                                        } finally {
                                                            try {
                                                                if (downloadSet != null) {
                                                                    downloadSet.clear();
                                                                }
                                                                if (db != null) {
                                                                    db.reset();
                                                                }
                                                            } catch (Throwable e) {
                                                            }
                                                            if (database != null) {
                                                                database.endTransaction();
                                                            }
                                                            try{
                                                                String path = AppUtils.prefs(getApplicationContext()).getDownloadPath();
                                                                if(!AppUtils.isEmpty(path)){
                                                                    new SmartFile(path).deleteTree();
                                                                }
                                                            }catch (Throwable e){}
                                                            DownloadUtils.clearTemp();
                                                        }
                                                        return null;
                                                    } catch (Throwable undeclared) {
                                                        throw rethrow(undeclared);
                                                    }
                                                }

                                                @Override
                                                public void onPostExecute(Void aVoid) {
                                                    super.onPostExecute(aVoid);
                                                    if (null != result) {
                                                        if (result.isError()) {
                                                            AppUtils.showToast(getApplicationContext(), result.getMessage());
                                                        } else {
                                                            if(hasTileChanges){
                                                                AppUtils.showSnackbar(getApplicationContext(), TextUtils.concat(result.getMessage(),". ",getString(2131952216)));
                                                            }else{
                                                                AppUtils.showSnackbar(getApplicationContext(), result.getMessage());
                                                            }
                                                        }
                                                    }else{
                                                        if(hasTileChanges){
                                                            AppUtils.showSnackbar(getApplicationContext(), TextUtils.concat(getString(2131952818),". ",getString(2131952216)));
                                                        }
                                                        else{
                                                            AppUtils.showSnackbar(getApplicationContext(), getString(2131952818));
                                                        }
                                                    }
                                                    try{
                                                        if(hasUpdates){
                                                            DownloadUtils.startVersionCheck(getApplicationContext(), new Intent(MainActivity.this, CheckAppVersion.class).putExtra("extra_parse_ab_list",true));
                                                        }
                                                        else if(reloadTabs){
                                                            DownloadUtils.postEvent(getApplicationContext(), new AdBlockRefreshEvent());
                                                        }
                                                    }catch (Throwable e){
                                                    }
                                                    if (reloadDownloads) {
                                                        DownloadUtils.reloadDownloads(getApplicationContext());
                                                    } else if (reloadSettings) {
                                                        new SettingsSaveTask(false,false).execute();
                                                    }
                                                }

                                                private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                                                    throw (T) thrown;
                                                }
                                            }.execute();
                                        } else {
                                            new MaterialDialog.Builder(MainActivity.this).setTitle(getString(2131954034))
                                                    .setContent(getString(2131953226))
                                                    .setNegativeText(getString(2131952023)).show();
                                        }
                                    }
                                }).setOnDismiss((dialogInterface -> activity.onDialogShown(dialogInterface))).show();
                            }
                        }
                    }
                    catch (Throwable e){
                        AppUtils.showToast(getApplicationContext(), e.getMessage());
                    }
                }

            }
            else if(requestCode==158){
                try{
                    showMessage(getStr(2131361925),  AppUtils.getStatusText(getApplicationContext()));
                }catch (Throwable e){}
                Runnable runnable = getRunnable(AppUtils.prefs(getApplicationContext()));
                if(null != runnable){
                    runnable.run();
                }
            }
            else if(requestCode==138){
                showMessage(getStr(2131361925),  AppUtils.getStatusText(getApplicationContext()));
            }
            else if(requestCode==154){
                if(AppUtils.isPermissionDenied(getApplicationContext())){
                    AppUtils.showToast(getApplicationContext(), getString(R.string.permission_denied));
                }else{
                    AppUtils.showSnackbar(getApplicationContext(),getString(2131954406));
                }
            }
            else if(requestCode==144){
                if(resultCode==RESULT_OK){
                    String dataString = data == null ? null: data.getStringExtra("result");
                    if(!TextUtils.isEmpty(dataString)){
                        new ProgressTask<Void>(MainActivity.this){
                            public FlaggedText result;
                            @Override
                            public Void doInBackground() {
                                try{
                                    String destFolder = dataString;
                                    List kinds = DownloadUtils.getExportKinds(data.getSerializableExtra("extra_return_object"));
                                    if(kinds.size() > 0){
                                        boolean includeAll = kinds.contains(0);
                                        StringBuilder sb = new StringBuilder();
                                        List downloads = new ArrayList(getDownloadMap(MainActivity.this).size());
                                        for(DownloadInfo info : (Collection<DownloadInfo>) getDownloadMap(MainActivity.this).values()){
                                            if(info.ۦۢۖ()){
                                                continue;
                                            }
                                            if(kinds.contains(2) && kinds.contains(3) && kinds.contains(4)){
                                                downloads.add(info);
                                            }
                                            else if(kinds.contains(2) && info.ۦۜۛ()){
                                                downloads.add(info);
                                            }
                                            else if(kinds.contains(3) && info.ۦ۟ۗ()){
                                                downloads.add(info);
                                            }
                                            else if(kinds.contains(1) && !info.ۦۜۛ() && !info.ۦ۟ۗ()){
                                                downloads.add(info);
                                            }
                                        }
                                        int order = getSortOrder(MainActivity.this);
                                        Collections.sort(downloads,new DownloadComparator(order));
                                        int count = 0;
                                        for(DownloadInfo info : (List<DownloadInfo>)downloads){
                                            sb.append(info.ۦۛۢ());
                                            if(includeAll){
                                                sb.append("\t").append(info.ۦۘۗ());
                                            }
                                            sb.append("\n");
                                            count++;
                                        }
                                        downloads.clear();
                                        if(sb.length() > 0){
                                            String exportPath  = destFolder + "/1DM_export-"+ AppUtils.DATE_FORMAT.format(new Date()) + ".txt";
                                            SmartFile exportFile = new SmartFile(exportPath);
                                            OutputStream os = exportFile.openOutput();
                                            os.write(sb.toString().getBytes("UTF-8"));
                                            os.flush();
                                            os.close();
                                            result = new FlaggedText(false,getString(2131952322,""+count,"\""+exportFile.getPath()+"\""));
                                        }else{
                                            result = new FlaggedText(true,getString(2131953214));
                                        }
                                    }
                                }catch (Exception e){
                                    result = new FlaggedText(true,e.getMessage());
                                }
                                return null;
                            }

                            @Override
                            public void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                if(null != result){
                                    if (result.isError()) {
                                        AppUtils.showToast(getApplicationContext(), this.result.getMessage());
                                    } else{
                                        AppUtils.showSnackbar(getApplicationContext(), result.getMessage());
                                    }
                                }
                            }
                        }.execute();

                    }else{
                        AppUtils.showToast(getApplicationContext(), getString(2131952867));
                    }
                }
            }
            else if (requestCode==133 || requestCode==134){
                if(resultCode==RESULT_OK) {
                    final String prefPath = data.getStringExtra("result");
                    if (!AppUtils.isEmpty(prefPath)) {
                        String downloadKey = data.getStringExtra("extra_data");
                        ArrayList ids;
                        if(AppUtils.isEmpty(downloadKey)){
                            ids = (ArrayList) data.getSerializableExtra("extra_return_object");
                        }
                        else{
                            ids = new ArrayList();
                            ids.add(downloadKey);
                        }
                        if(null != ids && !ids.isEmpty()){
                            final SmartFile target = new SmartFile(prefPath);
                            if (target.isDirectory()) {
                                new CopyDownloadsTask(ids,target,requestCode == 134).execute();
                            } else {
                                AppUtils.showToast(getApplicationContext(), getString(2131954367));
                            }
                        }
                        else {
                            AppUtils.showToast(getApplicationContext(), getString(2131953863));
                        }
                    }
                }
            }
            else if (requestCode==131){
                if(resultCode==RESULT_OK) {
                    try{
                        final String prefPath = null == data ? null : data.getStringExtra("result");
                        if (!AppUtils.isEmpty(prefPath)) {
                            new ProgressTask<Void>(MainActivity.this){
                                public DownloadResult result;
                                @Override
                                public Void doInBackground() throws ArchiveException, IOException, ParserConfigurationException, SAXException {
                                    try{
                                        String xml = AppUtils.readText(AppUtils.openText(new SmartFile(prefPath)));
                                        if(AppUtils.isEmpty(xml)){
                                            throw new Exception(getString(2131952858));
                                        }
                                        try{
                                            DownloadResult parsed = parseDownloadXml(MainActivity.this, DocumentBuilderFactory.newInstance().newDocumentBuilder(), xml, false);
                                            result = parsed;
                                            if(null == parsed || parsed.getInfo() == null){
                                                throw new Exception(getString(2131952858));
                                            }
                                            if(DownloadManager.getInstance().getRepository().isDuplicate(result.getInfo().ۦۛۢ())){
                                                throw new ArchiveException(getString(2131952321));
                                            }
                                            if(!result.getInfo().ۦۡ۫()){
                                                throw  new Exception(getString(2131952858));
                                            }
                                            result.getInfo().ۦۖۦ().ۦۤۜ("");
                                            for(ThreadInfo info : (List<ThreadInfo>) result.getThreads()){
                                                info.ۦۗۛ(result.getInfo().ۦۛ۠());
                                            }
                                            return null;
                                        }catch (Throwable e){
                                            if(e instanceof ArchiveException){
                                                throw e;
                                            }
                                            throw new Exception(getString(2131952858));
                                        }
                                    }catch (Throwable undeclared){
                                        throw rethrow(undeclared);
                                    }
                                }

                                @Override
                                public void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    if(null != result && null != result.getInfo() && result.getInfo().ۦۡ۫()){
                                        applyDownload(MainActivity.this, result.getInfo(), result.getThreads());
                                    }else{
                                        AppUtils.showToast(getApplicationContext(), getString(2131952858));
                                    }
                                }

                                private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                                    throw (T) thrown;
                                }
                            }.execute();
                            return;
                        }
                        AppUtils.showToast(getApplicationContext(), getString(2131952858));
                    }
                    catch (Throwable e){
                        AppUtils.showToast(getApplicationContext(), e.getMessage());
                    }
                }
            }
        }
        catch (Throwable e){

        }
    }

    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name) && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !".".equals(name) && !"..".equals(name);
    }

}
