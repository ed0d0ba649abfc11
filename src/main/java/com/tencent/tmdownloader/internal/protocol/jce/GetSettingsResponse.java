/*
 * Decodes and encodes a settings reply in JCE form: field tag 0 is a required int result code and
 * tag 1 is an optional list of SettingsCfg entries.
 */
package com.tencent.tmdownloader.internal.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.tmassistantbase.jce.SettingsCfg;

import java.util.ArrayList;

/**
 * config获取应答<br>
 * 说明：GetSettingsResponse是返回的数据类型,该类实现了jce.JceStruct对象的序列化。
 */
public final class GetSettingsResponse extends JceStruct {
  static ArrayList defaultSettings;
  public int ret = 0;
  public ArrayList settings = null;

  public GetSettingsResponse(){}
  public GetSettingsResponse(int ret, ArrayList settings) {
    this.ret = ret;
    this.settings = settings;
  }

  public void readFrom(JceInputStream jis) {
    this.ret = jis.read(this.ret, 0, true);
    // The static one-element prototype list is built on the first read and then shared by all
    // instances; JCE uses its SettingsCfg element to know what type to decode for each list item.
    if (GetSettingsResponse.defaultSettings == null) {
      GetSettingsResponse.defaultSettings = new ArrayList();
      SettingsCfg cfg = new SettingsCfg();
      GetSettingsResponse.defaultSettings.add(cfg);
    }
    this.settings = (ArrayList) jis.read(GetSettingsResponse.defaultSettings, 1, false);
  }

  public void writeTo(JceOutputStream jos) {
    jos.write(this.ret, 0);
    if (this.settings != null) {
      jos.write(this.settings, 1);
    }
  }
}
