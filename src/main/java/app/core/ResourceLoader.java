package app.core;

import java.util.Set;

/**
 * Loads the media a page refers to (playlists, manifests) in the background; the callback hears of
 * each download task found and of the resources that could not be fetched.
 */
public abstract class ResourceLoader {

    public interface ResourceCallback {
        // A task found: the address it was found at, the page and referer it came with, the task,
        // the origin of its address, its position among the tasks of that address and their count,
        // and the first link of the task.
        void fetched(String url, String pageUrl, String referer, DownloadTask2 task, String origin, int index, int count, String firstLink);

        // Addresses that could not be fetched; fatal when the whole stream is unusable.
        void resourcesNotFetched(Set<String> urls, boolean fatal);
    }
}
