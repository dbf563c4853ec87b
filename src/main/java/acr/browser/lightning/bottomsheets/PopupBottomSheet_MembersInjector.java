/*
 * Dagger members injector that sets the AdBlock field on an already built PopupBottomSheet.
 * injectMembers asks the provider for a value on each call, and the static injectMAdBlock lets
 * callers assign that field directly.
 */
package acr.browser.lightning.bottomsheets;

import acr.browser.lightning.utils.AdBlock;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PopupBottomSheet_MembersInjector implements MembersInjector<PopupBottomSheet> {
  private final Provider<AdBlock> mAdBlockProvider;

  public PopupBottomSheet_MembersInjector(Provider<AdBlock> mAdBlockProvider) {
    this.mAdBlockProvider = mAdBlockProvider;
  }

  public static MembersInjector<PopupBottomSheet> create(Provider<AdBlock> mAdBlockProvider) {
    return new PopupBottomSheet_MembersInjector(mAdBlockProvider);
  }

  public static void injectMAdBlock(PopupBottomSheet instance, AdBlock mAdBlock) {
    instance.mAdBlock = mAdBlock;
  }

  @Override
  public void injectMembers(PopupBottomSheet instance) {
    injectMAdBlock(instance, mAdBlockProvider.get());
  }
}
