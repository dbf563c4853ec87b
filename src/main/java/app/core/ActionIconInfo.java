package app.core;

/**
 * Three values handed on together by the dialogs: (title, text, callback) of an input prompt,
 * (host, chosen apps, flag) of an app chooser, and (key, label, icon) of a saved "open with" entry.
 */
public class ActionIconInfo extends Triple2 {

    public ActionIconInfo(Object first, Object second, Object third) {
        super(first, second, third);
    }
}
