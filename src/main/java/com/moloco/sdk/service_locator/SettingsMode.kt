/*
 * Wires the SDK's services together as nested singleton objects, where most members pair a private
 * Kotlin lazy with a public getter that builds the component on first read and returns the same
 * instance afterwards. Dependencies are resolved by reading other objects' getters inside those
 * lazy blocks, so construction order follows first use rather than declaration order; the first
 * read of initConfig, for instance, also builds the device store, identifier provider, user
 * tracker, preferences store and HTTP client. Android state comes only through context(). A few
 * members are plain functions that build a new object on every call instead of caching one.
 */
package com.moloco.sdk.service_locator

import android.app.ActivityManager
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import com.moloco.sdk.Init.SDKInitResponse
import com.moloco.sdk.internal.DeviceProbe
import com.moloco.sdk.internal.DeviceProbeBase
import com.moloco.sdk.internal.SdkInstance
import com.moloco.sdk.internal.SdkInstanceImpl
import com.moloco.sdk.internal.android_context.DialogHelper
import com.moloco.sdk.internal.error.ErrorHandler
import com.moloco.sdk.internal.error.ErrorReporter
import com.moloco.sdk.internal.error.api.ErrorApiClient
import com.moloco.sdk.internal.error.crash.CrashDispatcher
import com.moloco.sdk.internal.error.crash.CrashHandler
import com.moloco.sdk.internal.error.crash.CrashReporter
import com.moloco.sdk.internal.error.crash.filters.CrashFilterDefault
import com.moloco.sdk.internal.http.HttpFactory
import com.moloco.sdk.internal.services.AppLifecycle
import com.moloco.sdk.internal.services.ByteCodec
import com.moloco.sdk.internal.services.ByteDecoder
import com.moloco.sdk.internal.services.ClockSource
import com.moloco.sdk.internal.services.ClockSourceImpl
import com.moloco.sdk.internal.services.ContextInfoProvider
import com.moloco.sdk.internal.services.ContextInfoProviderImpl
import com.moloco.sdk.internal.services.DeviceStore
import com.moloco.sdk.internal.services.DeviceStoreImpl
import com.moloco.sdk.internal.services.EventSender
import com.moloco.sdk.internal.services.EventSink
import com.moloco.sdk.internal.services.IdentifierProvider
import com.moloco.sdk.internal.services.IdentifierProviderImpl
import com.moloco.sdk.internal.services.LifecycleHost
import com.moloco.sdk.internal.services.MediaEnvironment
import com.moloco.sdk.internal.services.MediaEnvironmentImpl
import com.moloco.sdk.internal.services.PlatformInfo
import com.moloco.sdk.internal.services.PrefsStore
import com.moloco.sdk.internal.services.PrefsStoreBase
import com.moloco.sdk.internal.services.ServiceCore
import com.moloco.sdk.internal.services.ServiceHub
import com.moloco.sdk.internal.services.ServiceHubImpl
import com.moloco.sdk.internal.services.SystemInfoProvider
import com.moloco.sdk.internal.services.SystemInfoProviderImpl
import com.moloco.sdk.internal.services.Telemetry
import com.moloco.sdk.internal.services.config.ConfigDefaults
import com.moloco.sdk.internal.services.config.ConfigStore
import com.moloco.sdk.internal.services.analytics.AnalyticsImpl
import com.moloco.sdk.internal.services.analytics.AnalyticsTracker
import com.moloco.sdk.internal.services.events.EventFactoryImpl
import com.moloco.sdk.internal.services.events.EventsImpl
import com.moloco.sdk.internal.services.init.InitConfig
import com.moloco.sdk.internal.services.init.InitConfigImpl
import com.moloco.sdk.internal.services.init.InitHandler
import com.moloco.sdk.internal.services.init.InitHandlerImpl
import com.moloco.sdk.internal.services.init.InitTracker
import com.moloco.sdk.internal.services.init.InitTrackerImpl
import com.moloco.sdk.internal.services.proto.ProtoCodec
import com.moloco.sdk.internal.services.proto.ProtoReader
import com.moloco.sdk.internal.services.usertracker.UserTracker
import com.moloco.sdk.internal.services.usertracker.UserTrackerDefault
import com.moloco.sdk.internal.services.usertracker.UserTrackerFactoryImpl
import com.moloco.sdk.internal.services.usertracker.UserTrackerImpl
import com.moloco.sdk.internal.services.usertracker.UserTrackerImplApi
import com.moloco.sdk.internal.services.usertracker.UserTrackerSource
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRendererBase
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRendererFactory
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRendererImpl
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRendererLoader
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdRendererLoaderImpl
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaCacheApi
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaCacheDefaults
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaCacheImpl
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaFileCache
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaLoader
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.MediaRendererImpl
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.EventService
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.EventTracker
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentStore
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentStoreAccess
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.PersistentTransport
import com.moloco.sdk.xenoss.sdkdevkit.android.persistenttransport.TransportConfig

