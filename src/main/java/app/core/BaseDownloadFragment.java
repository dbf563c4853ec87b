package app.core;

import androidx.fragment.app.Fragment;

import com.aspsine.multithreaddownload.DownloadInfo;

public abstract class BaseDownloadFragment extends Fragment {
    /**
     * Subclasses receive each DownloadInfo update here. PeersFragment ignores null.
     */
    public abstract void onDownloadInfoUpdated(DownloadInfo downloadInfo);
}
