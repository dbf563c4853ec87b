/*
 * Adapts BrowserOpener's listener to the MRAID click flow. Handled and error outcomes go back to
 * the ClickCallback supplied with the click. The click itself, with its optional result, is
 * reported through the loader's unified callback.
 */
package com.appodeal.ads.adapters.iab.mraid.unified;

import androidx.annotation.Nullable;

import com.appodeal.ads.adapters.iab.utils.BrowserOpener;

import app.core.ClickCallback;

public final class ClickHandler implements BrowserOpener.Listener {

    public final BaseAdLoader loader;
    public final ClickCallback handler;

    public ClickHandler(BaseAdLoader loader, ClickCallback handler) {
        this.loader = loader;
        this.handler = handler;
    }

    @Override
    public final void onHandled() {
        handler.clickHandled();
    }

    @Override
    public final void onClicked(@Nullable BrowserOpener.ClickResult clickResult) {
        loader.callback.onAdClicked(clickResult);
    }

    @Override
    public final void onHandleError() {
        handler.clickHandleError();
    }
}
