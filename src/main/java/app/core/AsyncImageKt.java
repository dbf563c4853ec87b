/*
 * Provides a composable image function that fills in defaulted arguments, looks up an image loader
 * from the composition and passes everything to AsyncImageCore.AsyncImage. Bits of defaults pick
 * which parameters take default values. The changed word carries per-parameter change flags, which
 * are cleared for defaulted slots and repacked for the inner call. All work runs between
 * startRestartGroup and endRestartGroup, and a non-null restart scope then receives a lambda that
 * calls the function again with the resolved values.
 */
package app.core;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorFilter;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.layout.ContentScale;

import coil.compose.AsyncImagePainter;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public abstract class AsyncImageKt {
    /**
     * Renders the given model with the image loader taken from the composition.
     * Each set bit of {@code defaults} makes the matching parameter take its default value.
     */
    public static final void AsyncImage(Object model, String contentDescription, Modifier modifier, Function1 transform,
            Function1 onState, Alignment alignment, ContentScale contentScale, float alpha, ColorFilter colorFilter,
            int filterQuality, Composer composer, int changed, int defaults) {
        // The group must be closed by endRestartGroup before the restart scope can be read, so
        // every step below runs inside it.
        Composer restartComposer = composer.startRestartGroup(-941517612);
        Modifier actualModifier;
        // Bit 4 maps to the third parameter, modifier; bits 1 and 2 are never tested, so model and
        // contentDescription have no defaults. For example, defaults of 0x0C resets both modifier
        // and transform.
        if ((defaults & 4) != 0) {
            actualModifier = Modifier.Companion;
        } else {
            actualModifier = modifier;
        }
        int flags;
        Function1 actualTransform;
        if ((defaults & 8) != 0) {
            actualTransform = AsyncImagePainter.Companion.getDefaultTransform();
            // The three bits at 0x1c00 hold transform's change flags and are dropped because the
            // caller's value is replaced.
            flags = changed & ~0x1c00;
        } else {
            actualTransform = transform;
            flags = changed;
        }
        Function1 actualOnState;
        if ((defaults & 0x10) != 0) {
            actualOnState = null;
        } else {
            actualOnState = onState;
        }
        Alignment actualAlignment;
        if ((defaults & 0x20) != 0) {
            actualAlignment = Alignment.Companion.getCenter();
        } else {
            actualAlignment = alignment;
        }
        ContentScale actualContentScale;
        if ((defaults & 0x40) != 0) {
            actualContentScale = ContentScale.Companion.getFit();
        } else {
            actualContentScale = contentScale;
        }
        if ((defaults & 0x80) != 0) {
            alpha = 1.0F;
        }
        ColorFilter actualColorFilter;
        if ((defaults & 0x100) != 0) {
            actualColorFilter = null;
        } else {
            actualColorFilter = colorFilter;
        }
        if ((defaults & 0x200) != 0) {
            filterQuality = DrawScope.Companion.getDefaultFilterQuality_f_v9h1I();
            // Clears the 0x70000000 slot, filterQuality's change flags, for the same reason as
            // transform above.
            flags &= 0x8fffffff;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-941517612, flags, -1, "coil.compose.AsyncImage (SingletonAsyncImage.kt:99)");
        }
        // The literal 6 is passed as that call's flags argument.
        ImageLoaderRef imageLoader = ImageLoaderResolver.resolve(ImageLoaderLocal.get(), restartComposer, 6);
        // The inner call inserts imageLoader as its third parameter, so each later slot moves
        // three bits up. For example, transform's flags at 0x1c00 land on 0xe000.
        int shifted = flags << 3;
        // contentDescription keeps its slot through flags & 0x70, and 0x208 is ORed in as constant
        // bits. filterQuality no longer fits in the first word, so flags >> 27 & 0xe moves it to
        // the second word; for example, 0x30000000 becomes 6. The last argument, 0, requests no
        // defaults because every value is already resolved.
        AsyncImageCore.AsyncImage(model, contentDescription, imageLoader, actualModifier, actualTransform, actualOnState,
                actualAlignment, actualContentScale, alpha, actualColorFilter, filterQuality, restartComposer,
                flags & 0x70 | 0x208 | shifted & 0x1c00 | 0xe000 & shifted | 0x70000 & shifted | 0x380000 & shifted
                | 0x1c00000 & shifted | 0xe000000 & shifted | shifted & 0x70000000, flags >> 27 & 0xe, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        // A null scope means nothing is registered for restart.
        ScopeUpdateScope scope = restartComposer.endRestartGroup();
        if (scope != null) {
            // On restart the defaults mask is passed again, so defaulted slots are recomputed, and
            // the others reuse these captured values.
            Modifier capturedModifier = actualModifier;
            Function1 capturedTransform = actualTransform;
            Function1 capturedOnState = actualOnState;
            Alignment capturedAlignment = actualAlignment;
            ContentScale capturedContentScale = actualContentScale;
            float capturedAlpha = alpha;
            ColorFilter capturedColorFilter = actualColorFilter;
            int capturedFilterQuality = filterQuality;
            // Re-invokes this composable when the scope restarts.
            final class RestartLambda extends ArityLambda implements Function2 {
                public RestartLambda() {
                    super(2);
                }

                @Override
                public Object invoke(Object o, Object o1) {
                    // Bridge for Function2: it unboxes the Number to an int and returns
                    // UnitValue.INSTANCE as the result.
                    invoke((Composer) o, ((Number) o1).intValue());
                    return UnitValue.INSTANCE;
                }

                public final void invoke(Composer nextComposer, int ignored) {
                    // ORing 1 into changed sets bit 0, which Compose uses to force the restarted
                    // call to run.
                    AsyncImageKt.AsyncImage(model, contentDescription, capturedModifier, capturedTransform,
                            capturedOnState, capturedAlignment, capturedContentScale, capturedAlpha,
                            capturedColorFilter, capturedFilterQuality, nextComposer, changed | 1, defaults);
                }
            }
            scope.updateScope(new RestartLambda());
        }
    }
}
