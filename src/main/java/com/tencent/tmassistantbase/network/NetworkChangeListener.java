/*
 * Callback that NetworkMonitorReceiver's notifyListeners invokes after connectivity broadcasts
 * settle.
 */
package com.tencent.tmassistantbase.network;

public interface NetworkChangeListener
{
  void onNetworkChanged();
}
