/*
 * Reads a whole file into a string on a background thread, then puts the text into an EditText.
 */
package idm.internet.download.manager;

import android.app.Activity;
import android.widget.EditText;

import app.core.ProgressTask;
import app.core.SmartFile;

public class ReadFileTask extends ProgressTask<Void> {
    private String content;
    private final EditText editText;
    private final String path;
    private final MainActivity mainActivity;

    public ReadFileTask(MainActivity mainActivity, Activity activity, String path, EditText editText) {
        super(activity);
        this.mainActivity = mainActivity;
        this.path = path;
        this.editText = editText;
    }

    @Override
    public Void doInBackground() {
        // The bytes are decoded with the platform default charset.
        content = new String(new SmartFile(path).readBytes());
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        editText.setText(content);
        // Places the cursor after the last character of the loaded text.
        editText.setSelection(editText.length());
    }
}
