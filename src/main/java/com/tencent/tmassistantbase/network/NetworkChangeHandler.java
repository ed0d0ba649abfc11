/*
 * Receives the delayed message 67 that NetworkMonitorReceiver posts and calls that receiver's
 * notifyListeners if it still exists.
 */
package com.tencent.tmassistantbase.network;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

  class NetworkChangeHandler extends Handler
  {
    /**
     * Weak, so this handler, kept in a static field, doesn't hold the receiver alive; once
     * collected, messages are dropped.
     */
    private WeakReference receiverRef;

    public NetworkChangeHandler(NetworkMonitorReceiver receiver)
    {
      this.receiverRef = new WeakReference(receiver);
    }

    public void handleMessage(Message msg)
    {
      NetworkMonitorReceiver receiver = (NetworkMonitorReceiver)this.receiverRef.get();
      if ((msg.what == 67) && (receiver != null))
      {
        receiver.notifyListeners();
      }
    }
  }
