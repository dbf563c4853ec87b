package app.core;

import androidx.fragment.app.Fragment;

import com.aspsine.multithreaddownload.DownloadInfo;

public abstract class BaseDownloadFragment extends Fragment {
    /**
     * Subclasses receive each DownloadInfo update here. A null info is ignored.
     */
    public abstract void updateInfo(DownloadInfo downloadInfo);
}
