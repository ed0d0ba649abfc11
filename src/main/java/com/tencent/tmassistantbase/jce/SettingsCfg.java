package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One entry of GetSettingsResponse's settings list. Nothing reads a field of it, so it carries
 * none of its own.
 */
public final class SettingsCfg extends JceStruct
{
  /**
   * Both are empty, since the class has no fields to read or write.
   */
  public void readFrom(JceInputStream jis)
  {
  }

  public void writeTo(JceOutputStream jos)
  {
  }
}
