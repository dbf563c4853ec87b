package acr.browser.lightning.app;

import com.squareup.otto.Bus;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;

/**
 * Written by hand in the shape dagger-compiler gives AppComponent, wired to the bus factory that
 * is checked in. Every binding is a singleton, as the classes are marked @Singleton. The
 * injection targets of AppComponent come back here as they join the build.
 */
public final class DaggerAppComponent implements AppComponent {
    private final Provider<Bus> provideBusProvider;

    private DaggerAppComponent(AppModule appModule) {
        this.provideBusProvider = DoubleCheck.provider(AppModule_ProvideBusFactory.create(appModule));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Bus getBus() {
        return provideBusProvider.get();
    }

    public static final class Builder {
        private AppModule appModule;

        private Builder() {
        }

        public Builder appModule(AppModule appModule) {
            this.appModule = appModule;
            return this;
        }

        public AppComponent build() {
            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerAppComponent(appModule);
        }
    }
}
