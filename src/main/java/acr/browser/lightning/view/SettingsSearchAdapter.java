/*
 * A RecyclerView adapter that lists settings entries and filters them by a case-insensitive
 * substring search. The list passed in is used and changed in place as the displayed list. A
 * snapshot copied at construction is the fixed source that every search filters. Clicks report the
 * position and entry from the displayed list. An outside empty-state view is shown whenever a
 * search leaves no rows.
 */
package acr.browser.lightning.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rengwuxian.materialedittext.EImageView;

import idm.internet.download.manager.AppSettingInfo;

import io.presage.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsSearchAdapter extends RecyclerView.Adapter<SettingsSearchAdapter.ViewHolder>
{
    /**
     * Displayed entries. This is the caller's own list, which search() clears and refills.
     */
    private final List<AppSettingInfo> values;
    /**
     * Copy of the initial entries, so later changes to the caller's list never reach it and every
     * search filters the same set.
     */
    private final List<AppSettingInfo> originalValues;
    private final OnItemClickListener listener;
    private final boolean darkTheme;
    private final TextView noRecord;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public EImageView icon;
        public TextView title;
        public TextView group;
        public TextView desc;

        public ViewHolder(View itemView) {
            super(itemView);

            this.icon = itemView.findViewById(R.id.icon);
            this.group = itemView.findViewById(R.id.group);
            this.title = itemView.findViewById(R.id.title);
            this.desc = itemView.findViewById(R.id.desc);

            // Clicks are wired only when a listener was given. The NO_POSITION check drops clicks
            // on rows being removed or not yet laid out.
            if(SettingsSearchAdapter.this.listener!=null) {
                itemView.setOnClickListener((v)->{
                    int pos = getAdapterPosition();
                    if(pos==RecyclerView.NO_POSITION) return;
                    SettingsSearchAdapter.this.listener.onItemClick(pos, SettingsSearchAdapter.this.values.get(pos));
                });
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, AppSettingInfo ai);
    }

    public SettingsSearchAdapter(TextView noRecord, List<AppSettingInfo> values, boolean darkTheme, OnItemClickListener listener)
    {
        this.noRecord = noRecord;
        this.values = values;
        this.originalValues = new ArrayList<>(this.values);

        this.darkTheme = darkTheme;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131559060, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        AppSettingInfo ai = this.values.get(position);

        // The icon depends on the theme and on whether the entry opens in a settings activity.
        if(!ai.useSettingsActivity()) {
            holder.icon.setImageResource(this.darkTheme?2131231333:2131231334);
        }
        else {
            holder.icon.setImageResource(this.darkTheme?2131231715:2131231714);
        }

        setTextWithVisibility(holder.group, ai.getCategory());
        setTextWithVisibility(holder.title, ai.getTitle());
        setTextWithVisibility(holder.desc, ai.getSummary());
    }

    /**
     * Null or empty text hides the view so blank fields take no space. Visibility is set only when
     * it differs.
     */
    public void setTextWithVisibility(TextView tv, CharSequence txt)
    {
        tv.setText(txt);

        int visibility = TextUtils.isEmpty(txt) ? View.GONE : View.VISIBLE;
        if(tv.getVisibility()!=visibility) {
            tv.setVisibility(visibility);
        }
    }

    @Override
    public int getItemCount() {
        return this.values.size();
    }

    /**
     * Removes every row and reinserts the matches instead of computing a diff. With 10 rows shown
     * and 2 matches, 10 removals are notified, then 2 insertions at positions 0 and 1.
     */
    public void search(String key)
    {
        int previousSize = this.values.size();
        this.values.clear();
        if(previousSize>0) notifyItemRangeRemoved(0, previousSize);

        // A null or empty key restores the whole snapshot.
        if(TextUtils.isEmpty(key)) {
            this.values.addAll(this.originalValues);
        }
        else
        {
            // The key and the fields are lowercased with the default locale. An entry matches if
            // any of its eight text fields contains the key, and null fields are skipped, so
            // "wifi" matches the title "Use WiFi only".
            key = key.toLowerCase();
            List<AppSettingInfo> copy = new ArrayList<>(this.originalValues.size());

            for(AppSettingInfo ai : this.originalValues) {
                if((ai.getTitle()!=null && ai.getTitle().toLowerCase().contains(key)) ||
                        (ai.getSummary()!=null && ai.getSummary().toLowerCase().contains(key)) ||
                        (ai.getAltCaption()!=null && ai.getAltCaption().toLowerCase().contains(key)) ||
                        (ai.getEntries()!=null && ai.getEntries().toLowerCase().contains(key)) ||
                        (ai.getCategory()!=null && ai.getCategory().toLowerCase().contains(key)) ||
                        (ai.getTag()!=null && ai.getTag().toLowerCase().contains(key)) ||
                        (ai.getAltSummary()!=null && ai.getAltSummary().toLowerCase().contains(key)) ||
                        (ai.getAltEntries()!=null && ai.getAltEntries().toLowerCase().contains(key)))
                    copy.add(ai);
            }

            this.values.addAll(copy);
            copy.clear();
        }

        // Empty ranges are not notified.
        if(this.values.size()>0) notifyItemRangeInserted(0, this.values.size());

        // The empty-state view is visible exactly when no entry matched.
        this.noRecord.setVisibility(this.values.size()==0?View.VISIBLE:View.GONE);
    }
}
