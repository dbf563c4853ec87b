// Stand-in for com.afollestad.materialdialogs.internal.MDRootLayout (material-dialogs 0.9.x, built on android.support,
// which no registry serves): the root view of a material dialog.
package com.afollestad.materialdialogs.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MDRootLayout extends FrameLayout {
    public MDRootLayout(Context context) {
        super(context);
    }

    public MDRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
