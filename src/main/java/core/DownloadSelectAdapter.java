package core;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.core.DownloadItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The links found in a multi-post page, one row each with its icon, label and a check box; all
 * start checked. A DownloadItem holds the icon in its id, the link in its name and the label in
 * its url, as MultiPostSocialMediaDownloadDialog builds them.
 */
public class DownloadSelectAdapter extends RecyclerView.Adapter<DownloadSelectAdapter.ViewHolder> {
    public final Activity activity;
    public final boolean useProxy;
    public final List<DownloadItem> items;

    public DownloadSelectAdapter(Activity activity, boolean useProxy, List<DownloadItem> items) {
        this.activity = activity;
        this.useProxy = useProxy;
        this.items = items;
    }

    /**
     * The links of the checked rows, in list order.
     */
    public List<String> getSelected() {
        List<String> selected = new ArrayList<>();
        for (DownloadItem item : items) {
            if (item.isEnabled()) selected.add(item.getName());
        }
        return selected;
    }

    public void selectAll(boolean selected) {
        for (DownloadItem item : items) {
            item.setEnabled(selected);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131559043, parent, false));
        // A tap on the row toggles its check box; the box itself only shows the state.
        if (holder.checkBox != null) holder.checkBox.setClickable(false);
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            DownloadItem item = items.get(position);
            item.setEnabled(!item.isEnabled());
            notifyItemChanged(position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DownloadItem item = items.get(position);
        if (holder.icon != null) holder.icon.setImageResource(item.getId());
        if (holder.name != null) holder.name.setText(item.getUrl());
        if (holder.link != null) holder.link.setText(item.getName());
        if (holder.checkBox != null) holder.checkBox.setChecked(item.isEnabled());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name, link;
        public final CompoundButton checkBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(io.presage.R.id.icon);
            name = itemView.findViewById(io.presage.R.id.name);
            checkBox = itemView.findViewById(2131363794);
            link = itemView.findViewById(2131363836);
        }
    }
}
