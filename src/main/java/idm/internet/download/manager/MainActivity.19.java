package idm.internet.download.manager;
import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.database.HistoryDatabase;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import core.AppDialog;
import core.AppUtils;
import app.core.BackgroundTask2;
import app.core.DownloadManager;
import app.core.DownloadService2;
import app.core.IconListPopup;
import app.core.PreferenceReader;
import app.core.Sentiment;
import app.core.SmartFile;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.google.android.material.tabs.TabLayout;
import com.rengwuxian.materialedittext.MaterialEditText;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;
import me.zhanghai.android.materialprogressbar.R;
import toan.android.floatingactionmenu.FloatingActionsMenu;

public class MainActivity extends MyAppCompatActivity implements ItemAdapter.Listener, DownloadFilesDialog.FilesLoadedListener {

    //Navigation drawer toggle
    public ActionBarDrawerToggle drawerToggle;

    //Active task
    public MaterialEditText activePath;
    public String currentDownloadPath;

    //Fab mixed mode menu
    public FloatingActionsMenu fabMenu;

    //Tabs
    public ViewPager pager;
    public TabPagerAdapter tabPagerAdapter;
    public TabLayout tabLayout;

    //Toolbar
    public Toolbar toolbar;

    //Navigation drawer
    public DrawerLayout drawer;
    public View navHeader;
    public TextPair navTitlePairs;
    public MaterialProgressBar navProgress;
    public TextView navTitle;
    public TextView statusText;

    public ExecutorService executorService;
    public EFloatingActionButton fab;
    public HistoryDatabase historyDb;

    //Download service
    public DownloadService2 downloadService;

    //Download manager broadcast receiver
    public final DownloadReceiver downloadReceiver = new DownloadReceiver();

    //Class members
    public final ConcurrentHashMap activeDownloads = new ConcurrentHashMap<>();
    public int tabPosition = 0;
    public int lastTabPosition = -1;
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
    public boolean paused = false;
    public boolean downloading = false;
    public boolean initialized = false;
    public final AtomicInteger downloadCount = new AtomicInteger(0);
    public final ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    public final ExecutorService expandExecutor = Executors.newSingleThreadExecutor();
    public final AtomicBoolean scanning = new AtomicBoolean(false);
    public volatile boolean justAdded = false;
    public boolean canceled = false;
    public final ThrottledUpdater tabSwipeListener = new ThrottledUpdater(null);
    public final Timer timer = new Timer();
    public boolean filesReceived = false;
    public final AtomicBoolean importPending = new AtomicBoolean(false);
    public final Map pendingMap = new HashMap<>();
    public final AtomicBoolean serviceBound = new AtomicBoolean(false);
    public Integer pendingPermission = null;

    public static class DownloadEntry {
        public String fileName;
        public String path;
        public boolean selected;

        public DownloadEntry(String fileName, String path, boolean selected) {
            this.fileName = fileName;
            // Paths are normalized once here, so every entry holds the same form.
            this.path = AppUtils.normalizePath(path);
            this.selected = selected;
        }
    }

    //Copies or moves downloaded files to another folder
    public class CopyDownloadsTask extends BackgroundTask2<Void,Void,Void>{

        public String errMsg;
        public boolean done=false;
        public AtomicBoolean error=new AtomicBoolean(false);
        public long progress=0L;
        public long lastProg=0L;
        public List downloadInfos;
        public SmartFile moveDest;
        public boolean isMove;
        public AppDialog.Builder builder;
        public AppDialog dialog;

