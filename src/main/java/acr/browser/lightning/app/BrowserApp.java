package acr.browser.lightning.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.lifecycle.LifecycleObserver;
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
        app.core.AppUtils.initialize(this, app.core.AppUtils.getSettings(this).getThreadCount());
        registerLifecycleListener();
    }

    /**
     * ActivityLifecycleListener is named here, not referred to, while it is out of the build (it
     * waits for the browser activities and the Amazon ad glue); once it compiles it is registered
     * as it stands, and this can refer to it directly again.
     */
    private void registerLifecycleListener() {
        Object lifecycleListener;
        try {
            lifecycleListener = Class.forName("acr.browser.lightning.app.ActivityLifecycleListener")
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException notInBuild) {
            return;
        }
        registerActivityLifecycleCallbacks((ActivityLifecycleCallbacks) lifecycleListener);
        ProcessLifecycleOwner.get().getLifecycle().addObserver((LifecycleObserver) lifecycleListener);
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
