/*
 * Mirrors task URLs in a local map keyed by task index and forwards task changes to the
 * DownloadManager2 instance for the given context. add, clear and remove change the local map on
 * the caller's thread and queue the manager call on a single-thread executor, so queued calls
 * reach the manager in submission order. update only queues its call and leaves the local map
 * alone; removeNow calls the manager directly. Each mutating instance method catches and prints
 * any Throwable.
 */
package app.core;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 按任务索引记录URL，并在单线程后台中把任务变更交给DownloadManager2
 */
public class ImageCacheManager {

    public final Map<Integer, String> urls = new ConcurrentHashMap<>();
    public final ExecutorService executor = Executors.newSingleThreadExecutor();


    public static void cancelTask(Context context, int taskIndex) {
        DownloadManager2 manager = DownloadManager2.getInstance(context);
        manager.remove(taskIndex);
    }

    public static void updateTasks(Context context, Map<Integer, String> taskIndexToUrl) {
        DownloadManager2 manager = DownloadManager2.getInstance(context);
        manager.updateAll(taskIndexToUrl);
    }

    public static void addTask(Context context, int taskIndex, String url, String minheight, boolean bgtask, int speed) {
        DownloadManager2 manager = DownloadManager2.getInstance(context);
        manager.addTask(taskIndex, url, minheight, bgtask, speed);
    }



    public static void clearTasks(Context context) {
        DownloadManager2 manager = DownloadManager2.getInstance(context);
        manager.clearAll();
    }

    /**
     * 更新所有任务（taskIndex到URL的映射）
     *
     * @param taskIndexToUrls taskIndex到URL的映射
     */
    public void update(Context context, Map<Integer, String> taskIndexToUrls) {
        try {
            executor.execute(() -> updateTasks(context, taskIndexToUrls));
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加任务（带索引），data: URL 会被忽略
     *
     * @param taskIndex 任务索引
     * @param url       URL
     */
    public void add(Context context, int taskIndex, String url, String minHeight, boolean parallel, int delay) {
        try {
            // Drops data: URLs in any letter case before storing; the length check keeps
            // substring(0, 5) in range. A null url falls through to put, which ConcurrentHashMap
            // rejects with an exception the catch prints.
            if (url != null && url.length() > 4 && url.substring(0, 5).equalsIgnoreCase("data:")) {
                return;
            }
            urls.put(taskIndex, url);
            // minHeight, parallel and delay reach the manager as addTask's minheight, bgtask and
            // speed.
            executor.execute(() -> addTask(context, taskIndex, url, minHeight, parallel, delay));
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空所有任务
     */
    public void clear(Context context) {
        try {
            urls.clear();
            executor.execute(() -> clearTasks(context));
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public List getAll(Context context) {
        return DownloadManager2.getInstance(context).getAll();
    }

    public String getUrl(int position) {
        // Returns null for an index never added, since removed, or skipped as a data: URL.
        return urls.get(position);
    }

    public void remove(Context context, int position) {
        try {
            urls.remove(position);
            executor.execute(() -> cancelTask(context, position));
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void removeNow(Context context, int position) {
        try {
            urls.remove(position);
            // Runs on the caller's thread, so it can reach the manager before manager calls still
            // queued on the executor.
            DownloadManager2.getInstance(context).remove(position);
        }catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
