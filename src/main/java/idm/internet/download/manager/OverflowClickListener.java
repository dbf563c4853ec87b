/*
 * Click handler for a row's overflow button: it shows the host_info popup menu anchored on the
 * button and routes the choice to a MenuItemListener. That listener reaches the adapter, the
 * holder and the screen through this object's fields.
 */
package idm.internet.download.manager;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.adapters.aps.R;

public class OverflowClickListener implements View.OnClickListener {

    /**
     * Public so MenuItemListener and DeleteClickListener can reach them.
     */
    public final HostsSourceManagement.HostsAdapter adapter;
    public final HostsSourceManagement.HostsAdapter.HostViewHolder holder;
    public final HostsSourceManagement management;

    public OverflowClickListener(HostsSourceManagement.HostsAdapter adapter,
                                 HostsSourceManagement.HostsAdapter.HostViewHolder holder,
                                 HostsSourceManagement management) {
        this.adapter = adapter;
        this.holder = holder;
        this.management = management;

    }

    @Override
    public void onClick(View v) {
        // Rows without a valid adapter position get no menu.
        if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {

            PopupMenu popup = new PopupMenu(management, v);
            // Inflating the Popup using xml file
            management.getMenuInflater().inflate(R.menu.host_info, popup.getMenu());

            // registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(new MenuItemListener(this));

            popup.show();
        }
    }
}
