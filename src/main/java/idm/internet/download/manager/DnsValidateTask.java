/*
 * Checks a custom DNS configuration off the UI thread and, if every entry passes, saves it
 * together with the states of three switches. doInBackground returns null on success or a message
 * naming the failing entries. onSuccess2 passes that to onDnsValidated, which either writes the
 * settings and closes the dialog or shows the message in a dialog that cannot be cancelled. For
 * types other than 2, each resolved host is added to the download manager's DNS cache map, which
 * is stored back only when no entry failed.
 */
package idm.internet.download.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.aspsine.multithreaddownload.CustomDNSInfo;
import com.rengwuxian.materialedittext.ESwitch;

import app.core.ActivityHost;
import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.BackgroundTask;
import app.core.DownloadManager2;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DnsValidateTask extends BackgroundTask<CharSequence>
{
  public final Activity activity;
  public final CustomDNSInfo info;
  public final ESwitch enableSwitch;
  public final ESwitch secureSwitch;
  public final ESwitch cacheSwitch;
  public final MaterialDialog dialog;

  public DnsValidateTask(ActivityHost host, Activity activity, CustomDNSInfo info, ESwitch enableSwitch, ESwitch secureSwitch, ESwitch cacheSwitch, MaterialDialog dialog)
  {
    super(host);
    this.activity = activity;
    this.info = info;
    this.enableSwitch = enableSwitch;
    this.secureSwitch = secureSwitch;
    this.cacheSwitch = cacheSwitch;
    this.dialog = dialog;
  }

  @Override
  public CharSequence doInBackground() {
    // The map is filled in place and is only written back through setDnsCache after all entries
    // pass.
    Map<String, Set<String>> cache = DownloadManager2.get(activity).getDnsCache();
    List<String> invalidHosts = new ArrayList<>();
    // When getType() returns 2, entries are checked as strings with no lookup. Otherwise each host is
    // resolved.
    if (info.getType()==2)
    {
      if (TextUtils.isEmpty(info.getIpv4Host()) && TextUtils.isEmpty(info.getIpv6Host()))
      {
        // With neither entry given, a resource message is returned at once, which onDnsValidated
        // treats as a failure.
        return activity.getString(2131952489);
      }
      // an entry is rejected when it fails the check or has neither a path nor a query
      if (!TextUtils.isEmpty(info.getIpv4Host()))
      {
        if (!AppUtils.isValidHost(info.getIpv4Host()) ||
            !info.getIpv4Host().contains("/") &&
            !info.getIpv4Host().contains("?"))
          invalidHosts.add(info.getIpv4Host());
      }
      if (!TextUtils.isEmpty(info.getIpv6Host()))
      {
        if (!AppUtils.isValidHost(info.getIpv6Host()) ||
            !info.getIpv6Host().contains("/") &&
            !info.getIpv6Host().contains("?"))
          invalidHosts.add(info.getIpv6Host());
      }
    }
    else
    {
      try
      {
        String pHost = info.getIpv4HostInfo(false).getHost();
        InetAddress address = InetAddress.getByName(pHost);
        // Only the single address from getByName is cached, as a one-element set keyed by the host
        // name.
        cache.put(pHost, new HashSet<>(Collections.singletonList(address.getHostAddress())));
      }
      catch (Throwable er)
      {
        // Any exception here, including a null URL, reports the getIpv4Host() entry by its text.
        invalidHosts.add(info.getIpv4Host());
      }
      try
      {
        // The second entry is tried whether or not the first failed, so both failures can appear
        // in one message.
        String sHost = info.getIpv6HostInfo(false).getHost();
        InetAddress address = InetAddress.getByName(sHost);
        cache.put(sHost, new HashSet<>(Collections.singletonList(address.getHostAddress())));
      }
      catch (Throwable er)
      {
        invalidHosts.add(info.getIpv6Host());
      }
    }
    if (!invalidHosts.isEmpty())
      return activity.getString(2131952857, TextUtils.join(", ", invalidHosts));
    try
    {
      DownloadManager2.get(activity).setDnsCache(cache);
    }
    catch (Throwable er)
    {
      // A failure while storing the cache is only printed, and validation still reports success by
      // returning null.
      er.printStackTrace();
    }
    return null;
  }

  @Override
  public void onSuccess2(CharSequence result)
  {
    onDnsValidated(result);
  }

  public void onDnsValidated(CharSequence result)
  {
    // An empty or null result means validation passed. The switch states are copied into info
    // before saveDns so they are saved together with the entries.
    if (AppUtils.isEmpty(result))
    {
      info.setCustom(enableSwitch.isChecked());
      info.setIpv4Enabled(secureSwitch.isChecked());
      info.setIpv6Enabled(cacheSwitch.isChecked());
      AppUtils.getSettings(activity).saveDns(info, true);
      dialog.dismiss();
    }
    else
    {
      new MaterialDialog.Builder(activity)
          .title(2131954034)
          .cancelable(false)
          .content(result)
          .positiveText(2131951685)
          .show();
    }
  }
}
