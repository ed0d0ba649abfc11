package com.tencent.tmassistantbase.network;

import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Base for tasks that fetch JSON on a background thread and report through onResult.
 */
public abstract class HttpJsonTask
{
  protected HttpURLConnection connection = null;
  protected InputStream inputStream = null;
  protected Thread thread = null;

  protected abstract void onResult(JSONObject result, int errorCode);

  /**
   * Starts at most one thread while no connection is open and no earlier thread runs; it always
   * returns false, whether or not a thread was started.
   */
  protected synchronized boolean execute(String url)
  {
    if (!TextUtils.isEmpty(url))
    {
      if ((this.connection == null) && ((this.thread == null) || !this.thread.isAlive()))
      {
        this.thread = new Thread(new HttpJsonRunnable(this, url));
        this.thread.start();
      }
      return false;
    }
    return false;
  }
}
