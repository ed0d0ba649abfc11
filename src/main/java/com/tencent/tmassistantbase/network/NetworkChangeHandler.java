package com.tencent.tmassistantbase.network;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

  /**
   * Holds the receiver only weakly so the static handler does not keep it alive; if it has been
   * collected, queued messages are dropped.
   */
  class NetworkChangeHandler extends Handler
  {
    private WeakReference receiverRef;

    public NetworkChangeHandler(NetworkMonitorReceiver paramNetworkMonitorReceiver)
    {
      this.receiverRef = new WeakReference(paramNetworkMonitorReceiver);
    }

    public void handleMessage(Message paramMessage)
    {
      NetworkMonitorReceiver localNetworkMonitorReceiver = (NetworkMonitorReceiver)this.receiverRef.get();
      // Messages other than 67 are ignored.
      if ((paramMessage.what == 67) && (localNetworkMonitorReceiver != null))
      {
        localNetworkMonitorReceiver.notifyListeners();
      }
    }
  }