/**
 * Service locator for SDK dependencies.
 *
 * Provides access to SDK services and components, most of them created lazily.
 */
object SettingsMode {
    /**
     * Each call reads DialogHelper afresh, but a lazy captures whatever this returns at its first
     * access, so a component built once keeps that context for the life of the process.
     */
    fun context(): Context = DialogHelper.get()

    /**
     * Initialization services (SDK setup and lifecycle).
     *
     */
    object InitServices {
        // Kotlin's default lazy mode is synchronized, so each initializer here completes at most
        // once even under concurrent reads. If an initializer throws, nothing is cached and the
        // next read retries. A lazy that reads back into a chain still being built would re-enter
        // its own initializer on the same thread and recurse, so new dependencies must not form a
        // cycle.
        private val initTrackerFactory = lazy {
            InitTrackerImpl(
                baseUrl = "https://metrics.sdk-vendor.example/v1/tracking/init",
                transportConfig = TransportConfig.get()
            )
        }

        val initTracker: InitTracker
            get() = initTrackerFactory.value

        // The device store is passed here in the platformInfo role, and reading userTrackerImpl
        // creates the preferences-backed user tracker. The timeout and endpoint are fixed at
        // construction and cannot change after the first read.
        private val initConfigFactory = lazy {
            InitConfigImpl(
                platformInfo = AppServices.deviceStore,
                identifierProvider = AppServices.identifierProvider,
                userTracker = TrackingServices.userTrackerImpl,
                sdkVersion = "3.6.1",
                initUrl = "https://api.sdk-vendor.example/v2/init",
                timeout = 3000L,
                httpClient = PersistentServices.httpClient
            )
        }

        val initConfig: InitConfig
            get() = initConfigFactory.value

        // Reading initConfig through its getter means that creating the handler also creates the
        // whole config chain described above.
        private val initHandlerFactory = lazy {
            InitHandlerImpl(
                initConfig = initConfig
            )
        }

        val initHandler: InitHandler
            get() = initHandlerFactory.value

        // Volatile lets the unlocked first read in getOrCreate see an instance that another thread
        // stored under the lock.
        @Volatile
        private var sdkInstance: SdkInstance? = null

        /**
         * Gets or creates the SDK instance with the provided configuration.
         *
         * Ensures that only one instance of SdkInstance is created and reused
         * throughout the app's lifecycle. Thread-safe implementation.
         *
         * @param initResponse Configuration response from the server containing
         *                     SDK settings
         * @return The singleton SDK instance
         */
        fun getOrCreate(initResponse: SDKInitResponse): SdkInstance =
            sdkInstance ?: synchronized(this) {
                // The second null check inside the lock makes a thread that lost the race return
                // the winner's instance rather than build another one. Once an instance exists,
                // the initResponse passed on any later call is not used.
                sdkInstance ?: SdkInstanceImpl(
                    initResponse = initResponse,
                    eventServices = TrackingServices.eventServices()
                ).also { sdkInstance = it }
            }
    }

