/*
 * Dagger factory that supplies the event bus from AppModule. Each get call asks the module again
 * without caching, and a null result becomes an exception carrying the given message instead of
 * being injected.
 */
package acr.browser.lightning.app;

import dagger.internal.Preconditions;
import com.squareup.otto.Bus;

import javax.inject.Provider;

public final class AppModule_ProvideBusFactory implements Provider<Bus> {
  private final AppModule module;

  public AppModule_ProvideBusFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Bus get() {
    return provideBus(module);
  }

  public static AppModule_ProvideBusFactory create(AppModule module) {
    return new AppModule_ProvideBusFactory(module);
  }

  public static Bus provideBus(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
