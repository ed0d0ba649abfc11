/*
 * Listens for connectivity-change broadcasts and, once they stop arriving for 3.5 seconds, calls
 * onNetworkChanged on each registered listener. getInstance gives a lazily created shared
 * instance; register needs an AppEnvironment context, and unregister undoes it only when
 * registration succeeded. Each broadcast drops the pending message 67 on the static handler and
 * posts a new one, so a burst yields a single notification, which NetworkChangeHandler turns into
 * a notifyListeners call.
 */
package com.tencent.tmassistantbase.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.tencent.tmassistantbase.util.AppEnvironment;
import com.tencent.tmassistantbase.util.TMLog;

import java.util.ArrayList;
import java.util.Iterator;

public class NetworkMonitorReceiver  extends BroadcastReceiver
{
  protected static NetworkMonitorReceiver instance = null;
  /**
   * Created on the first broadcast, so it is bound to the looper of the thread that ran onReceive
   * then.
   */
  protected static Handler sHandler;
  protected boolean registered = false;
  /**
   * addListener keeps this free of nulls and duplicates; listeners are called in insertion order.
   */
  ArrayList listeners = new ArrayList();

  public static synchronized NetworkMonitorReceiver getInstance()
  {
    if (instance == null)
    {
      instance = new NetworkMonitorReceiver();
    }
    return instance;
  }

  public void addListener(NetworkChangeListener listener)
  {
    if ((!this.listeners.contains(listener)) && (listener != null))
    {
      this.listeners.add(listener);
    }
  }

  public void register()
  {
    Context context = AppEnvironment.getInstance().getContext();
    if (context != null)
    {
      IntentFilter filter = new IntentFilter();
      filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
      try
      {
        context.registerReceiver(this, filter);
        // unregister relies on this flag, since Android throws IllegalArgumentException when
        // unregistering a receiver it doesn't know.
        this.registered = true;
      }
      catch (Throwable e)
      {
        this.registered = false;
        e.printStackTrace();
      }
    }
  }

  public void removeListener(NetworkChangeListener listener)
  {
    if (listener != null)
    {
      this.listeners.remove(listener);
    }
  }

  public void unregister()
  {
    // This checks the static singleton, not this object.
    if (instance == null)
    {
      return;
    }
    Context context = AppEnvironment.getInstance().getContext();
    if (context != null)
    {
      try
      {
    	  if (this.registered == true) {
    		  context.unregisterReceiver(this);
    		  this.registered = false;
    	  }
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
    }
  }

    /**
     * Iterates the live list, so a listener must not add or remove listeners from inside
     * onNetworkChanged.
     */
    public void notifyListeners(){
        Iterator iterator = listeners.iterator();
        while (true){
            if (!iterator.hasNext())
                return;
            ((NetworkChangeListener) iterator.next()).onNetworkChanged();
        }
    }

  public void onReceive(Context context, Intent intent)
  {
    TMLog.i("NetworkMonitorReceiver", "network changed!");
    if (sHandler == null)
    {
      sHandler = new NetworkChangeHandler(this);
    }
    else
    {
      // Restarts the 3500 ms wait: broadcasts at 0 s and 2 s give one notification at 5.5 s.
      sHandler.removeMessages(67);
    }
    Message msg = Message.obtain();
    msg.what = 67;
    // debounce bursts of connectivity broadcasts
    sHandler.sendMessageDelayed(msg, 3500L);
  }
}
