/*
 * Shows a filterable, numbered list of items and reports taps to a listener instead of keeping any
 * selection. The caller's list is the displayed list, emptied and refilled by search from a copy
 * taken at construction, with matching left to each item's isMatch. Rows use the icon layout only
 * when supportsIcon is set, and each serial is the row's place in the current filtered list, so
 * numbering restarts at 1 after each search.
 */
package acr.browser.lightning.adapters;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.rengwuxian.materialedittext.ETextView;

import app.core.ListSelection;

import io.presage.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SearchableAdapter<T extends ListSelection> extends RecyclerView.Adapter<SearchableAdapter<T>.ViewHolder> {

    private ListSelection.ListSelectionListener listener;
    private final List<T> values, originalValues;
    private final TextView noRecord;
    private final boolean supportsIcon;
    /**
     * May be null, in which case it is passed as is to the icon view for items with neither a
     * bitmap nor a drawable.
     */
    private final Bitmap defaultIcon;

    public SearchableAdapter(TextView noRecord, boolean supportsIcon, @Nullable Bitmap defaultIcon, List<T> list) {
        this.noRecord = noRecord;
        this.supportsIcon = supportsIcon;
        values = list;
        this.defaultIcon = defaultIcon;
        originalValues = new ArrayList<>(list);
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    /**
     * The query is compiled as a case-insensitive regular expression; a query that is not a valid
     * expression is matched as literal text. An empty or null query restores every item.
     */
    public void search(String query) {
        // The pattern stays null only for an empty query, and then the isMatch loop is never
        // reached. A query such as [a fails to compile and is quoted to match that literal text.
        Pattern pattern = null;
        if (!TextUtils.isEmpty(query)) {
            try {
                pattern = Pattern.compile(query, Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException e) {
                pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
            }
        }
        int oldSize = values.size();
        int newSize = 0;
        values.clear();
        // The whole shown range is reported removed, then the new contents inserted at 0; with 4
        // rows shown and 1 match, 4 rows are removed and 1 inserted.
        if (oldSize > 0) notifyItemRangeRemoved(0, oldSize);
        if (TextUtils.isEmpty(query)) values.addAll(originalValues);
        else {
            List<T> data = new ArrayList<>(originalValues.size());
            for (T item : originalValues) {
                if (item.isMatch(pattern)) data.add(item);
            }
            values.addAll(data);
            data.clear();
        }
        newSize = values.size();
        if (newSize > 0) notifyItemRangeInserted(0, newSize);
        // The no-record view shows only when no item is displayed.
        noRecord.setVisibility(newSize == 0 ? View.VISIBLE : View.GONE);
    }

    public void setListener(@NonNull ListSelection.ListSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        T info = values.get(position);
        // Serial is position plus 1, so the first visible row reads 1. and numbers follow the
        // filtered order, not the full list.
        holder.serial.setText(TextUtils.concat(String.valueOf(position + 1), "."));
        holder.name.setText(info.getName());
        holder.subName.setTextWithVisibility(info.getSubName());
        // Icon holders exist only when supportsIcon is true; the image falls back from bitmap to
        // drawable to the default bitmap.
        if (holder instanceof ViewHolderIcon) {
            ImageView imageView = ((ViewHolderIcon) holder).icon;
            if (info.getIconBitmap() != null) {
                imageView.setImageBitmap(info.getIconBitmap());
            } else if (info.getIconDrawable() != null) {
                imageView.setImageDrawable(info.getIconDrawable());
            } else {
                imageView.setImageBitmap(defaultIcon);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (supportsIcon) {
            return new ViewHolderIcon(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_text_with_icon, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_text, parent, false));
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ETextView serial, name, subName;

        public ViewHolder(View v) {
            super(v);
            serial = v.findViewById(R.id.serial);
            name = v.findViewById(com.ironsource.adapters.aps.R.id.name);
            subName = v.findViewById(R.id.subName);
            v.setOnClickListener(v1 -> {
                // Clicks before setListener is called are ignored, as are clicks on a row whose
                // position is NO_POSITION.
                if (listener == null) return;
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // The second index comes from indexOf, which compares with equals and returns the
                // first equal element, so among equal duplicates the earliest index is reported.
                T item = values.get(position);
                // passes the filtered position and the position in the unfiltered list
                listener.onItemSelected(position, originalValues.indexOf(item), item);
            });
        }
    }

    public class ViewHolderIcon extends SearchableAdapter<T>.ViewHolder {
        public ImageView icon;

        public ViewHolderIcon(View v) {
            super(v);
            icon = v.findViewById(R.id.icon);
        }
    }
}
