package com.tencent.tmassistantbase.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The context the SDK is given by its host, and what the SDK reads of the device through it.
 */
public class AppEnvironment
{
  private static AppEnvironment instance = null;
  private Context context;

  public static synchronized AppEnvironment getInstance()
  {
    if (instance == null)
    {
      instance = new AppEnvironment();
    }
    return instance;
  }

  public Context getContext()
  {
    return this.context;
  }

  public void setContext(Context context)
  {
    // Kept by the process-wide instance until set again; set this before anything reads it.
    this.context = context;
  }

  /**
   * The active network's APN name, "" when there is no context, no active network or no name.
   */
  public static String getApnName()
  {
    // Until the host calls setContext there is no context, and this gives "".
    Context context = getInstance().getContext();
    if (context == null)
    {
      return "";
    }
    // Either the active network or its extra info may be missing; both give "".
    NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    if (info == null || info.getExtraInfo() == null)
    {
      return "";
    }
    return info.getExtraInfo();
  }
}
