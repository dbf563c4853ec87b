/*
 * Shows a filterable list of selectable items in a RecyclerView, each row with a checkbox, a name,
 * an optional sub-name and, when a default icon is given, an icon. The list passed to the
 * constructor is the displayed list, which search empties and refills in place from a copy taken
 * at construction. Tapping a row flips that item's selection flag, and the selection queries scan
 * the full copy, so they include items hidden by the current filter.
 */
package acr.browser.lightning.adapters;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.CheckBox;

import com.rengwuxian.materialedittext.ETextView;

import app.core.ListSelection;

import io.presage.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ActionableAdapter<T extends ListSelection> extends RecyclerView.Adapter<ActionableAdapter<T>.ViewHolder> {

    /**
     * values is the caller's own list object, so search changes its contents for the caller too;
     * originalValues is copied once in the constructor and only read afterwards.
     */
    private final List<T> values, originalValues;
    private final TextView noRecord;
    /**
     * A non-null default icon also switches every row to the icon layout in onCreateViewHolder.
     */
    private final Drawable defaultIcon;

    public ActionableAdapter(TextView noRecord, List<T> list, Drawable defaultIcon) {
        this.noRecord = noRecord;
        values = list;
        originalValues = new ArrayList<>(list);
        this.defaultIcon = defaultIcon;
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    /**
     * Counts over the full copy, so 3 selected items of which a search hides 2 still give 3.
     */
    public int getSelectedCount() {
        int count = 0;
        for (T item : originalValues) {
            if (item.isSelected()) count++;
        }
        return count;
    }

    public List<T> getSelectedItems() {
        List<T> selected = new ArrayList<>(originalValues.size());
        for (T item : originalValues) {
            if (item.isSelected()) selected.add(item);
        }
        return selected;
    }

    /**
     * The query is compiled as a case-insensitive regular expression, so characters such as '.' or
     * '(' are not matched literally, unless the query is not a valid expression, in which case it is
     * matched as plain text. An empty or null query restores the full list.
     */
    public void search(String query) {
        // Every shown row is reported removed and the result reported inserted from position 0;
        // with 5 rows shown and 2 matches this removes 0 to 4 and inserts 0 to 1.
        int oldSize = values.size();
        int newSize = 0;
        values.clear();
        if (oldSize > 0) notifyItemRangeRemoved(0, oldSize);
        if (TextUtils.isEmpty(query)) values.addAll(originalValues);
        else {
            Pattern pattern;
            try {
                pattern = Pattern.compile(query, Pattern.CASE_INSENSITIVE);
            } catch (PatternSyntaxException e) {
                // For example the query ( fails to compile and is quoted to match a literal
                // parenthesis, while a.c compiles and its dot matches any character.
                pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
            }
            List<T> data = new ArrayList<>(originalValues.size());
            for (T item : originalValues) {
                if (item.isMatch(pattern)) data.add(item);
            }
            values.addAll(data);
            data.clear();
        }
        newSize = values.size();
        if (newSize > 0) notifyItemRangeInserted(0, newSize);
        // The no-record view shows only when nothing is displayed, which includes an empty full
        // list.
        noRecord.setVisibility(newSize == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Changes only the items currently shown, so items hidden by a filter keep their flag and
     * still count in getSelectedCount.
     */
    public void selectAll(boolean flag) {
        for (T item : values) {
            item.setSelected(flag);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        T info = values.get(position);
        holder.select.setCheckedProgrammatically(info.isSelected());
        holder.name.setText(info.getName());
        holder.subName.setTextWithVisibility(info.getSubName());
        if (holder instanceof ViewHolderIcon) {
            ImageView imageView = ((ViewHolderIcon) holder).icon;
            // Icon order is bitmap, then drawable, then the default icon.
            if (info.getIconBitmap() != null) {
                imageView.setImageBitmap(info.getIconBitmap());
            } else if (info.getIconDrawable() != null) {
                imageView.setImageDrawable(info.getIconDrawable());
            } else {
                imageView.setImageDrawable(defaultIcon);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (defaultIcon != null) {
            return new ViewHolderIcon(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_actionable_item_with_icon, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_actionable_item, parent, false));
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CheckBox select;
        public ETextView name, subName;

        public ViewHolder(View v) {
            super(v);
            select = v.findViewById(R.id.select);
            name = v.findViewById(com.ironsource.adapters.aps.R.id.name);
            subName = v.findViewById(R.id.subName);
            v.setOnClickListener(v1 -> {
                // Clicks on a row whose position is NO_POSITION, such as one being removed, are
                // ignored rather than indexing values.
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                T item = values.get(pos);
                // toggle selection
                item.setSelected(!item.isSelected());
                notifyItemChanged(pos);
            });
        }

    }

    public class ViewHolderIcon extends ActionableAdapter<T>.ViewHolder {
        public ImageView icon;

        public ViewHolderIcon(View v) {
            super(v);
            icon = v.findViewById(R.id.icon);
        }

    }

}
