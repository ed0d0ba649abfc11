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

/**
 * Singleton broadcast receiver that collapses bursts of connectivity changes into one delayed
 * notification to every registered listener.
 */
public class NetworkMonitorReceiver  extends BroadcastReceiver
{
  protected static NetworkMonitorReceiver instance = null;
  protected static Handler sHandler;
  protected boolean registered = false;
  ArrayList listeners = new ArrayList();

  public static synchronized NetworkMonitorReceiver getInstance()
  {
    if (instance == null)
    {
      instance = new NetworkMonitorReceiver();
    }
    return instance;
  }

  public void addListener(NetworkChangeListener paramNetworkChangeListener)
  {
    // Null and duplicate listeners are ignored, so each listener is notified at most once per
    // change.
    if ((!this.listeners.contains(paramNetworkChangeListener)) && (paramNetworkChangeListener != null))
    {
      this.listeners.add(paramNetworkChangeListener);
    }
  }

  public void register()
  {
    Context localContext = AppEnvironment.getInstance().getContext();
    if (localContext != null)
    {
      IntentFilter localIntentFilter = new IntentFilter();
      localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
      try
      {
        // The registered flag is set only after this call succeeds, which lets unregister skip
        // contexts this receiver never joined.
        localContext.registerReceiver(this, localIntentFilter);
        this.registered = true;
      }
      catch (Throwable localThrowable)
      {
        this.registered = false;
        localThrowable.printStackTrace();
      }
    }
  }

  public void removeListener(NetworkChangeListener paramNetworkChangeListener)
  {
    if (paramNetworkChangeListener != null)
    {
      this.listeners.remove(paramNetworkChangeListener);
    }
  }

  public void unregister()
  {
    if (instance == null)
    {
      return;
    }
    Context localContext = AppEnvironment.getInstance().getContext();
    if (localContext != null)
    {
      try
      {
    	  // The flag guard keeps a second unregister from unregistering a receiver that is no
    	  // longer registered.
    	  if (this.registered == true) {
    		  localContext.unregisterReceiver(this);
    		  this.registered = false;
    	  }
      }
      catch (Throwable localThrowable)
      {
        localThrowable.printStackTrace();
      }
    }
  }

    public void notifyListeners(){
        Iterator localIterator = listeners.iterator();
        while (true){
            if (!localIterator.hasNext())
                return;
            ((NetworkChangeListener) localIterator.next()).onNetworkChanged();
        }
    }

  public void onReceive(Context paramContext, Intent paramIntent)
  {
    TMLog.i("NetworkMonitorReceiver", "network changed!");
    // The handler is created lazily on the first broadcast; after that, any pending message is
    // dropped so only the latest change fires.
    if (sHandler == null)
    {
      sHandler = new NetworkChangeHandler(this);
    }
    else
    {
      sHandler.removeMessages(67);
    }
    Message localMessage = Message.obtain();
    // Message 67 is the only code NetworkChangeHandler acts on; both sides must keep the same
    // value.
    localMessage.what = 67;
    // debounce bursts of connectivity broadcasts
    sHandler.sendMessageDelayed(localMessage, 3500L);
  }
}
