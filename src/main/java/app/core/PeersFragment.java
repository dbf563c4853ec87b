/*
 * Fragment inside a TorrentDetails activity that lists torrent peers in a RecyclerView, showing
 * each peer's IP, client and speed text. onCreateView builds the adapter once from the activity's
 * current DownloadInfo. updateInfo then refills that adapter under a lock each time a new
 * DownloadInfo arrives. When the peer-info setting is off, a message replaces the list. Tapping
 * that message opens the settings screen with request code 122, and onActivityResult reloads the
 * preference, applies it and refreshes the list.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.Peer;

import idm.internet.download.manager.AppSettingInfo;
import idm.internet.download.manager.DownloadUtils;
import idm.internet.download.manager.IDMSettingsActivity;
import idm.internet.download.manager.MyTextView;
import idm.internet.download.manager.R;
import idm.internet.download.manager.TorrentDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PeersFragment extends BaseDownloadFragment {
    /**
     * Created in onCreateView only while null, so it survives view recreation; updateInfo does
     * nothing until it exists.
     */
    public PeerAdapter adapter;
    /**
     * Serialises updateInfo so that one clear-and-refill cannot interleave with another.
     */
    public final Object lock = new Object();
    public MyTextView emptyText;
    public RecyclerView recyclerView;
    public TorrentDetails torrentDetails;

    /**
     * Works on the list passed to its constructor. clear and addPeers change that list directly,
     * so the caller must call notifyDataSetChanged afterwards, as updateInfo does.
     */
    public static class PeerAdapter extends RecyclerView.Adapter {
        public List<Peer> items;

        public static class PeerViewHolder extends RecyclerView.ViewHolder {
            public MyTextView clientView;
            public MyTextView countryView;
            public MyTextView ipView;

            public PeerViewHolder(View itemView) {
                super(itemView);
                this.ipView = (MyTextView) itemView.findViewById( R.id.ipView);
                this.countryView = (MyTextView) itemView.findViewById( R.id.countryView);
                this.clientView = (MyTextView) itemView.findViewById( R.id.clientView);
                // The client name is drawn in the app's accent colour.
                this.clientView.setTextColor(AppUtils.getAccentColor(this.clientView.getContext()));
            }
        }

        public PeerAdapter(List<Peer> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public PeerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PeerViewHolder( LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_peer_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPeer((PeerViewHolder) holder, position);
        }

        public void clear() {
            this.items.clear();
        }

        public void addPeers(Peer[] peers) {
            if (peers != null) {
                Collections.addAll(this.items, peers);
            }
        }

        public void bindPeer(PeerViewHolder holder, int position) {
            Peer peer = (Peer) this.items.get(position);
            holder.ipView.setText(peer.getIp());
            // 8 is View.GONE and 0 is View.VISIBLE, so the client line is hidden when the peer has
            // no client name.
            PeersFragment.showView(holder.clientView, AppUtils.isNullOrEmpty(peer.getClient()) ? 8 : 0);
            holder.clientView.setText(peer.getClient());
            // Although the view is named countryView, it shows the peer's speed text.
            holder.countryView.setText(peer.getSpeedText());
        }
    }

    /**
     * Calls setVisibility only when the value actually changes.
     */
    public static void setVisibilityIfChanged(View view, int newVisibility) {
        if (view.getVisibility() != newVisibility) {
            view.setVisibility(newVisibility);
        }
    }

    public static void showView(View view, int visibility) {
        setVisibilityIfChanged(view, visibility);
    }

    private TorrentDetails getTorrentDetails() {
        // Prefers the reference stored in onAttach. Once that is cleared, it falls back to the
        // host activity if that activity is a TorrentDetails, and otherwise returns null.
        return this.torrentDetails == null ? getActivity() instanceof TorrentDetails ? (TorrentDetails) getActivity() : null : this.torrentDetails;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TorrentDetails) {
            this.torrentDetails = (TorrentDetails) context;
            return;
        }
        // Any host other than TorrentDetails fails the attach with a RuntimeException.
        throw new RuntimeException(context.toString() + " must extend TorrentDetails");
    }

    @Override
    public void onDetach() {
        // Cleared on detach; after this, getTorrentDetails falls back to getActivity.
        this.torrentDetails = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recyler_listview, container, false);
        this.recyclerView = (RecyclerView) view.findViewById( R.id.recyclerview);
        this.emptyText = (MyTextView) view.findViewById( R.id.empty_view);
        this.emptyText.setText(getString(R.string.fetching_peers));
        this.emptyText.setTextColor(AppUtils.getTextColor(getActivity()));
        // Starts with an empty list when the setting is off or there is no download info or peers
        // array; otherwise it uses the torrent's peer list.
        if (this.adapter == null) {
            if (!AppUtils.getSettings(getActivity()).isPeerInfoShown() || getTorrentDetails().getDownloadInfo() == null || getTorrentDetails().getDownloadInfo().getTorrent().getPeersArray() == null) {
                this.adapter = new PeerAdapter( new ArrayList());
            } else {
                this.adapter = new PeerAdapter( getTorrentDetails().getDownloadInfo().getTorrent().getPeerList());
            }
        }
        // With the setting off, the message names the enable option in bold through Html.fromHtml;
        // otherwise the empty text shows only while the adapter has no items.
        if (!AppUtils.getSettings(getActivity()).isPeerInfoShown()) {
            this.emptyText.setText(Html.fromHtml(getString(R.string.peerinfo_not_enabled, new Object[]{"\"<b>" + getString(R.string.enable_PeerInfo) + "</b>\""})));
            this.emptyText.setVisibility(0);
        } else if (this.adapter.getItemCount() == 0) {
            this.emptyText.setVisibility(0);
        } else {
            this.emptyText.setVisibility(8);
        }
        // Opens IDMSettingsActivity directly on its settings fragment, with an AppSettingInfo in
        // mode 6; the result comes back to onActivityResult under code 122.
        this.emptyText.setOnClickListener(v -> {
            Bundle fragmentArgs = new Bundle();
            AppSettingInfo settingInfo = new AppSettingInfo();
            settingInfo.setSettingMode(6);
            fragmentArgs.putParcelable("ext_app_setting", settingInfo);
            startActivityForResult(new Intent(getActivity(), IDMSettingsActivity.class)
                    .putExtra(":android:show_fragment", IDMSettingsActivity.SETTINGS_FRAGMENT).putExtra(":android:show_fragment_args", fragmentArgs), 122);
        });
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no item animator, the full refreshes from updateInfo redraw without item
        // animations.
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.setAdapter(this.adapter);
        return view;
    }

    @Override
    public void updateInfo(DownloadInfo info) {
        synchronized (this.lock) {
            // Updates that arrive before onCreateView has built the adapter, and null infos, are
            // ignored.
            if (this.adapter == null || info == null) {
                return;
            }
            if (AppUtils.getSettings(getActivity()).isPeerInfoShown()) {
                this.emptyText.setText(getString(R.string.fetching_peers));
                // The list is rebuilt from scratch on every update instead of being merged.
                this.adapter.clear();
                if (info.getTorrent().getPeersArray() != null) {
                    this.adapter.addPeers(info.getTorrent().getPeersArray());
                }
                // Shows exactly one of the empty text and the list, depending on whether any peers
                // were added.
                if (this.adapter.getItemCount() == 0) {
                    this.emptyText.setVisibility(0);
                    setVisibilityIfChanged(this.recyclerView, 8);
                } else {
                    setVisibilityIfChanged(this.emptyText, 8);
                    setVisibilityIfChanged(this.recyclerView, 0);
                }
                this.adapter.notifyDataSetChanged();
            } else {
                setVisibilityIfChanged(this.emptyText, 0);
                this.emptyText.setText(Html.fromHtml(getString(R.string.peerinfo_not_enabled, new Object[]{"\"<b>" + getString(R.string.enable_PeerInfo) + "</b>\""})));
                setVisibilityIfChanged(this.recyclerView, 8);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 122 matches the request started by the empty text's click listener.
        if (requestCode == 122) {
            TorrentDetails details = getTorrentDetails();
            // Copies the stored preference "idm_pref_display_peerinfo", default false, into the
            // in-memory settings before it is checked.
            AppUtils.getSettings(getActivity()).setShowPeerInfo(AppUtils.getPreferences(getActivity()).getBoolean("idm_pref_display_peerinfo", false));
            if (AppUtils.getSettings(getActivity()).isPeerInfoShown()) {
                // Once peer info is enabled, the empty text no longer opens settings; the settings
                // are applied before the list is refreshed with the current info.
                this.emptyText.setOnClickListener(null);
                DownloadUtils.applySettings(getActivity());
                if (details != null) {
                    updateInfo(details.getDownloadInfo());
                }
            }
            if (details != null) {
                // The activity is asked to refresh its settings when it finishes, whether or not
                // peer info was enabled.
                details.setRefreshSettingsOnFinish(true);
            }
        }
    }
}
