package acr.browser.lightning.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.squareup.otto.Bus;

/**
 * The application. It builds the object graph once per process, whichever component starts
 * first (the app, a service, a tile or a screen calling initApp), hands out the event bus, and
 * follows the activities and the process through ActivityLifecycleListener.
 */
public class BrowserApp extends Application {
    private static volatile AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        initApp(this, getApplicationContext());
        // the app's caches, settings and download manager; the service waits for this
        app.core.AppUtils.setAppContext(getApplicationContext());
        app.core.AppUtils.setupNetworkDefaults();
        app.core.AppUtils.initialize(this, app.core.AppUtils.getSettings(this).getThreadCount());
        registerLifecycleListener();
    }

    /**
     * ActivityLifecycleListener follows the activities and, through the process lifecycle, the
     * app going to the background and coming back.
     */
    private void registerLifecycleListener() {
        ActivityLifecycleListener lifecycleListener = new ActivityLifecycleListener();
        registerActivityLifecycleCallbacks(lifecycleListener);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleListener);
    }

    /**
     * Builds the app component unless it exists; later calls change nothing.
     */
    public static void initApp(Application application, Context context) {
        if (appComponent == null) {
            synchronized (BrowserApp.class) {
                if (appComponent == null) {
                    Application app = application != null ? application : (Application) context.getApplicationContext();
                    appComponent = DaggerAppComponent.builder().appModule(new AppModule(app)).build();
                }
            }
        }
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    public static Bus getBus(Context context) {
        if (appComponent == null) {
            initApp(null, context);
        }
        return appComponent.getBus();
    }

    public static BrowserApp get(Activity activity) {
        return (BrowserApp) activity.getApplication();
    }
}
