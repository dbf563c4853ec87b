/*
 * Binds rows of CharSequence arrays to the platform two-line list item. Index 0 is the title and
 * index 1, when present, is the second line. setRows replaces the whole set and redraws it.
 */
package core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-line rows (a title and a line below it) for the torrent detail tabs.
 */
public class TextRowAdapter extends RecyclerView.Adapter<TextRowAdapter.RowHolder> {
    /**
     * Public and mutable: rows changed directly do not show until notifyDataSetChanged is called.
     */
    public final List<CharSequence[]> rows = new ArrayList<>();

    public static class RowHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView valueView;

        public RowHolder(View itemView) {
            super(itemView);
            // text1 and text2 are the two views of simple_list_item_2, inflated in
            // onCreateViewHolder.
            titleView = itemView.findViewById(android.R.id.text1);
            valueView = itemView.findViewById(android.R.id.text2);
        }
    }

    /**
     * Replaces every row and redraws the list.
     */
    public void setRows(List<CharSequence[]> newRows) {
        rows.clear();
        // The rows are copied, so later changes to the caller's list do not reach the adapter.
        rows.addAll(newRows);
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final CharSequence[] row = rows.get(position);
        holder.titleView.setText(row[0]);
        holder.valueView.setText(row.length > 1 ? row[1] : "");
        // A one-element row gets a hidden second line. For example, {url} from TrackersFragment
        // shows only the url.
        holder.valueView.setVisibility(row.length > 1 && row[1] != null && row[1].length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
