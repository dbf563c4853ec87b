/*
 * Handles the positive button of the delete-confirmation dialog for one website limit. It queues
 * the database deletion as the task of the activity's LoadTask, and that same task then reloads
 * and redraws the list.
 */
package idm.internet.download.manager;

import app.core.MaterialDialog;
import core.AppUtils;
import app.core.DownloadConfig;
import app.core.DownloadManager;
import app.core.Sentiment;

public class DeleteConfirmListener implements MaterialDialog.AppDialogListener{

    public final MenuItemClickListener menuItemListener;

    public DeleteConfirmListener(MenuItemClickListener menuItemListener) {
        this.menuItemListener = menuItemListener;
    }

    @Override
    public void onClick(MaterialDialog dialog, Sentiment which) {
        try {
            // Reaches the activity and the row's config by following the menu listener back to the
            // row listener. The catch only covers starting the task, because LoadTask reports
            // errors thrown by the deletion itself.
            menuItemListener.openListener.adapter.activity.new LoadTask(()->deleteConfig(menuItemListener.openListener.config)).execute();
        } catch (Exception e) {
            AppUtils.showError(menuItemListener.openListener.adapter.activity.getApplicationContext(), e.getMessage());
        }
    }

    public static void deleteConfig(DownloadConfig config) {
        DownloadManager.getInstance().getDatabase().deleteWebsiteDownloadLimit(config.getDomain());
    }
}
