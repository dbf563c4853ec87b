/*
 * Gathers an HTTP client's configuration: response and redirect flags, strict and debug flags,
 * per-plugin installer and configure lambdas, and named custom blocks. install registers one
 * PluginInstaller per plugin key and chains every configure lambda given for that key. applyTo
 * later runs all installers and then all blocks against a client, each in insertion order since
 * the maps are LinkedHashMaps. A PluginInstaller reads its chained configure from the client's own
 * config, not from the setup that created it, so that config must hold a configure for the key.
 * copyFrom merges another setup into this one.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
* Defines configure behavior for http client.
*/
public final class HttpClientSetup {
        /**
         * Installer hooks keyed by plugin key, at most one per key; applyTo runs them in the order
         * the keys were first installed.
         */
        public final Map installers = (Map)(new LinkedHashMap());
        /**
         * Configure lambdas keyed by plugin key; each value is a ChainedConfigure holding every
         * earlier configure for that key.
         */
        public final Map configures = (Map)(new LinkedHashMap());
        public boolean checkResponses = true;
        public boolean followRedirects = true;
        public boolean strictMode;
        public boolean debug;
        /**
         * Named hooks run after the installers; addBlock with an existing key replaces the block
         * but keeps the key's original position.
         */
        public final Map blocks = (Map)(new LinkedHashMap());
        /**
         * Defaults to NoOpInstaller, whose invoke casts its argument to ProxySettings2, checks it
         * is non-null and does nothing else.
         */
        public Function1 globalConfigure = NoOpInstaller.INSTANCE;

        public HttpClientSetup() {
                // debug comes from PlatformInfo at construction; copyFrom does not overwrite it.
                this.debug = PlatformInfo.INSTANCE.getDebug();
        }

        public final boolean isCheckResponses() {
                return this.checkResponses;
        }

        public final boolean isFollowRedirects() {
                return this.followRedirects;
        }

        public final boolean isStrictMode() {
                return this.strictMode;
        }

        public final boolean isDebug() {
                return this.debug;
        }

        public final Function1 getGlobalConfigure() {
                return this.globalConfigure;
        }

        public final void applyTo(HttpClient2 client) {
                Intrinsics.checkNotNullParameter(client, "client");
                // All installers run before any block, so every block sees a client on which each
                // registered plugin installer has already run.
                Iterator iterator = this.installers.values().iterator();

                while(iterator.hasNext()) {
                        Function1 hook = (Function1)iterator.next();
                        hook.invoke(client);
                }

                iterator = this.blocks.values().iterator();

                while(iterator.hasNext()) {
                        Function1 hook = (Function1)iterator.next();
                        hook.invoke(client);
                }

        }

        public final void copyFrom(HttpClientSetup other) {
                Intrinsics.checkNotNullParameter(other, "other");
                this.checkResponses = other.checkResponses;
                this.followRedirects = other.followRedirects;
                this.strictMode = other.strictMode;
                // putAll overwrites same-key entries, so a configure copied from other replaces,
                // rather than chains onto, a local one for that key.
                this.installers.putAll(other.installers);
                this.configures.putAll(other.configures);
                this.blocks.putAll(other.blocks);
        }

        public final void addBlock(String key, Function1 block) {
                Intrinsics.checkNotNullParameter(key, "key");
                Intrinsics.checkNotNullParameter(block, "block");
                this.blocks.put(key, block);
        }

        // Chains the new configure block after any earlier one and registers the installer only once per key.
        public final void install(PluginSpec plugin, Function1 configure) {
                Intrinsics.checkNotNullParameter(plugin, "plugin");
                Intrinsics.checkNotNullParameter(configure, "configure");
                // Example: install(p, a) then install(p, b) stores
                // ChainedConfigure(ChainedConfigure(null, a), b), which runs a then b, while
                // installers keeps the first PluginInstaller for p.
                Function1 previous = (Function1)this.configures.get(plugin.getKey());
                this.configures.put(plugin.getKey(), new ChainedConfigure(previous, configure));
                if (this.installers.containsKey(plugin.getKey())) {
                        return;
                }
                this.installers.put(plugin.getKey(), new PluginInstaller(plugin));
        }

