/*
 * Shows a searchable list of apps with a radio button, letting at most one app be chosen by
 * tapping its row. The chosen app is held as a package name and a class name, seeded from a stored
 * preference string in the constructor and read back through the two getters. The caller's list is
 * the displayed list, filtered in place by search from a copy taken at construction.
 */
package acr.browser.lightning.adapters;

import acr.browser.lightning.utils.App;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.multithreaddownload.StringPair;

import io.presage.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    private final List<App> values, originalValues;
    private final TextView noRecord;
    private String selectedPackageName, selectedClassName;

    public AppListAdapter(TextView noRecord, List<App> list, String prefSelectedPackageName) {
        this.noRecord = noRecord;
        values = list;
        originalValues = new ArrayList<>(list);
        // The stored value is either a bare package name or package and class joined by the `~>
        // separator; for example pkg`~>pkg.Main gives package pkg and class pkg.Main, while a
        // value without the separator leaves the class name null.
        if (!TextUtils.isEmpty(prefSelectedPackageName) && prefSelectedPackageName.contains("`~>")) {
            String[] split = prefSelectedPackageName.split(Pattern.quote("`~>"));
            selectedPackageName = split[0];
            selectedClassName = split[1];
        } else selectedPackageName = prefSelectedPackageName;
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    /**
     * The class part is null when the preference held only a package name and no row has been
     * tapped since.
     */
    public StringPair getSelectedPackageAndClassName() {
        return new StringPair(selectedPackageName, selectedClassName);
    }

    public String getSelectedPackageName() {
        return selectedPackageName;
    }

    public void search(String query) {
        int oldSize = values.size();
        int newSize = 0;
        values.clear();
        // All shown rows are reported removed before the new result is inserted from position 0,
        // so the old size is taken before clearing.
        if (oldSize > 0) notifyItemRangeRemoved(0, oldSize);
        if (TextUtils.isEmpty(query)) values.addAll(originalValues);
        else {
            // Plain case-insensitive substring test on app name or package name, unlike a regular
            // expression; the query EX matches a package named com.example.
            query = query.toLowerCase();
            List<App> data = new ArrayList<>(originalValues.size());
            for (App info : originalValues) {
                if ((info.getAppName() != null && info.getAppName().toLowerCase().contains(query)) ||
                        (info.getPackageName() != null && info.getPackageName().toLowerCase().contains(query))) {
                    data.add(info);
                }
            }
            values.addAll(data);
            data.clear();
        }
        newSize = values.size();
        if (newSize > 0) notifyItemRangeInserted(0, newSize);
        noRecord.setVisibility(newSize == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        App app = values.get(position);
        holder.icon.setImageDrawable(app.getIcon());
        holder.name.setText(app.getAppName());
        holder.packageName.setText(app.getPackageName());
        // Only the package name decides which radio button shows checked; the class name plays no
        // part.
        holder.selection.setChecked(app.getPackageName().equals(selectedPackageName));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_app_item, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name, packageName;
        public RadioButton selection;

        public ViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.icon);
            name = v.findViewById(com.ironsource.adapters.aps.R.id.name);
            packageName = v.findViewById(R.id.packageName);
            selection = v.findViewById(R.id.selection);
            v.setOnClickListener(v1 -> {
                int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                App item = values.get(pos);
                // Tapping the app already chosen does nothing. Otherwise the old row is searched
                // for among the visible rows only, so if a filter hides it no refresh is sent, and
                // it is rebound unchecked when a later search shows it again.
                int oldPos = -1;
                if (!item.getPackageName().equals(selectedPackageName)) {
                    if (!TextUtils.isEmpty(selectedPackageName)) {
                        for (int i = 0; i < values.size(); i++) {
                            if (values.get(i).getPackageName().equals(selectedPackageName)) {
                                oldPos = i;
                                break;
                            }
                        }
                    }
                    // Both names are stored before the notify calls, since rebinding reads
                    // selectedPackageName to set each radio button.
                    selectedPackageName = item.getPackageName();
                    selectedClassName = item.getClassName();
                    if (oldPos != -1) notifyItemChanged(oldPos);
                    notifyItemChanged(pos);
                }
            });
        }
    }
}