        public CopyDownloadsTask(List downloadInfos, SmartFile moveDest, boolean isMove){
            this.downloadInfos=downloadInfos;
            this.moveDest=moveDest;
            this.isMove=isMove;
            // The dialog is shown in the constructor, before execute, and stays non-cancelable. It
            // becomes cancelable only after a successful run.
            builder=new AppDialog.Builder(MainActivity.this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveText(getString(2131951665))
                    .setTitle(getString(2131953650)+"!")
                    .setIndeterminate(true)
                    .setOnCancelListener(this::onCancel)
                    .setButtonCallback(this::onCancelClick)
                    .setProgressStyle(false, 0, true)
                    .setMessage(getString(com.ironsource.adapters.aps.R.string.please_wait)+"...");

            dialog=builder.show();
        }

        /**
         * Until done, this button does not close the dialog. It only flags cancellation, and the
         * copy loop notices it between reads and between files.
         */
        public final void onCancelClick(AppDialog dialog, Sentiment which) {
            if(done) dialog.dismiss();
            else {
                error.set(true);
                dialog.setMessage(null);
                dialog.setStatusText(getString(2131951966)+"...");
            }
        }

        public final void updateTitle(){
            dialog.setTitle(getString(isMove ? 2131953108 : 2131952108)+"!");
        }

        /**
         * Dismissing the dialog counts as cancellation as well.
         */
        public final void onCancel(DialogInterface dialog){error.set(true);}

        public final void doCopyFile(SmartFile src, SmartFile dest, boolean isMove) throws IOException {
            // A source and destination with the same key are left alone, since the destination is
            // deleted before copying and that would destroy the source.
            if(src.getKey().equals(dest.getKey())) return; //Copying onto itself
            // Directories are recreated and walked recursively. On a move, the directory gets the
            // source's attributes before its children are copied.
            if(src.isDirectory()){
                dest.mkdirs();
                if(isMove) AppUtils.applyAttributes(dest, src.getAttributes(false));
                List<SmartFile> files=src.listChildren();
                // A null child list leaves the new directory empty.
                if(files!=null) for(SmartFile f:files) doCopyFile(f, new SmartFile(dest.getParentPath(), f.getName()),isMove);
            }
            else{
                //Clean up first
                dest.deleteFile();
                //Now we attempt to copy
                InputStream in=null;
                OutputStream out=null;
                try{
                    in=src.openInput();
                    out=dest.openOutput();
                    byte[] buffer=new byte[16*1024];
                    int read;
                    while(true){
                        // Cancellation is checked before every read, so a cancel stops within one
                        // 16 KiB buffer. The partial destination is closed and deleted, and the
                        // loop then ends at the break below.
                        if(error.get()) {
                            //We want to stop
                            AppUtils.closeQuietly(out);
                            dest.deleteFile(); //Delete the incomplete file
                        }
                        else if((read=in.read(buffer)) != -1){
                            //Write to file
                            out.write(buffer,0,read);
                            // progress counts bytes across every file in the task, not per file.
                            progress+=read;
                            long t=System.currentTimeMillis();
                            // Dialog updates are limited to one every 500 ms. lastProg starts at
                            // 0, so the first write always updates.
                            if((t-lastProg)>500){
                                lastProg=t;
                                // Progress and max are both in KiB. For example, 3 MiB copied
                                // shows as 3072. The int cast holds totals up to about 2 TiB.
                                dialog.setProgress((int)(progress/1024));
                            }
                            continue;
                        }
                        // Streams are closed before attributes are applied, so the attributes land
                        // on the finished file. The finally block calls closeQuietly on them
                        // again.
                        if(isMove){
                            //Carry the attributes over too
                            AppUtils.closeQuietly(in);
                            AppUtils.closeQuietly(out);
                            AppUtils.applyAttributes(dest, src.getAttributes(false));
                        }
                        break;
                    }
                } finally{
                    AppUtils.closeQuietly(in);
                    AppUtils.closeQuietly(out);
                }
            }
        }

        @Override
        public Void doInBackground() {
            try{
                //Determine total size of everything
                List<DownloadInfo> list=DownloadManager.getInstance().findAll(downloadInfos);
                long total=0L;
                for(DownloadInfo info : list) {
                    SmartFile df = new SmartFile(info.ۦۗۛ(), info.ۦۘۗ());
                    total += df.computeSize(this);
                }

                runOnUiThread(this::updateTitle);
                //Set max progress
                dialog.setMax((int)(total/1024));
                //Now, we go for each individual file and copy.
                progress=0;
                for(DownloadInfo info:list){
                    //Check if we should exit
                    if(error.get()) break;
                    //Process a single file
                    SmartFile from=new SmartFile(info.ۦۗۛ(), info.ۦۘۗ());
                    // A file already at the destination path is not copied, but its size still
                    // counts so the bar can reach the total.
                    if(from.toFile().getAbsolutePath().equals(moveDest.getPath())){
                        //Same path. Do nothing
                        progress+=from.computeSize(this);
                        continue;
                    }
                    //Now, we will have to perform the copy
                    SmartFile to=new SmartFile(moveDest.getParentPath(), info.ۦۘۗ());
                    // Files found in the source's parent folder before the operation. They are
                    // passed to AppUtils.cleanup only after a successful move, never after a copy.
                    List<String> fList=new ArrayList<>(); //Original files in local folder
                    AppUtils.collectInto(from.getParentPath(), fList);
                    // Fast path: when SmartFile.canMove allows it, moveTo is tried. If it returns
                    // false, the byte copy below runs instead.
                    if(isMove && SmartFile.canMove(from, to)){
                        //Can do a fast move
                        if(from.moveTo(to.getPath())){
                            //Successfully moved
                            progress+=from.computeSize(this);
                            //Now, change the folder path manually
                            info.ۦۤۜ(moveDest.getPath());
                            // The stored location changes only after the physical move succeeded,
                            // so the record never points at a folder the file has not reached.
                            DownloadManager.getInstance().getDatabase().updateLocation(info.ۦۛ۠(), info.ۦۗۛ(), info.ۦۘۗ());
                            //Remove originally created files
                            AppUtils.cleanup(fList);
                            //Move all physical files
                            to.commit();
                            continue;
                        }
                    }
                    //We perform a manual copy operation
                    doCopyFile(from, to, isMove);
                    //Check whether we should commit changes or rollback
                    if(!error.get()){
                        if(isMove){
                            //Delete original file
                            from.deleteFile();
                            //Delete middle-men files
                            AppUtils.cleanup(fList);
                            //Move all physical files
                            to.commit();
                            //Edit database value
                            info.ۦۤۜ(moveDest.getPath());
                            DownloadManager.getInstance().getDatabase().updateLocation(info.ۦۛ۠(), info.ۦۗۛ(), info.ۦۘۗ());
                        }
                        else {
                            //Keep the source and commit the copy
                            to.commit();
                        }
                    }
                    else{
                        // A failure while removing the partial copy is ignored so the loop still
                        // stops and done is still set.
                        try{
                            to.deleteFile();
                        }
                        catch(Throwable ignored){
                            //NOP
                        }
                        break;
                    }
                }
                // done is set after a cancel too, which lets the button close the dialog. It stays
                // false when an exception is caught, and errMsg reports that case.
                done=true;
                // Fills the bar on success, covering KiB rounding and files whose size changed
                // while copying.
                if(!error.get()) dialog.setProgress(dialog.getTotal());
            }
            catch(Throwable err){errMsg=err.getMessage();}
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid){
            // A cancelled run closes silently. A failure replaces the dialog with an error dialog.
            // Success keeps the dialog open for the user to close.
            if(error.get()) dialog.dismiss(); //Operation cancelled
            else if(!AppUtils.isBlank(errMsg)) {
                dialog.dismiss();
                new AppDialog.Builder(MainActivity.this)
                        .setTitle(getString(2131954034)+"!")
                        .setMessage(errMsg)
                        .setPositiveText(getString(2131951685))
                        .show();
            }
            else{
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setStatusText(getString(R.string.completed));
                dialog.setMessage(getString(2131952023));
            }
            //Refresh list
            new RefreshTask(false).execute();
        }
    }