        public static void installDefault(HttpClientSetup config, PluginSpec plugin, Function1 configure, int mask, Object unused) {
                // Substitutes NoOpConfigure when mask has its 2 bit set: mask 2 or 3 ignores the
                // passed configure, mask 1 keeps it; the last parameter is not read.
                if ((mask & 2) != 0) {
                        configure = (Function1)NoOpConfigure.INSTANCE;
                }

                config.install(plugin, configure);
        }

        /**
         * Static accessor through which PluginInstaller reads the configures map of a client's
         * config.
         */
        public static final Map getConfigures(HttpClientSetup config) {
                return config.configures;
        }

        /**
         * Shared do-nothing configure lambda substituted by installDefault; accept only checks
         * that its receiver is non-null.
         */
        public static final class NoOpConfigure extends ArityLambda implements Function1 {
                public static final NoOpConfigure INSTANCE;

                public NoOpConfigure() {
                        super(1);
                }

                public final void accept(Object $this$null) {
                        Intrinsics.checkNotNullParameter($this$null, "$this$null");
                }

                static {
                        INSTANCE = new NoOpConfigure();
                }

                @Override
                public Object invoke(Object p1) {
                        this.accept(p1);
                        return UnitValue.INSTANCE;
                }
        }

        public static final class NoOpInstaller extends ArityLambda implements Function1 {
                public static final NoOpInstaller INSTANCE;

                public NoOpInstaller() {
                        super(1);
                }

                public final void invoke(ProxySettings2 $this$null) {
                        Intrinsics.checkNotNullParameter($this$null, "$this$null");
                }

                static {
                        INSTANCE = new NoOpInstaller();
                }

                @Override
                public Object invoke(Object value) {
                        this.invoke((ProxySettings2)value);
                        return UnitValue.INSTANCE;
                }
        }

        /**
         * Applies previous, when present, then configure to the same receiver, so configures
         * installed for one key run in call order.
         */
        public static final class ChainedConfigure extends ArityLambda implements Function1 {
                public final Function1 previous;
                public final Function1 configure;

                public ChainedConfigure(Function1 previous, Function1 configure) {
                        super(1);
                        this.previous = previous;
                        this.configure = configure;
                }

                public final void accept(Object $this$null) {
                        Intrinsics.checkNotNullParameter($this$null, "$this$null");
                        Function1 before = this.previous;
                        if (before != null) {
                                before.invoke($this$null);
                        }

                        this.configure.invoke($this$null);
                }

                @Override
                public Object invoke(Object p1) {
                        this.accept(p1);
                        return UnitValue.INSTANCE;
                }
        }

        public static final class PluginInstaller extends ArityLambda implements Function1 {
                public final PluginSpec plugin;

                public PluginInstaller(PluginSpec plugin) {
                        super(1);
                        this.plugin = plugin;
                }

                public final void invoke(HttpClient2 scope) {
                        Intrinsics.checkNotNullParameter(scope, "scope");
                        // Fetches the client's map of installed plugins, with AttributesFactory
                        // supplying a new one when none is stored under the plugin attributes key.
                        AttributeMap pluginsInstalled = (AttributeMap)scope.getAttributes().computeIfAbsent(AttributeKeys.pluginAttributesKey(), AttributesFactory.INSTANCE);
                        Object value = HttpClientSetup.getConfigures(scope.getConfig()).get(this.plugin.getKey());
                        // Throws when the client's config has no configure for this plugin's key.
                        Intrinsics.checkNotNull(value);
                        Function1 configure = (Function1)value;
                        Object prepared = this.plugin.create(configure);
                        // The prepared object is recorded only after install returns, so a failing
                        // install leaves no entry under the key.
                        this.plugin.install(prepared, scope);
                        pluginsInstalled.put(this.plugin.getKey(), prepared);
                }

                @Override
                public Object invoke(Object value) {
                        this.invoke((HttpClient2)value);
                        return UnitValue.INSTANCE;
                }

                /**
                 * Singleton factory passed to computeIfAbsent; it returns
                 * AttributeMaps.create(true).
                 */
                public static final class AttributesFactory extends ArityLambda implements Function0 {
                        public static final AttributesFactory INSTANCE;

                        public AttributesFactory() {
                                super(0);
                        }

                        @Override
                        public final AttributeMap invoke() {
                                return AttributeMaps.create(true);
                        }

                        static {
                                INSTANCE = new AttributesFactory();
                        }
                }
        }
}
