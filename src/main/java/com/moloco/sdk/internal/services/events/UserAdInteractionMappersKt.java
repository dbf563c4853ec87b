/*
 * Static mappers that copy internal layout models (element size, position, button type and screen
 * size) into the nested message types of UserIntent$UserAdInteractionExt. Each builder-based
 * mapper takes a non-null receiver, sets two dp fields on a fresh builder, builds the message, and
 * passes it through checkNotNullExpressionValue before returning it. The button mapper is an
 * enum-to-enum translation that returns a constant instead of building a message.
 */
package com.moloco.sdk.internal.services.events;

import com.moloco.sdk.UserIntent$UserAdInteractionExt;
import com.moloco.sdk.internal.services.ScreenSize;
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.ServiceModels.Models.Button2.ButtonType;
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.ServiceModels.Models.Position;
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.ServiceModels.Models.Size2;

import app.core.DownloadException;
import app.core.Preconditions2;

public abstract class UserAdInteractionMappersKt {
    /**
     * Width and height are copied unchanged, with no unit conversion or clamping, so a Size2 of
     * 320 by 50 dp becomes a Size with widthDp 320 and heightDp 50.
     */
    public static final UserIntent$UserAdInteractionExt.Size toSizeProto(Size2 size2) {
        Preconditions2.checkNotNullParameter(size2, "<this>");
        UserIntent$UserAdInteractionExt.Size.Builder builder = UserIntent$UserAdInteractionExt.Size.newBuilder();
        builder.setWidthDp(size2.getWidthDp());
        builder.setHeightDp(size2.getHeightDp());
        UserIntent$UserAdInteractionExt.Size size = builder.build();
        Preconditions2.checkNotNullExpressionValue(size, "newBuilder().apply {\n   … = heightDp\n    }.build()");
        return size;
    }

    public static final UserIntent$UserAdInteractionExt.Position toPositionProto(Position position) {
        Preconditions2.checkNotNullParameter(position, "<this>");
        UserIntent$UserAdInteractionExt.Position.Builder builder = UserIntent$UserAdInteractionExt.Position.newBuilder();
        // Only the top-left corner is copied; a Position at (10, 20) dp yields topLeftXDp 10 and
        // topLeftYDp 20.
        builder.setTopLeftXDp(position.getTopLeftXDp());
        builder.setTopLeftYDp(position.getTopLeftYDp());
        UserIntent$UserAdInteractionExt.Position positionProto = builder.build();
        Preconditions2.checkNotNullExpressionValue(positionProto, "newBuilder().apply {\n   … topLeftYDp\n    }.build()");
        return positionProto;
    }

    public static final UserIntent$UserAdInteractionExt.Button.Type toButtonProto(ButtonType buttonType) {
        UserIntent$UserAdInteractionExt.Button.Type result;
        Preconditions2.checkNotNullParameter(buttonType, "<this>");
        // Names match one to one except SKIP_DEC, which maps to DEC_SKIP; any ButtonType constant
        // not listed here reaches the default branch and throws DownloadException instead of
        // returning a value.
        switch (buttonType) {
            case NONE:
                result = UserIntent$UserAdInteractionExt.Button.Type.NONE;
                break;
            case CLOSE:
                result = UserIntent$UserAdInteractionExt.Button.Type.CLOSE;
                break;
            case SKIP:
                result = UserIntent$UserAdInteractionExt.Button.Type.SKIP;
                break;
            case SKIP_DEC:
                result = UserIntent$UserAdInteractionExt.Button.Type.DEC_SKIP;
                break;
            case MUTE:
                result = UserIntent$UserAdInteractionExt.Button.Type.MUTE;
                break;
            case UNMUTE:
                result = UserIntent$UserAdInteractionExt.Button.Type.UNMUTE;
                break;
            case CTA:
                result = UserIntent$UserAdInteractionExt.Button.Type.CTA;
                break;
            case REPLAY:
                result = UserIntent$UserAdInteractionExt.Button.Type.REPLAY;
                break;
            case AD_BADGE:
                result = UserIntent$UserAdInteractionExt.Button.Type.AD_BADGE;
                break;
            default:
                throw new DownloadException();
        }
        return result;
    }

    /**
     * Reuses the Size message for the screen, taking width and height from the screen-width and
     * screen-height getters of ScreenSize, so element and screen sizes share one message type.
     */
    public static final UserIntent$UserAdInteractionExt.Size toScreenSizeProto(ScreenSize screenSize) {
        Preconditions2.checkNotNullParameter(screenSize, "<this>");
        UserIntent$UserAdInteractionExt.Size.Builder builder = UserIntent$UserAdInteractionExt.Size.newBuilder();
        builder.setWidthDp(screenSize.getScreenWidthDp());
        builder.setHeightDp(screenSize.getScreenHeightDp());
        UserIntent$UserAdInteractionExt.Size size = builder.build();
        Preconditions2.checkNotNullExpressionValue(size, "newBuilder().apply {\n   …eenHeightDp\n    }.build()");
        return size;
    }
}
