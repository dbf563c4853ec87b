/*
 * Holds an immutable snapshot of a closed tab: its URL, title and position, plus the download
 * info, lazy-load bundle, desktop mode, opener id and order id read from its LightningView.
 */
package acr.browser.lightning.utils;

import acr.browser.lightning.view.LightningView;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aspsine.multithreaddownload.DownloadInfo;

import core.AppUtils;

public class ClosedTabInfo {
    private final String url;
    private final String title;
    private final int position;
    private final DownloadInfo downloadInfo;
    private final Bundle lazyLoadBundle;
    private final boolean desktopMode;
    private final int openerTabId;
    private final int orderId;

    /**
     * All view values are read once here, so later changes to the view do not reach this object.
     * The title goes through AppUtils.getTitleOrDefault with the URL as the fallback argument.
     */
    public ClosedTabInfo(@NonNull String url, @Nullable String title, int position, @NonNull LightningView lightningView) {
        this.url = url;

        this.title = AppUtils.getTitleOrDefault(title, url);
        this.position = position;
        downloadInfo = lightningView.getDownloadInfo();
        lazyLoadBundle = lightningView.getLazyLoadBundle();
        desktopMode = lightningView.isDesktopMode(null, false);
        openerTabId = lightningView.getOpenerTabId();
        orderId = lightningView.getOrderId();
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public Bundle getLazyLoadBundle() {
        return lazyLoadBundle;
    }

    public int getOpenerTabId() {
        return openerTabId;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDesktopMode() {
        return desktopMode;
    }
}
