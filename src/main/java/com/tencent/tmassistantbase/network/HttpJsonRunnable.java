package com.tencent.tmassistantbase.network;

import com.tencent.tmassistantbase.util.StreamUtils;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The GET that HttpJsonTask.execute starts: the body, parsed as JSON, reaches onResult with
 * code 0, and failures get HttpPostCallable's codes (errorCode). The owner's connection is set while the
 * request runs and cleared after, which reopens execute for the next request.
 */
class HttpJsonRunnable implements Runnable
{
  final HttpJsonTask owner;
  final String url;

  HttpJsonRunnable(HttpJsonTask httpJsonTask, String url)
  {
    this.owner = httpJsonTask;
    this.url = url;
  }

  public void run()
  {
    try
    {
      this.owner.connection = (HttpURLConnection) new URL(this.url).openConnection();
      this.owner.connection.setConnectTimeout(30000);
      this.owner.connection.setReadTimeout(30000);
      // Any status but 200 reports 701 without reading the body.
      if (this.owner.connection.getResponseCode() != HttpURLConnection.HTTP_OK)
      {
        this.owner.onResult(null, 701);
        return;
      }
      this.owner.inputStream = this.owner.connection.getInputStream();
      byte[] body = StreamUtils.readAll(this.owner.inputStream);
      // A body that is not a JSON object throws and lands in the catch, so onResult gets
      // HttpPostCallable.errorCode's code instead of 0.
      this.owner.onResult(new JSONObject(new String(body, "UTF-8")), 0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.owner.onResult(null, HttpPostCallable.errorCode(e));
    }
    finally
    {
      try
      {
        if (this.owner.inputStream != null)
        {
          this.owner.inputStream.close();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      // Cleared even when close fails; the connection is cleared last, which reopens execute for
      // the next request.
      this.owner.inputStream = null;
      if (this.owner.connection != null)
      {
        this.owner.connection.disconnect();
        this.owner.connection = null;
      }
    }
  }
}
