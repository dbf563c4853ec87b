/*
 * Dialog click listener that captures an activity, a custom DNS setting and three switches when it
 * is built. On each click it passes them, with the dialog and the button sentiment, to
 * DownloadDialogs.onDnsDialogAction.
 */
package app.core;

import android.app.Activity;

import com.aspsine.multithreaddownload.CustomDNSInfo;
import com.rengwuxian.materialedittext.ESwitch;

import idm.internet.download.manager.DownloadDialogs;

public final class DnsSwitchClickListener implements MaterialDialog.AppDialogListener {
    public final Activity activity;
    public final CustomDNSInfo dnsInfo;
    public final ESwitch primarySwitch;
    public final ESwitch secondarySwitch;
    public final ESwitch tertiarySwitch;

    public DnsSwitchClickListener(Activity activity, CustomDNSInfo dnsInfo, ESwitch primarySwitch, ESwitch secondarySwitch, ESwitch tertiarySwitch) {
        this.activity = activity;
        this.dnsInfo = dnsInfo;
        this.primarySwitch = primarySwitch;
        this.secondarySwitch = secondarySwitch;
        this.tertiarySwitch = tertiarySwitch;
    }

    /**
     * Every decision is made in onDnsDialogAction; this method only passes the captured state to
     * it.
     */
    @Override
    public final void onClick(MaterialDialog dialog, Sentiment sentiment) {
        DownloadDialogs.onDnsDialogAction(activity, dnsInfo, primarySwitch, secondarySwitch, tertiarySwitch, dialog, sentiment);
    }
}
