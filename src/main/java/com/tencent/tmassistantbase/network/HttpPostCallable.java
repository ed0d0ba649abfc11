/*
 * Sends one POST body to the server address from ServerConfig on a worker thread and reports the
 * outcome to the owning HttpPostTask through onResponse. The open connection lives in the owner's
 * connection field, so the owner's cancel can disconnect it mid-request, and the finally block
 * disconnects and clears it. Each return statement gives HttpPostTask.RESULT_OK, so success or
 * failure reaches the owner only through the error code passed to onResponse: 0 with the body, 701
 * for a non-200 status or a short body, or errorCode's mapping of a thrown exception.
 */
package com.tencent.tmassistantbase.network;

import android.text.TextUtils;

import com.tencent.tmassistantbase.common.ServerConfig;
import com.tencent.tmassistantbase.util.AppEnvironment;
import com.tencent.tmassistantbase.util.DebugLog;
import com.tencent.tmassistantbase.util.StreamUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.Callable;

 class HttpPostCallable  implements Callable
{
	/**
	 * Shared with HttpPostTask: this callable writes the owner's connection field, which the
	 * owner's execute and cancel also read under the owner's lock.
	 */
	final HttpPostTask owner;
	final byte[] requestData;

	HttpPostCallable(HttpPostTask httpPostTask, byte[] requestData)
	  {
	    this.owner = httpPostTask;
	    this.requestData = requestData;
	  }

	  public Integer postData()
	  {
	    InputStream is = null;
	    OutputStream os = null;
	      try
	      {
	        URL url = new URL(ServerConfig.getInstance().getServerUrl());
	        DebugLog.log("PostHttpRequest", "jxlhPush serverUrl=" + url);
	        String apnName = AppEnvironment.getApnName();
	        if (!TextUtils.isEmpty(apnName))
	        {
	          // WAP access points need to go through the carrier's HTTP proxy
	          if ((apnName.equalsIgnoreCase("cmwap")) || (apnName.equalsIgnoreCase("3gwap")) || (apnName.equalsIgnoreCase("uniwap")))
	          {
	            // The APN names cmwap, 3gwap and uniwap use proxyHost; ctwap below uses
	            // backupProxyHost; both use proxyPort.
	            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ProxyConfig.proxyHost, ProxyConfig.proxyPort));
	            this.owner.connection = ((HttpURLConnection)url.openConnection(proxy));
	          }
	          else if (apnName.equalsIgnoreCase("ctwap"))
	          {
	            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ProxyConfig.backupProxyHost, ProxyConfig.proxyPort));
	            this.owner.connection = ((HttpURLConnection)url.openConnection(proxy));
	          }
	        }
	        // Falls back to a direct connection when the APN is empty or matched no proxy branch.
	        if (this.owner.connection == null) {
	        	this.owner.connection = ((HttpURLConnection)url.openConnection());
	        }
	        this.owner.connection.setDoOutput(true);
	        this.owner.connection.setDoInput(true);
	        this.owner.connection.setUseCaches(false);
	        this.owner.connection.addRequestProperty("User-Agent", "AssistantDownloader");
	        this.owner.connection.addRequestProperty("Content-Type", "application/octet-stream");
	        // Both limits are 30 seconds; exceeding either throws SocketTimeoutException, which
	        // errorCode maps to 602.
	        this.owner.connection.setConnectTimeout(30000);
	        this.owner.connection.setReadTimeout(30000);
	        // With doOutput set, HttpURLConnection sends the request as a POST once the body is
	        // written.
	        os = this.owner.connection.getOutputStream();
	        os.write(this.requestData);
	        os.flush();
	        is = this.owner.connection.getInputStream();
	        // HttpURLConnection's getInputStream throws for error statuses, so those usually reach
	        // the catch with 604; 701 here covers other non-200 codes such as 204.
	        if (this.owner.connection.getResponseCode() == HttpURLConnection.HTTP_OK)
	        {
	          if (is != null)
	          {
	            byte[] response = StreamUtils.readAll(is);
	            // The body must be longer than 4 bytes: a 4-byte reply reports 701 with no data, a
	            // 5-byte reply reports 0 with the bytes.
	            if ((response != null) && (response.length > 4))
	            {
	              this.owner.onResponse(this.requestData, response, 0);
	              return HttpPostTask.RESULT_OK;
	            }
	            this.owner.onResponse(this.requestData, null, 701);
	            return HttpPostTask.RESULT_OK;
	          }
	          this.owner.onResponse(this.requestData, null, 701);
	          return HttpPostTask.RESULT_OK;
	        }
	        this.owner.onResponse(this.requestData, null, 701);
	        return HttpPostTask.RESULT_OK;
	      }
	      catch (Exception e)
	      {
	        e.printStackTrace();
	        // The request bytes go back with the code so the owner can match or retry the failed
	        // request.
	        this.owner.onResponse(this.requestData, null, errorCode(e));
	        return HttpPostTask.RESULT_OK;
	      } finally{
	        // Streams are closed before the connection is disconnected below, and a failing close
	        // is only logged.
	        if (is != null)
	          try
	          {
	            is.close();
	          }
	          catch (Exception ex)
	          {
	            ex.printStackTrace();
	          }
	        if (os != null)
	          try
	          {
	            os.close();
	          }
	          catch (Exception ex)
	          {
	            ex.printStackTrace();
	          }
	        // Clearing the connection here reopens HttpPostTask.execute and HttpJsonTask-style
	        // guards for the next request; under the owner's lock, as cancel clears it too.
	        synchronized (this.owner)
	        {
	          // cancel may already have disconnected and nulled the connection, hence the check.
	          if (this.owner.connection != null)
	          {
	            this.owner.connection.disconnect();
	            this.owner.connection = null;
	          }
	        }
	      }
	  }

	  /**
	   * The code a failed request reports, here and in HttpJsonRunnable: 700 a malformed address, 1 a
	   * refused connection (the same number as RESULT_OK's value, but a separate code), 602 a
	   * timeout, 604 anything else.
	   */
	  static int errorCode(Exception e)
	  {
	    // These exception types don't subclass one another, so the order of checks doesn't change
	    // the result; for example a FileNotFoundException falls through to 604.
	    if (e instanceof MalformedURLException)
	      return 700;
	    if (e instanceof ConnectException)
	      return 1;
	    if (e instanceof SocketTimeoutException)
	      return 602;
	    return 604;
	  }

	  /**
	   * The executor's Future therefore yields RESULT_OK once postData finishes.
	   */
	  public Object call()
	  {
	    return postData();
	  }
}
