/*
 * Callbacks for an ad's load, load failure with code and message, open, click and close.
 */
package app.core;

public abstract interface AdListener2
{
  public abstract void onAdClicked();
  
  public abstract void onAdClosed();
  
  public abstract void onAdFailedToLoad(int paramInt, String paramString);
  
  public abstract void onAdLoaded();
  
  public abstract void onAdOpened();
}
