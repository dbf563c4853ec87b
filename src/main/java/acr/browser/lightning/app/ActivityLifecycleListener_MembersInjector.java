/*
 * Dagger members injector for ActivityLifecycleListener. injectMembers pulls a HistoryDatabase
 * from the provider on every call and writes it into the listener's field through the static
 * helper, which can also be called directly. Whether each call yields the same database depends on
 * the provider's scope.
 */
package acr.browser.lightning.app;

import acr.browser.lightning.database.HistoryDatabase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ActivityLifecycleListener_MembersInjector implements MembersInjector<ActivityLifecycleListener> {
  private final Provider<HistoryDatabase> mHistoryDatabaseProvider;

  public ActivityLifecycleListener_MembersInjector(Provider<HistoryDatabase> mHistoryDatabaseProvider) {
    this.mHistoryDatabaseProvider = mHistoryDatabaseProvider;
  }

  public static MembersInjector<ActivityLifecycleListener> create(
      Provider<HistoryDatabase> mHistoryDatabaseProvider) {
    return new ActivityLifecycleListener_MembersInjector(mHistoryDatabaseProvider);
  }

  @Override
  public void injectMembers(ActivityLifecycleListener instance) {
    injectMHistoryDatabase(instance, mHistoryDatabaseProvider.get());
  }

  public static void injectMHistoryDatabase(ActivityLifecycleListener instance,
      HistoryDatabase mHistoryDatabase) {
    instance.mHistoryDatabase = mHistoryDatabase;
  }
}
