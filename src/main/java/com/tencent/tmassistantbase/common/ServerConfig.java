package com.tencent.tmassistantbase.common;

/**
 * The SDK server's address, from the system property "tmassistant.server_url" (for example
 * http://127.0.0.1:8080/), set by the host before the SDK posts.
 */
public class ServerConfig
{
  private static ServerConfig instance = null;

  public static synchronized ServerConfig getInstance()
  {
    if (instance == null)
    {
      instance = new ServerConfig();
    }
    return instance;
  }

  public String getServerUrl()
  {
    // Read on every call, so a later change is seen; null while the property is unset.
    return System.getProperty("tmassistant.server_url");
  }
}
