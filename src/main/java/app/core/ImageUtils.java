/*
 * Reads image orientation and decides, for each OrientationPolicy, whether a MIME type is allowed.
 */
package app.core;

import kotlin.collections.SetsKt;
import java.util.Set;

public abstract class ImageUtils {

    public static final boolean isRotated(ImageInfo $this$isRotated) {
        boolean result = false;

        // Only 90 and 270 count, so an orientation of 180 makes hasOrientation true but isRotated
        // false.
        if ($this$isRotated.getOrientation() == 90 || $this$isRotated.getOrientation() == 270) {
            result = true;
        }

        return result;
    }

    public static final boolean hasOrientation(ImageInfo $this$hasOrientation) {
        boolean result = false;

        // Any positive value counts, including values other than right angles; zero or a negative
        // value means no orientation.
        if ($this$hasOrientation.getOrientation() > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Filled once in the static initializer below with four image MIME types.
     */
    public static final Set SUPPORTED_MIME_TYPES;

    public static final boolean isMimeTypeAllowed(OrientationPolicy $this$isMimeTypeAllowed, String mimeType) {
        boolean allowed = false;


        decision:
        {
            switch ($this$isMimeTypeAllowed) {
                case RESPECT_ALL:
                    allowed = true;
                    break decision;
                case RESPECT_PERFORMANCE:
                    // Under RESPECT_PERFORMANCE a null MIME type is never allowed, and
                    // "image/png", for example, is refused because it is not in the set.
                    if (mimeType != null) {
                        if (SUPPORTED_MIME_TYPES.contains(mimeType)) {
                            allowed = true;
                            break decision;
                        }
                    }

                    allowed = false;
                    break decision;
                // IGNORE leaves allowed at its default of false.
                case IGNORE:
                    break decision;
                default:
                    // Reached only for an enum constant not listed above; a null policy throws
                    // NullPointerException at the switch instead.
                    throw new DownloadException();
            }
        }

        return allowed;
    }

    static {

        SUPPORTED_MIME_TYPES = SetsKt.setOf(new String[]{
                "image/jpeg",
                "image/webp",
                "image/heic",
                "image/heif"
        });

    }


}
