/*
 * Base fragment for the torrent detail tabs. onCreateView inflates a list with an empty view,
 * attaches the shared adapter and fills it from the host's current DownloadInfo. Later calls to
 * updateInfo rebuild the rows through the subclass's buildRows and show either the list or the
 * empty text. The host is set in onAttach and cleared in onDetach, and getTorrentDetails falls
 * back to the activity when the field is null.
 */
package core;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.multithreaddownload.DownloadInfo;

import java.util.List;

import app.core.BaseDownloadFragment;
import idm.internet.download.manager.MyTextView;
import idm.internet.download.manager.R;
import idm.internet.download.manager.TorrentDetails;

/**
 * A tab of TorrentDetails that shows the torrent as a list of two-line rows; subclasses say which
 * rows. Attaching to any other host fails.
 */
public abstract class TorrentTabFragment extends BaseDownloadFragment {
    /**
     * Guards updateInfo, so two updates cannot interleave the building and setting of rows.
     */
    public final Object lock = new Object();
    /**
     * Created with the fragment, so the same adapter is set again when the view is recreated.
     */
    public final TextRowAdapter adapter = new TextRowAdapter();
    public RecyclerView recyclerView;
    public MyTextView emptyText;
    public TorrentDetails torrentDetails;

    /**
     * The rows for the info; never null.
     */
    public abstract List<CharSequence[]> buildRows(Context context, DownloadInfo info);

    /**
     * The text shown when there are no rows.
     */
    public abstract int getEmptyTextId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TorrentDetails) {
            torrentDetails = (TorrentDetails) context;
            return;
        }
        throw new RuntimeException(context.toString() + " must extend TorrentDetails");
    }

    @Override
    public void onDetach() {
        torrentDetails = null;
        super.onDetach();
    }

    public TorrentDetails getTorrentDetails() {
        // Returns the stored host when there is one, otherwise the activity if it is a
        // TorrentDetails, otherwise null.
        return torrentDetails == null ? getActivity() instanceof TorrentDetails ? (TorrentDetails) getActivity() : null : torrentDetails;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recyler_listview, container, false);
        recyclerView = view.findViewById(R.id.recyclerview);
        emptyText = view.findViewById(R.id.empty_view);
        emptyText.setText(getString(getEmptyTextId()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no item animator, the full-list refreshes from updateInfo are drawn without
        // animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        // The first fill happens here because updateInfo returns early while recyclerView is null,
        // so updates that arrive before the view exists are dropped.
        if (getTorrentDetails() != null) {
            updateInfo(getTorrentDetails().getDownloadInfo());
        }
        return view;
    }

    @Override
    public void updateInfo(DownloadInfo info) {
        synchronized (lock) {
            // Null info, no view yet, or a detached fragment ends the call and leaves the shown
            // rows as they are.
            if (info == null || recyclerView == null || getActivity() == null) {
                return;
            }
            List<CharSequence[]> rows;
            try {
                rows = buildRows(getActivity(), info);
            } catch (Throwable t) {
                t.printStackTrace();
                return;
            }
            adapter.setRows(rows);
            // The empty text and the list are always shown one at a time, never both.
            emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            recyclerView.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
