package com.tencent.yybsdk.apkpatch.device;

/**
 * Vendor ROMs other than MIUI, told apart by a build property each, as MiuiUtils does.
 */
public class VendorRomUtils {

	/**
	 * Checked in this order; the first property found wins, so a build that sets more than one
	 * reports the earlier ROM.
	 */
	private static final String[][] ROMS = {
			{ "EMUI", "ro.build.version.emui" },
			{ "ColorOS", "ro.build.version.opporom" },
			{ "Funtouch", "ro.vivo.os.version" },
			{ "Flyme", "ro.flyme.version.id" },
	};

	public static boolean isVendorRom() {
		// A found ROM always has a non-empty name, so an empty name means no property matched.
		return !getVendorRomInfo()[0].equals("");
	}

	/**
	 * Returns {ROM name, version} of the first ROM whose property is present, else {"", ""}.
	 */
	public static String[] getVendorRomInfo() {
		BuildProperties prop = BuildProperties.getInstance();
		for (String[] rom : ROMS) {
			String version = prop.getProperty(rom[1], null);
			if (version != null) {
				return new String[] { rom[0], version };
			}
		}
		return new String[] { "", "" };
	}
}
