/*
 * Holds push message fields as public mutable values, with strings defaulting to empty and numbers
 * to zero.
 */
package com.tencent.tmselfupdatesdk;

public class PushInfo
{
  public String actionUrl = "";
  public String content = "";
  public String detailContent = "";
  public long id = 0L;
  public int pushType = 0;
  public String title = "";
  public int type = 0;
}