    /**
     * Analytics, app lifecycle and error reporting services.
     *
     */
    object CoreServices {
        /**
         * Reading analytics here creates the persistent transport, a new EventsImpl and the event
         * tracker before ServiceCore itself is built.
         */
        private val servicesFactory = lazy {
            ServiceCore(analytics = analytics, byteDecoder = PlatformServices.byteDecoder)
        }

        val serviceCore: ServiceCore
            get() = servicesFactory.value

        /**
         * AppLifecycle is given the process-wide lifecycle from androidx, plus serviceCore, so the
         * first read of lifecycleHost builds the whole analytics chain.
         */
        private val lifecycleFactory = lazy {
            AppLifecycle(
                lifecycle = ProcessLifecycleOwner.get().lifecycle,
                serviceLocator = serviceCore
            )
        }

        val lifecycleHost: LifecycleHost
            get() = lifecycleFactory.value

        /**
         * AnalyticsImpl gets its own EventsImpl, because eventServices() returns a new one on each
         * call. That instance is separate from the one given to SdkInstanceImpl, although both
         * share the same cached sink, clock and trackers.
         */
        private val analyticsFactory = lazy {
            AnalyticsImpl(
                persistentTransport = PersistentServices.persistentTransport,
                eventService = TrackingServices.eventServices(),
                eventTracker = TrackingServices.eventTracker
            )
        }

        val analytics: AnalyticsTracker
            get() = analyticsFactory.value

        /**
         * This ErrorApiClient is built inline and belongs to the error handler alone;
         * CrashServices constructs a second, separate client with the same arguments.
         */
        private val errorFactory = lazy {
            ErrorHandler(
                configMap = ConfigServices.configStore,
                errorApiClient = ErrorApiClient(
                    byteDecoder = PlatformServices.byteDecoder,
                    transportConfig = TransportConfig.get()
                )
            )
        }

        val errorReporter: ErrorReporter
            get() = errorFactory.value
    }

    /**
     * Crash reporting services.
     *
     */
    object CrashServices {
        /**
         * Crashes go through a handler that wraps a dispatcher holding a single default filter and
         * its own error API client.
         */
        private val crashReporterFactory = lazy {
            CrashHandler(
                CrashDispatcher(
                    listOf(CrashFilterDefault()),
                    ErrorApiClient(
                        byteDecoder = PlatformServices.byteDecoder,
                        transportConfig = TransportConfig.get()
                    )
                )
            )
        }

        val crashReporter: CrashReporter
            get() = crashReporterFactory.value
    }

    /**
     * Persistence and transport layer.
     *
     */
    object PersistentServices {
        /**
         * The factory receives the results of invoking the identifier provider and the device
         * store, taken once at first access, not the provider objects themselves.
         */
        private val httpClientFactory = lazy {
            HttpFactory.create(
                identifierTracker = AppServices.identifierProvider.invoke(),
                platformInfo = AppServices.deviceStore.invoke()
            )
        }

        /**
         * The type is inferred from HttpFactory.create. The same cached client is shared by the
         * init config, the media loader and the media cache.
         */
        val httpClient
            get() = httpClientFactory.value

        /**
         * The device store is passed in the telemetry role, so building the sink also builds the
         * device store.
         */
        private val eventSenderFactory = lazy {
            EventSender(
                context = context(),
                telemetry = AppServices.deviceStore
            )
        }

        val eventSink: EventSink
            get() = eventSenderFactory.value

        private val persistentStoreFactory = lazy {
            PersistentStore(context())
        }

        val persistentStore: PersistentStoreAccess
            get() = persistentStoreFactory.value

        /**
         * Reading persistentStore inside this block makes the first read of persistentTransport
         * create the store first.
         */
        private val persistentTransportFactory = lazy {
            PersistentTransport.create(accessPoint = persistentStore)
        }

        val persistentTransport: PersistentTransport
            get() = persistentTransportFactory.value
    }

    /**
     * SDK storage services for preferences and key-value data.
     *
     */
    object StorageServices {
        /**
         * The preferences file is looked up by this name, so changing it would leave values saved
         * under the old name unread.
         */
        private const val SDK_PREFERENCES_KEY = "moloco_sdk_preferences"

