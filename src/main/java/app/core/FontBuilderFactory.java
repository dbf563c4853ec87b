/*
 * Wraps construction of an Android Typeface.Builder that reads its font data from the given file
 * descriptor.
 */
package app.core;

import android.graphics.Typeface;

import java.io.FileDescriptor;

public abstract class FontBuilderFactory {

    public static Typeface.Builder createBuilder(FileDescriptor fileDescriptor) {
        return new Typeface.Builder(fileDescriptor);
    }

}
