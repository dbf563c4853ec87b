/*
 * Runs a Task2 on one string input off the main thread and hands its string result to an optional
 * Callback2; the input must be set through withInput before execute.
 */
package idm.internet.download.manager;

import app.core.ActivityHost;
import app.core.BackgroundTask;
import app.core.Callback2;
import app.core.Task2;

public class SingleStringTask extends BackgroundTask<String> {

    private final FileNameConfirmListener owner;
    private final Task2 task;
    private final Callback2 callback;
    public String input;

    public SingleStringTask(FileNameConfirmListener owner, ActivityHost host, Task2 task, Callback2 callback) {
        super(host);
        this.owner = owner;
        this.task = task;
        this.callback = callback;
    }

    /**
     * Returns this so it can be chained straight into execute().
     */
    public BackgroundTask withInput(String input) {
        this.input = input;
        return this;
    }

    @Override
    public String doInBackground() {

        // The Task2 result is cast to String, so any other result type throws ClassCastException.
        return (String)task.run(input);
    }

    @Override
    public void onSuccess2(String result) {

        // A null callback means the result is dropped.
        if(callback != null) callback.run(result);
    }
}
