/*
 * Tracks whether the screen is on using a process-wide flag, which a receiver for SCREEN_ON and
 * SCREEN_OFF broadcasts keeps current, and notifies listeners keyed by view. The receiver is
 * registered lazily on the application context the first time register, isScreenOn(Context) or
 * addListener runs, and the flag is seeded from PowerManager at that point. Listeners sit in a
 * WeakHashMap, so an entry can be dropped once its view is no longer strongly reachable.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.view.View;

import java.util.WeakHashMap;

public abstract class ScreenStateMonitor
{
  public static final IntentFilter screenFilter;
  public static final WeakHashMap<View, ScreenListener> listeners = new WeakHashMap();
  public static boolean registered;
  public static final BroadcastReceiver screenReceiver;
  public static boolean screenOn;
  
  static
  {
    screenReceiver = new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent)
      {
        synchronized (ScreenStateMonitor.class)
        {
          // The filter lets through only the two screen actions, so anything other than SCREEN_ON
          // means off.
          setScreenOn("android.intent.action.SCREEN_ON".equals(paramAnonymousIntent.getAction()));
        }
        // Iteration holds the map's lock, as do addListener and removeListener, because a
        // WeakHashMap is not thread-safe.
        synchronized (ScreenStateMonitor.listeners)
        {
          for (ScreenStateMonitor.ScreenListener localListener : ScreenStateMonitor.listeners.values()) {
            // Each listener receives the flag value as just set.
            localListener.onScreenChanged(ScreenStateMonitor.isScreenOn());
          }
        }
      }
    };
    IntentFilter localIntentFilter = new IntentFilter();
    screenFilter = localIntentFilter;
    localIntentFilter.addAction("android.intent.action.SCREEN_ON");
    localIntentFilter.addAction("android.intent.action.SCREEN_OFF");
  }
  
  public static boolean setScreenOn(boolean paramBoolean)
  {
    screenOn = paramBoolean;
    return paramBoolean;
  }
  
  public static boolean isScreenOn(Context paramContext)
  {
    register(paramContext);
    return screenOn;
  }
  
  public static boolean isScreenOn()
  {
    // Unlike the Context overload, this one does not register, so it returns the default false
    // until something registers.
    return screenOn;
  }
  
  public static void removeListener(View paramView)
  {
    // Before registration the map is empty, because addListener always registers before inserting.
    if (!registered) {
      return;
    }
    synchronized (listeners)
    {
      listeners.remove(paramView);
      return;
    }
  }
  
  public static synchronized void register(Context paramContext)
  {
    if (registered) {
      return;
    }
    synchronized (ScreenStateMonitor.class)
    {
      if (registered) {
        return;
      }
      // Seeding from PowerManager makes the flag correct before the first broadcast arrives.
      screenOn = ((PowerManager)paramContext.getSystemService("power")).isScreenOn();
      // The receiver is registered on the application context, so it is tied to the process rather
      // than to the caller's activity.
      paramContext.getApplicationContext().registerReceiver(screenReceiver, screenFilter);
      registered = true;
      return;
    }
  }
  
  public static void addListener(View paramView, ScreenListener paramScreenListener)
  {
    register(paramView.getContext());
    synchronized (listeners)
    {
      // A second call for the same view replaces its earlier listener, so each view has at most
      // one listener.
      listeners.put(paramView, paramScreenListener);
      return;
    }
  }
  
  public static abstract interface ScreenListener
  {
    public abstract void onScreenChanged(boolean paramBoolean);
  }
}
