package com.tencent.tmassistantbase.network;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs one binary POST at a time; the callable fills and clears connection while the request is in
 * flight.
 */
public abstract class HttpPostTask
{
  static final Integer RESULT_OK = Integer.valueOf(1);
  protected HttpURLConnection connection = null;
  protected Future future = null;

  /**
   * Interrupts the running request and drops the connection, so a later execute can start a new
   * one.
   */
  public synchronized void cancel()
  {
    if ((this.future != null) && (!this.future.isCancelled()) && (!this.future.isDone()))
    {
      this.future.cancel(true);
    }
    this.future = null;
    if (this.connection != null)
    {
      this.connection.disconnect();
      this.connection = null;
    }
  }

  protected abstract void onResponse(byte[] request, byte[] response, int errorCode);

  protected synchronized boolean execute(byte[] requestData)
  {
    // A null body, or a request already in progress (submitted or connected), starts nothing; the
    // return value is always false.
    if ((requestData != null) && (this.connection == null) && ((this.future == null) || this.future.isDone()))
    {
      // Each call creates a new single-thread executor for the submitted callable; its thread ends
      // with the request.
      ExecutorService executor = Executors.newSingleThreadExecutor();
      this.future = executor.submit(new HttpPostCallable(this, requestData));
      executor.shutdown();
    }
    return false;
  }
}
