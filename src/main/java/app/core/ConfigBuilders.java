/*
 * Builds an HttpClientConfig by running the caller's action on a builder seeded from a base
 * configuration.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public abstract class ConfigBuilders {
    public static HttpClientConfig buildConfig$default(HttpClientConfig from, Function1 builderAction, int mask, Object handler) {
        // Bit 0 of the mask marks `from` as omitted, so mask 1 uses HttpClientConfig.Default.
        if ((mask & 1) != 0) {
            from = HttpClientConfig.Default;
        }
        return buildConfig(from, builderAction);
    }

    public static final HttpClientConfig buildConfig(HttpClientConfig from, Function1 builderAction) {
        Intrinsics.checkNotNullParameter(from, "from");
        Intrinsics.checkNotNullParameter(builderAction, "builderAction");
        ConfigBuilder builder = new ConfigBuilder(from);
        builderAction.invoke((Object) builder);
        // The builder is read only after the action has run, so its changes and plugins are
        // included.
        return new ConfigHolder(builder.build(), builder.getPlugins());
    }
}
