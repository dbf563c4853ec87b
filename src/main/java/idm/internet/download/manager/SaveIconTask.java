/*
 * Imports a user-picked image as an icon. In the background it loads the image behind the intent's
 * data URI, scales it to 24 dp square, writes it as a PNG under the app's files directory and
 * stores the bitmap in the shared reference. onSuccess2 shows that bitmap in the ImageView, or the
 * item's built-in icon when the reference is empty. A failure during the write, or a cancellation,
 * deletes the output file.
 */
package idm.internet.download.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ImageView;

import app.core.ActivityHost;
import app.core.AppUtils;
import app.core.BackgroundTask;
import app.core.IconItem;
import app.core.SmartFile;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

class SaveIconTask extends BackgroundTask<Void> {

    private final Activity activity;
    private final IconItem item;
    private final Intent intent;
    private final AtomicReference<Bitmap> bitmapRef;
    private final Integer tint;
    private final ImageView imageView;
    private final boolean useDefaultIcon;
    /**
     * Written in doInBackground and read by onCancelled, so the cancel path can delete whatever
     * file was created.
     */
    private SmartFile outFile = null;

    public SaveIconTask(ActivityHost host, Activity activity, IconItem item, Intent intent, AtomicReference<Bitmap> bitmapRef, Integer tint, ImageView imageView, boolean useDefaultIcon) {
        super(host);
        this.activity = activity;
        this.item = item;
        this.intent = intent;
        this.bitmapRef = bitmapRef;
        this.tint = tint;
        this.imageView = imageView;
        this.useDefaultIcon = useDefaultIcon;
    }

    @Override
    public Void doInBackground() throws IOException {
        OutputStream out = null;
        try {
            // Icons go to icons/.tmp under getFilesDir and are named after the item, so importing
            // again for the same name writes to the same path.
            SmartFile outDir = new SmartFile(activity.getFilesDir(), "icons/.tmp");
            outDir.mkdirs();
            outFile = new SmartFile(outDir, item.getName() + ".png");
            // The icon edge is 24 dp converted to pixels, so the saved size depends on screen
            // density.
            int iconSize = AppUtils.dpToPx(activity, 24);
            Bitmap bitmap = AppUtils.scaleBitmap(MediaStore.Images.Media.getBitmap(activity.getContentResolver(), intent.getData()), iconSize, iconSize);
            out = outFile.openOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The bitmap is published only after the PNG write has returned. A failure before this
            // point leaves the reference as it was.
            bitmapRef.set(bitmap);
        } catch (Throwable e) {
            // Drop the partly written icon before rethrowing
            AppUtils.closeQuietly(out);
            AppUtils.deleteQuietly(outFile);
            throw e;
        } finally {
            AppUtils.closeQuietly(out);
        }
        return null;
    }

    @Override
    public void onCancelled(Void result, Throwable e) {
        // Deletes the saved icon whenever the task is cancelled, even if the PNG was fully
        // written.
        AppUtils.deleteQuietly(outFile);
    }

    @Override
    public void onSuccess2(Void ignore) {
        // A real bitmap clears any tint. The fallback resource gets the tint instead, and
        // useDefaultIcon chooses between the primary and fallback icons.
        if (bitmapRef.get() != null) {
            if (tint != null)
                imageView.clearColorFilter();
            imageView.setImageBitmap(bitmapRef.get());
        } else {
            if (tint != null)
                imageView.setColorFilter(tint);
            imageView.setImageResource(useDefaultIcon ? item.getPrimaryIcon() : item.getFallbackIcon());
        }
    }
}
