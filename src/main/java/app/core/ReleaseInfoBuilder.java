/*
 * Fills the release section of two different App builders with the same data. The build type comes
 * from whether the build is debuggable, and the SHA-1 and SHA-256 signing fingerprints come from
 * BuildInfo. Both public build overloads go through buildReleaseInfo, which obtains BuildInfo
 * again on every call.
 */
package app.core;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.explorestack.protobuf.adcom.Context;

import io.bidmachine.BuildInfo;
import io.bidmachine.protobuf.sdk.App;

public final class ReleaseInfoBuilder {
    @NonNull
    private Context.App.Release buildReleaseInfo(@NonNull android.content.Context context) {
        BuildInfo buildInfo = BuildInfo.obtain(context);
        Context.App.Release.Builder builder = Context.App.Release.newBuilder();
        builder.setType(getBuildType(buildInfo));
        String signatureSHA1 = buildInfo.getSha1Signature(context);
        // A null or empty fingerprint leaves the field unset on the builder.
        if (!TextUtils.isEmpty(signatureSHA1)) {
            builder.setSignatureSHA1(signatureSHA1);
        }
        String signatureSHA256 = buildInfo.getSha256Signature(context);
        if (!TextUtils.isEmpty(signatureSHA256)) {
            builder.setSignatureSHA256(signatureSHA256);
        }
        return builder.build();
    }

    @NonNull
    private String getBuildType(@NonNull BuildInfo buildInfo) {
        return buildInfo.isDebuggable() ? "debug" : "release";
    }

    public void build(@NonNull android.content.Context context, @NonNull Context.App.Builder builder) {
        builder.setRelease(buildReleaseInfo(context));
    }

    public void build(@NonNull android.content.Context context, @NonNull App.Builder builder) {
        builder.setRelease(buildReleaseInfo(context));
    }
}
