package acr.browser.lightning.app;

import app.core.ta5;
import app.core.z80;

import javax.inject.Provider;

/**
 * Holds no cached bus. Every get() asks the module again.
 */
public final class AppModule_ProvideBusFactory implements Provider<z80> {
  private final AppModule module;

  public AppModule_ProvideBusFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public z80 get() {
    return provideBus(module);
  }

  public static AppModule_ProvideBusFactory create(AppModule module) {
    return new AppModule_ProvideBusFactory(module);
  }

  public static z80 provideBus(AppModule instance) {
    return ta5.ۦۖ۬(instance.provideBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