        /**
         * MODE_PRIVATE limits the preferences file to the calling app.
         */
        private val sharedPreferencesFactory = lazy {
            PrefsStore(
                prefs = context().getSharedPreferences(
                    SDK_PREFERENCES_KEY,
                    Context.MODE_PRIVATE
                )
            )
        }

        val prefsStore: PrefsStoreBase
            get() = sharedPreferencesFactory.value
    }

    /**
     * Configuration management services.
     *
     */
    object ConfigServices {
        /**
         * The same defaults object serves both the error handler's config map and the media cache
         * lookup in MediaServices.
         */
        private val configFactory = lazy {
            ConfigDefaults()
        }

        val configStore: ConfigStore
            get() = configFactory.value
    }

    /**
     * Core application services.
     *
     */
    object AppServices {
        /**
         * Each provider below has its own lazy around context(), so they are independent of each
         * other and are built only when something reads them.
         */
        private val serviceHubFactory = lazy { ServiceHubImpl(context()) }
        val serviceHub: ServiceHub
            get() = serviceHubFactory.value

        private val identifierProviderFactory = lazy { IdentifierProviderImpl(context()) }
        val identifierProvider: IdentifierProvider
            get() = identifierProviderFactory.value

        private val contextInfoProviderFactory = lazy { ContextInfoProviderImpl(context()) }
        val contextInfoProvider: ContextInfoProvider
            get() = contextInfoProviderFactory.value

        private val systemInfoProviderFactory = lazy { SystemInfoProviderImpl(context()) }
        val systemInfoProvider: SystemInfoProvider
            get() = systemInfoProviderFactory.value

        private val mediaEnvironmentFactory = lazy { MediaEnvironmentImpl(context()) }
        val mediaEnvironment: MediaEnvironment
            get() = mediaEnvironmentFactory.value

        /**
         * This one instance fills several roles: platform info for the init config, telemetry for
         * the event sender and event services, and an input to the HTTP factory.
         */
        private val deviceStoreFactory = lazy { DeviceStoreImpl(context()) }
        val deviceStore: DeviceStore
            get() = deviceStoreFactory.value

        private val clockSourceFactory = lazy { ClockSourceImpl(context()) }
        val clockSource: ClockSource
            get() = clockSourceFactory.value
    }

    /**
     * User tracking and event services.
     *
     */
    object TrackingServices {
        /**
         * Backed by prefsStore, so the first read opens the SDK preferences file.
         */
        private val userTrackerFactory = lazy {
            UserTrackerFactoryImpl(
                sharedPreferences = StorageServices.prefsStore
            )
        }

        val userTracker: UserTracker
            get() = userTrackerFactory.value

        /**
         * userTrackerSource() is called only once here, because the lazy caches the result, so the
         * cached tracker keeps a single UserTrackerDefault.
         */
        private val userTrackerImplFactory = lazy {
            UserTrackerImpl(
                userTrackerSource = userTrackerSource(),
                userTrackerFactory = userTracker
            )
        }

        val userTrackerImpl: UserTrackerImplApi
            get() = userTrackerImplFactory.value

        private val eventFactory = lazy {
            EventFactoryImpl()
        }

        val eventTracker: EventTracker
            get() = eventFactory.value

        /**
         * Returns a new object on every call; callers that need a shared one should go through
         * userTrackerImpl.
         */
        fun userTrackerSource(): UserTrackerSource {
            return UserTrackerDefault()
        }

        /**
         * A new EventsImpl is built per call, but all its arguments are cached singletons. Two
         * distinct fields come from different objects: telemetry is AppServices.deviceStore, while
         * platformInfo is PlatformServices.telemetry.
         */
        fun eventServices(): EventService =
            EventsImpl(
                serviceBase = AppServices.identifierProvider,
                eventSink = PersistentServices.eventSink,
                telemetry = AppServices.deviceStore,
                clockSource = AppServices.clockSource,
                userTrackerImpl = userTrackerImpl,
                platformInfo = PlatformServices.telemetry,
                protoCodec = PlatformServices.protoCodec,
                eventTracker = eventTracker,
                sdkVersion = "3.6.1"
            )
    }