    public class FolderSyncTask extends BackgroundTask2<Void, Void, Void> {

        //Fields
        public List loadedDownloads;
        public final boolean importSettings;
        public final boolean loadDownloads;

        //Constructor
        public FolderSyncTask(boolean importSettings, boolean loadDownloads) {
            this.importSettings = importSettings;
            this.loadDownloads = loadDownloads;
        }

        @Override
        public Void doInBackground() {
            // Any failure ends the run quietly and skips the steps after it.
            try {
                PreferenceReader prefs = AppUtils.readPreferences(getApplicationContext());
                // The download folder is applied before settings are imported and before folders
                // are loaded.
                DownloadUtils.applyFolder(getApplicationContext(), prefs.getDownloadDir());
                if (importSettings) {
                    AppUtils.getSettingsStore(getApplicationContext()).importSettings(getApplicationContext(), prefs);
                }
                if (loadDownloads) {
                    loadedDownloads = DownloadUtils.loadFolders(MainActivity.this, prefs);
                }
            } catch (Throwable ignored) {}
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                // The UI is touched only when downloads were requested. The list is updated before
                // reloading, retitling, disabling the drawer and reselecting the current tab.
                if (loadDownloads) {
                    getDownloadAdapter(MainActivity.this).updateList(loadedDownloads);
                    reloadDownloads(MainActivity.this, false, true, null);
                    setNavigationTitle();
                    getDrawerAdapter(MainActivity.this).setEnabled(false);
                    selectTab(MainActivity.this, getPager(MainActivity.this).getCurrentItem());
                }
            } catch (Throwable ignored) {}
        }
    }

