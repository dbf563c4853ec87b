/*
 * Shows rewarded ads by placement and forwards loading, initialisation and enabling to a separate
 * loader. showAd looks up the RewardedAdLoader for a placement in a concurrent map and reports a
 * missing one through the ErrorHandler. Otherwise it remembers that loader and calls show on the
 * main thread.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AdAdapter implements AdNetworkAdapter2
{
  /**
   * Target of loadAd, initialize and setEnabled; the constructor leaves it null, so it must be
   * assigned before any of those runs.
   */
  public AdLoader3 loader;
  /**
   * Keyed by placement name; being a ConcurrentHashMap, it allows lookups alongside writes from
   * other threads, and a null key throws.
   */
  public Map<String, RewardedAdLoader> placements;
  public RewardedAdLoader rewardedLoader;
  
  public ErrorHandler errorHandler;
  
  public AdAdapter(ErrorHandler paramErrorHandler)
  {
    this.placements = new ConcurrentHashMap<>();
    this.errorHandler = paramErrorHandler;
  }
  
  @Override
  public void showAd(final Activity paramActivity, String paramString1, String paramString2)
  {
    // paramString2 is the placement key, while paramString1 is only used in the error report.
    final RewardedAdLoader localObject = this.placements.get(paramString2);
    if (localObject == null)
    {
      // On a miss the method returns without touching rewardedLoader, so the previously shown
      // loader stays recorded.
      this.errorHandler.handleError(AdErrors.create(paramString2, paramString1, "Could not find ad for placement '" + paramString2 + "'."));
      return;
    }
    // The loader is stored before posting, and show runs on the main thread with the loader found
    // for this placement.
    this.rewardedLoader = localObject;
    MainThread.post(new Runnable()
    {
      @Override
      public void run()
      {
        localObject.show(paramActivity);
      }
    });
  }
  
  @Override
  public void loadAd(Context paramContext, String paramString, AdType2 paramAdType2, AdInitCallback paramAdInitCallback)
  {
    this.loader.loadAd(paramContext, paramString, paramAdType2, paramAdInitCallback);
  }
  
  @Override
  public void initialize(Context paramContext, List paramList, AdInitCallback paramAdInitCallback)
  {
    this.loader.initialize(paramContext, paramList, paramAdInitCallback);
  }
  
  @Override
  public void setEnabled(Context paramContext, boolean paramBoolean, AdInitCallback paramAdInitCallback)
  {
    this.loader.setEnabled(paramContext, paramBoolean, paramAdInitCallback);
  }
}
