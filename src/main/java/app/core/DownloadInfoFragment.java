/*
 * Shows details of one torrent download in text views for a TorrentDetails host activity. onAttach
 * records the host and rejects any other kind. onCreateView binds the views and fills them at once
 * from the host's download info. updateInfo refreshes them under a shared lock, and onDetach
 * clears the host reference.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.multithreaddownload.DownloadInfo;

import idm.internet.download.manager.MyTextView;
import idm.internet.download.manager.R;
import idm.internet.download.manager.TorrentDetails;

public class DownloadInfoFragment extends BaseDownloadFragment {
    public MyTextView shareRatioView;
    public MyTextView pathView;
    public MyTextView piecesView;
    public MyTextView ratioView;
    public MyTextView pieceSizeView;
    public MyTextView peersView;
    public MyTextView remainingView;
    public MyTextView uploadedView;
    /**
     * Set in onAttach and cleared in onDetach; read only through getTorrentDetails.
     */
    public TorrentDetails torrentDetails;
    public MyTextView urlView;
    public MyTextView downloadedView;
    public MyTextView sizeView;
    public MyTextView nameView;
    /**
     * Guards updateInfo so concurrent refreshes do not interleave their writes to the views.
     */
    public final Object lock = new Object();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_info_fragment, container, false);
        sizeView = (MyTextView) view.findViewById(R.id.sizeView);
        nameView = (MyTextView) view.findViewById(R.id.nameView);
        urlView = (MyTextView) view.findViewById(R.id.urlView);
        downloadedView = (MyTextView) view.findViewById(R.id.downloadedView);
        pieceSizeView = (MyTextView) view.findViewById(R.id.pieceSizeView);
        peersView = (MyTextView) view.findViewById(R.id.peersView);
        piecesView = (MyTextView) view.findViewById(R.id.piecesView);
        ratioView = (MyTextView) view.findViewById(R.id.ratioView);
        uploadedView = (MyTextView) view.findViewById(R.id.uploadedView);
        remainingView = (MyTextView) view.findViewById(R.id.remainingView);
        shareRatioView = (MyTextView) view.findViewById(R.id.shareRatio);
        pathView = (MyTextView) view.findViewById(R.id.pathView);
        updateInfo(getTorrentDetails().getDownloadInfo());
        return view;
    }

    private TorrentDetails getTorrentDetails() {
        // Prefers the reference cached in onAttach, then the current activity if it is a
        // TorrentDetails, otherwise null.
        return torrentDetails == null ? getActivity() instanceof TorrentDetails ? (TorrentDetails) getActivity() : null : torrentDetails;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof TorrentDetails) {
            torrentDetails = (TorrentDetails) activity;
            return;
        }
        // Fails at attach time, so the host is a TorrentDetails for as long as it is attached.
        throw new RuntimeException(activity.toString() + " must extend TorrentDetails");
    }

    @Override
    public void onDetach() {
        torrentDetails = null;
        super.onDetach();
    }

    @Override
    public void updateInfo(DownloadInfo info) {
        synchronized (lock) {
            // A null info leaves every view showing its previous text; the views must already be
            // bound by onCreateView.
            if (info != null) {
                sizeView.setText(info.getStatusText(getActivity(), false, true));
                // Size progress is shown only while downloading; in any other state the text is
                // cleared.
                if (info.isDownloading()) {
                    nameView.setText(info.getSizeProgressText());
                } else {
                    nameView.setText("");
                }
                urlView.setText(info.getDisplayUrl());
                downloadedView.setText(AppUtils.formatSize(false, info.getDownloadedBytes()));
                pieceSizeView.setText(AppUtils.formatSize(info.getTorrent().getPieceLength()));
                // Connected peers, then leechers in parentheses: 3 and 10 give "3 (10)".
                // piecesView below pairs have-pieces with seeders the same way.
                peersView.setText(info.getTorrent().getConnectedPeers() + " (" + info.getTorrent().getLeechers() + ")");
                piecesView.setText(info.getTorrent().getHavePieces() + " (" + info.getTorrent().getSeeders() + ")");
                // Two decimals here and four for the share ratio below, so 1.23456 becomes "1.23"
                // and "1.2346"; the default locale decides the decimal separator.
                ratioView.setText(String.format("%.2f", Double.valueOf(info.getTorrent().getRatio())));
                uploadedView.setText(AppUtils.formatSize(info.getTorrent().getUploadedBytes()));
                remainingView.setText(AppUtils.formatSize(info.getTorrent().getLeftBytes()));
                shareRatioView.setText(String.format("%.4f", Double.valueOf(info.getShareRatio())));
                pathView.setText(info.getTorrent().getSavePath());
            }
        }
    }
}