    //Show selection dialog
    public class FolderSelectTask extends BackgroundTask2<Void,Void,Void>{

        //Fields
        public Set excludeFrom;
        public String filterQuery;
        public AppDialog dialog;
        public Map fileMap=new LinkedHashMap<>();
        public String url;
        public AppDialog.Builder dialogBuilder;
        public Collection selected;

        public FolderSelectTask(String url){
            this.url=url;
            dialogBuilder=new AppDialog.Builder(MainActivity.this).setCanceledOnTouchOutside(false)
                    .setCancelable(false).setIndeterminateStyle(true, 0).setTitle(getString(2131952834))
                    .setMessage(getString(com.ironsource.adapters.aps.R.string.please_wait));
        }

        // Builds the entry list from the file map and flags whether an excluded name is present
        private List buildEntries(AtomicBoolean hasExcluded){
            List list=new ArrayList<>();
            for(Map.Entry entry:(Set<Map.Entry>)fileMap.entrySet()){
                // hasExcluded is set at most once. The size check skips the lookup when nothing is
                // excluded.
                if(!hasExcluded.get() && excludeFrom.size()>0 && excludeFrom.contains(entry.getKey())){
                    hasExcluded.set(true);
                }
                // Every entry is listed, excluded or not, and none starts selected.
                list.add(new DownloadEntry((String)entry.getKey(), (String)entry.getValue(), false));
            }
            return list;
        }

        public static void dispatchSelectionClick(FolderSelectTask task, DownloadQuota adapter, AtomicBoolean showCapacityWarning, Button button, TextView textView, ListView listView, CheckBox selectAllCheckbox, CheckBox overwriteCheckbox, View view) {
            task.handleSelectionClick(adapter, showCapacityWarning, button, textView, listView, selectAllCheckbox, overwriteCheckbox, view);
        }

        private void registerResultListener(MaterialEditText editText, DialogInterface di) {
            setActivityResultListener((requestCode, resultCode, intent) -> handleFolderResult(editText, requestCode, resultCode, intent));
        }

        public static void selectAll(DownloadQuota adapter, CheckBox checkBox, View view) {
            adapter.setSelectAll(checkBox.isChecked());
            adapter.notifyDataSetChanged();
        }

        private static boolean handleFolderResult(MaterialEditText editText,int requestCode, int resultCode, Intent intent) {
            boolean success=false;
            // Only request code 123 is handled, the one openFolderPicker uses. Any result for it
            // is reported as handled, even a cancel or an empty result.
            if(requestCode==123){
                if(resultCode==RESULT_OK){
                    String fileName=intent.getStringExtra("result");
                    if(!TextUtils.isEmpty(fileName)){
                        editText.setEnabled(true);
                        editText.setText(fileName);
                        editText.setSelection(editText.length());
                        // Only a non-empty picked path is stored among recent paths.
                        DownloadManager.getInstance().getDatabase().saveRecentPath(fileName);
                    }
                }
                success=true;
            }
            return success;
        }

        private static void dismissDialog(AppDialog dialog, Sentiment sentiment) {
            dialog.dismiss();
        }

        public static void applyChoice(DownloadQuota adapter, AppDialog dialog, Sentiment which) {
            adapter.setSelectedIndex(dialog.getSelectedIndex());
        }

