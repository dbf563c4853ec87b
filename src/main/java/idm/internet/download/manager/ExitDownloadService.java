/*
 * Acts as a short-lived activity that broadcasts the tile exit action, moves its task to the
 * background and finishes. Errors are shown or logged but never stop it from closing.
 */
package idm.internet.download.manager;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.core.AppUtils;

public class ExitDownloadService extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
            sendBroadcast(new Intent("idm.internet.download.manager:action_exit_service_tile"));
        }catch (Throwable e)
        {
            AppUtils.showError(getApplicationContext(), e.getMessage());
        }finally
        {
            try {
                // moveTaskToBack(true) backgrounds the whole task without closing it. A failure
                // here is only logged, so finish still runs.
                moveTaskToBack(true);
            }catch (Throwable e)
            {
                e.printStackTrace();
            }
            finish();
        }
    }
}
