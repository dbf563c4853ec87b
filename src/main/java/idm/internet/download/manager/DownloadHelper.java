package idm.internet.download.manager;

import android.app.Activity;
import android.content.Intent;
import android.webkit.ValueCallback;

import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The folder choice of MainActivity's torrent form: FolderPicker opens for a folder, the chosen
 * path goes to onSelected, a cancelled pick to onCancel. busy keeps a second picker from opening
 * while one is showing.
 */
public class DownloadHelper {
    public static final int REQUEST_PICK_FOLDER = 160;

    public static MaterialEditText createPicker(MainActivity activity, String start, AtomicBoolean busy,
                                                ValueCallback<String> onSelected, Runnable onCancel) {
        if (busy.getAndSet(true)) {
            return activity.sizeEditor;
        }
        activity.setActivityResultListener((requestCode, resultCode, data) -> {
            if (requestCode != REQUEST_PICK_FOLDER) {
                return false;
            }
            activity.setActivityResultListener(null);
            busy.set(false);
            String path = data == null ? null : data.getStringExtra("result");
            if (resultCode == Activity.RESULT_OK && path != null) {
                onSelected.onReceiveValue(path);
            } else {
                onCancel.run();
            }
            return true;
        });
        Intent intent = new Intent(activity, FolderPicker.class).putExtra("type", 140);
        if (start != null) {
            intent.putExtra("path", start);
        }
        activity.startActivityForResult(intent, REQUEST_PICK_FOLDER);
        return activity.sizeEditor;
    }
}