        private void showRecentPaths(MaterialEditText path, View btn){
            try{
                List paths=DownloadManager.getInstance().getDatabase().getRecentPaths();
                // The popup appears only when there is at least one recent path. Errors while
                // reading them are ignored.
                if(paths!=null && paths.size()>0){
                    IconListPopup popup=new IconListPopup(MainActivity.this, btn, paths, ContextCompat.getDrawable(MainActivity.this, isDarkTheme() ? 2131231343 : 2131231344), new PathSelectCallback(path));
                    popup.show();
                }
            }
            catch(Throwable ignored){}
        }

        private void openFolderPicker(MaterialEditText editText, View button){
            // The picker opens at the default path when the field is empty or names a path that
            // does not exist. Otherwise it opens at the typed path.
            if(TextUtils.isEmpty(editText.getText()) || !(new SmartFile(editText.getText().toString())).exists())
                startActivityForResult(new Intent(getApplicationContext(), FolderPicker.class)
                        .putExtra("ext_disable_finish_anim", true)
                        .putExtra("type", 140)
                        .putExtra("path", AppUtils.getSettingsStore(getApplicationContext()).getDefaultPath()), 123);
            else startActivityForResult(new Intent(getApplicationContext(), FolderPicker.class).
                    putExtra("ext_disable_finish_anim", true)
                    .putExtra("type", 140).
                    putExtra("path", editText.getText().toString()),123);
        }

        public final void startMoveTask(DownloadQuota adapter, AtomicBoolean showCapacityWarning, CheckBox overwrite, MaterialEditText keepPath, AppDialog dialog, Sentiment which) {
            //We have to get a list of selected strings
            List selection=adapter.getSelected();
            // An empty selection shows a message and leaves the selection dialog open.
            if(selection.size()==0){
                //Nothing chose!!
                new AppDialog.Builder(MainActivity.this)
                        .setTitle(getString(2131954034)+"!")
                        .setMessage(getString(2131953220))
                        .setPositiveText(getString(2131951685))
                        .show();
            }
            else{
                //Begin download addition process
                new AddDownloadsTask(false, adapter.getFolderPath(), excludeFrom, selection, showCapacityWarning.get(), overwrite.isChecked(), getMovePath(keepPath), true).execute();
                //Dismiss this dialog
                dialog.dismiss();
            }
        }

        @Override
        public void onPreExecute(){
            // The progress dialog is shown before the background work starts.
            dialog=dialogBuilder.show();
        }

        public final void startCopyTask(DownloadQuota adapter, AtomicBoolean showCapacityWarning, CheckBox overwrite, MaterialEditText keepPath, AppDialog dialog, Sentiment which) {
            //We have to get a list of selected strings
            List selection=adapter.getSelected();
            if(selection.size()==0){
                //Nothing chose!!
                new AppDialog.Builder(MainActivity.this)
                        .setTitle(getString(2131954034)+"!")
                        .setMessage(getString(2131953220))
                        .setPositiveText(getString(2131951685))
                        .show();
            }
            else{
                //Begin download addition process
                new AddDownloadsTask(false, adapter.getFolderPath(), excludeFrom, selection, showCapacityWarning.get(), overwrite.isChecked(), getCopyPath(keepPath), false).execute();
                //Dismiss this dialog
                dialog.dismiss();
            }
        }

        public final void showSelectionDialog(DownloadQuota adapter, AppDialog host, View anchor){
            new AppDialog.Builder(MainActivity.this)
                    .setTitle(getString(2131953864))
                    //Options
                    .setItems(
                            getString(2131952156),
                            getString(2131952154),
                            getString(2131953188),
                            getString(2131953187),
                            getString(2131953819),
                            getString(2131953818)
                    )
                    .setItemSelectListener(adapter.getSelectedIndex(), (optionsDialog, itemView, position, text) -> false)
                    .setPositiveText(getString(2131951685))
                    .setNegativeText(getString(2131951665))
                    .setButtonCallback((optionsDialog, which) -> applyChoice(adapter, optionsDialog, which))
                    .show();
        }
    }
}