    /**
     * Ad rendering (UI) services for creating ad views.
     * This module uses [MediaServices] and [CoreServices] to construct the ad renderer.
     *
     */
    object AdRendererModule {
        /**
         * Not cached: each call builds a new renderer over the shared media renderer and error
         * reporter.
         */
        fun adRenderer(): AdRenderer {
            return AdRendererFactory.create(
                mediaRenderer = MediaServices.mediaRenderer,
                errorNotifier = CoreServices.errorReporter
            )
        }
    }

    /**
     * Media caching and rendering services that are composed by [AdRendererModule].
     *
     */
    object MediaServices {
        /**
         * The value returned by the config store is force-cast. If it is not a MediaCacheApi, the
         * cast throws, the lazy stays uninitialized, and the next read tries again.
         */
        private val mediaCacheApiFactory = lazy {
            ConfigServices.configStore.get(
                type = MediaCacheApi::class.java,
                configMap = MediaCacheDefaults.get()
            ) as MediaCacheApi
        }

        val mediaCacheApi: MediaCacheApi
            get() = mediaCacheApiFactory.value

        private val mediaRendererFactory = lazy {
            // The loader is created before the cache and the renderer
            val mediaLoader = MediaLoader(
                renderBase = mediaCacheApi,
                telemetry = AppServices.mediaEnvironment,
                errorNotifier = CoreServices.errorReporter,
                requestClient = PersistentServices.httpClient
            )
            // The same cached mediaCacheApi goes to both the loader and the renderer.
            // MediaCacheImpl is constructed inline and is reachable only through this renderer.
            MediaRendererImpl(
                renderBase = mediaCacheApi,
                renderSystem = MediaCacheImpl(
                    serviceBase = AppServices.mediaEnvironment,
                    errorHandler = CoreServices.errorReporter,
                    httpClient = PersistentServices.httpClient
                ),
                loaderBase = mediaLoader,
                mediaFileCache = MediaFileCache(
                    context = context(),
                    cacheName = "com.moloco.sdk.xenoss.sdkdevkit.android.cache"
                )
            )
        }
        /**
         * The first read builds the full media graph, including the config store, media
         * environment, error reporter and HTTP client.
         */
        val mediaRenderer: MediaRenderer
            get() = mediaRendererFactory.value
    }

    /**
     * Platform and device level services.
     *
     */
    object PlatformServices {
        /**
         * A single codec instance, seen as a ByteDecoder, is shared by ServiceCore and by both
         * ErrorApiClient instances.
         */
        private val byteCodecFactory = lazy {
            ByteCodec()
        }

        val byteDecoder: ByteDecoder
            get() = byteCodecFactory.value

        /**
         * Used only by eventServices(), so each EventsImpl shares this one reader.
         */
        private val protoFactory = lazy {
            ProtoReader()
        }

        val protoCodec: ProtoCodec
            get() = protoFactory.value

        /**
         * Returns a new instance on every call.
         */
        fun adRendererBase(): AdRendererBase = AdRendererImpl()

        /**
         * Each call passes whatever context() returns at that moment, unlike the lazies, which
         * keep the first one.
         */
        fun adRendererLoader(): AdRendererLoader = AdRendererLoaderImpl(activityContext = context())

        /**
         * This PlatformInfo is a different object from AppServices.deviceStore, even though both
         * are passed to EventsImpl.
         */
        private val platformInfoFactory = lazy {
            PlatformInfo(context = context())
        }

        val telemetry: Telemetry
            get() = platformInfoFactory.value

        private val deviceProbeFactory = lazy {
            DeviceProbe()
        }

        val deviceProbe: DeviceProbeBase
            get() = deviceProbeFactory.value

        /**
         * A cast to a non-null type throws if getSystemService returns null, and in that case the
         * lazy retries on the next read.
         */
        private val activityManagerFactory = lazy {
            context().getSystemService(
                Context.ACTIVITY_SERVICE
            ) as ActivityManager
        }

        val activityManager: ActivityManager
            get() = activityManagerFactory.value
    }
}
