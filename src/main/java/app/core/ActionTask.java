/*
 * Wraps a Kotlin no-argument function as a Stats task, where execute runs the function once. The
 * name and flag are handed to Stats and also kept in public fields here.
 */
package app.core;

import kotlin.jvm.functions.Function0;

public final class ActionTask extends Stats {

    public final String name;
    public final boolean flag;

    public final Function0 action;

    public ActionTask(String name, boolean flag, Function0 action) {
        super(name, flag);
        this.name = name;
        this.flag = flag;
        this.action = action;
    }

    @Override
    public long execute() {
        this.action.invoke();
        // The action's return value is discarded and -1 is returned on every call.
        return -1;
    }
}
