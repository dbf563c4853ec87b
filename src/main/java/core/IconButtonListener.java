package core;

import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicReference;

import app.core.IconItem;
import idm.internet.download.manager.DownloadDialogs;

/**
 * The reset button of the shortcut icon editor: the picked bitmap is dropped and the item's own
 * icon shows again.
 */
public class IconButtonListener implements View.OnClickListener {

    private final AtomicReference bitmapRef;
    private final Integer tint;
    private final ImageView imageView;
    private final boolean isDark;
    private final IconItem item;

    public IconButtonListener(AtomicReference bitmapRef, Integer tint, ImageView imageView, boolean isDark, IconItem item) {
        this.bitmapRef = bitmapRef;
        this.tint = tint;
        this.imageView = imageView;
        this.isDark = isDark;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        DownloadDialogs.resetIcon(bitmapRef, tint, imageView, isDark, item, view);
    }
}
