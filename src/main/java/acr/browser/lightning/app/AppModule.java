package acr.browser.lightning.app;

import android.app.Application;
import android.content.Context;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * What the app component hands out beyond the @Inject constructors: the application context and
 * the one event bus of the process.
 */
@Module
public class AppModule {
    private final Application app;
    private final Bus bus;

    public AppModule(Application app) {
        this.app = app;
        // Events are posted from services and worker threads as well as from the main thread.
        this.bus = new Bus(ThreadEnforcer.ANY);
    }

    @Provides
    public Context provideContext() {
        return app.getApplicationContext();
    }

    @Provides
    @Singleton
    public Bus provideBus() {
        return bus;
    }
}
