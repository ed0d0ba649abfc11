/*
 * isMiui is true when any of three ROM version keys exists in build.prop, and getMiuiVersionInfo
 * returns a fixed label plus that version name, or "0" when the key is absent.
 */
package com.tencent.yybsdk.apkpatch.device;

public class MiuiUtils {

	public static boolean isMiui() {
		BuildProperties prop = BuildProperties.getInstance();
		return prop.getProperty("ro.miui.ui.version.code", null) != null
				|| prop.getProperty("ro.miui.ui.version.name", null) != null
				|| prop.getProperty("ro.miui.internal.storage", null) != null;
	}

	public static String[] getMiuiVersionInfo() {
		String[] ret = { "MIUI", "0" };
		try {
			BuildProperties buildProperties = BuildProperties.getInstance();
			
			ret[1] = buildProperties.getProperty("ro.miui.ui.version.name", "0");
			
		} catch (Exception e) {
		}
		return ret;
	}
}
