/*
 * Positive-button handler for the add or edit host dialog: it trims and splits the input, then
 * hands the work to SaveTask, or shows a required-field notice when the input is blank.
 */
package idm.internet.download.manager;

import com.ironsource.adapters.aps.R;

import app.core.MaterialDialog;
import app.core.MaterialDialog.AppDialogListener;
import core.AppUtils;
import app.core.SelectionItem;
import app.core.Sentiment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SaveClickListener implements AppDialogListener {

    public final HostsSourceManagement management;
    public final boolean multiple;
    public final SelectionItem item;
    public final int position;

    public SaveClickListener(HostsSourceManagement management, boolean multiple, SelectionItem item, int position) {
        this.management = management;
        this.multiple = multiple;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(MaterialDialog dialog, Sentiment which) {
        String text = dialog.getInputEditText().getText().toString().trim();

        if (text.length() > 0) {
            // In multiple mode each line, split on LF or CRLF, is one host; "a\nb\r\na" gives a,
            // b, a, and the set below keeps only a and b.
            String arr[] = multiple ? text.split("\r?\n") : new String[]{text};
            Set<String> hosts = new HashSet<>(Arrays.asList(arr));
            // nothing to save when the host is unchanged
            if (item != null && AppUtils.isSameHost(text, item.getUrl())) {
                dialog.dismiss();
                return;
            }
            // The dialog is passed along so SaveTask can close it only after a successful save.
            new SaveTask(this, management, hosts, text, dialog).execute();
        } else {
            // Blank input leaves the edit dialog open, since autoDismiss is off, and shows a
            // separate notice on top.
            new MaterialDialog.Builder(management).title(
                    management.getString(R.string.required) + "!")
                    .content(management.getString(R.string.host_dim)).positiveText(
                    management.getString(R.string.ok)).show();
        }
    }
}
