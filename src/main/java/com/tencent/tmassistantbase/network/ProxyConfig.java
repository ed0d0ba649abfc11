/*
 * Mutable static HTTP proxy endpoints that HttpPostCallable uses for WAP access points.
 */
package com.tencent.tmassistantbase.network;

public class ProxyConfig
{
  public static String backupProxyHost = "10.0.0.200";
  public static String proxyHost = "10.0.0.172";
  public static int proxyPort = 80;
}
