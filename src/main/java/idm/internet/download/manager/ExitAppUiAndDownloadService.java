/*
 * Acts as a short-lived activity that broadcasts an exit to the service tile, then a
 * service-stopped action with close_app set to true, and finishes immediately even if a broadcast
 * fails.
 */
package idm.internet.download.manager;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppUtils;

public class ExitAppUiAndDownloadService extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
            sendBroadcast(new Intent("idm.internet.download.manager:action_exit_service_tile"));

            sendBroadcast(new Intent("idm.internet.download.manager:action_service_stopped").putExtra("close_app", true));
        }catch (Throwable e)
        {
            AppUtils.showError(getApplicationContext(), e.getMessage());
        }finally {
            // finish runs in finally, so the activity never stays on screen, even after an error
            // is shown.
            finish();
        }
    }
}
