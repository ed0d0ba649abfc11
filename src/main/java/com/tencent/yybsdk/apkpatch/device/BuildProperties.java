/*
 * Reads build.prop from the system root directory into a Properties table and answers lookups with
 * a fallback default. Every getInstance call rereads the file; if reading fails the table stays
 * empty, so each lookup returns its default.
 */
package com.tencent.yybsdk.apkpatch.device;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class BuildProperties {

	private final Properties properties;

	private BuildProperties() {
		properties = new Properties();
		FileInputStream stream = null;
		try {
			File file = new File(Environment.getRootDirectory(), "build.prop");
			stream = new FileInputStream(file);
			properties.load(stream);
		} catch (final Exception e) {
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (final Exception ex) {
				}
			}
		}
	}

	public static BuildProperties getInstance() {
		return new BuildProperties();
	}

	public String getProperty(final String name, final String def) {
		return properties.getProperty(name, def);
	}

}
