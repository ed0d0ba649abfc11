/*
 * Describes the device's current connection for reporting, using a context handed in through the
 * singleton's attachContext. getNetworkType reduces the active network to a small code, and
 * getNetworkDetail builds on it: Wi-Fi yields the code plus the SSID, and mobile yields the code
 * plus the cell identity from getCellLocationInfo. The same first attachContext call also builds a
 * shared SDK header string, which getSdkInfo returns. Calls made before a context is attached
 * return 0 or "" from getNetworkType and getSdkInfo.
 */
package com.tencent.yybsdk.apkpatch.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.tencent.yybsdk.apkpatch.device.SdkConfig;
import com.tencent.yybsdk.apkpatch.device.SdkInfoBuilder;

import java.util.List;

public class NetworkInfoCollector {
	private static NetworkInfoCollector instance = null;
	private Context context;
	/**
	 * Keeps the SDK header from being rebuilt when attachContext is called again with another
	 * context.
	 */
	private boolean initialized = false;
	private static String sdkInfo = "";
	private static int reportCount = 0;

	private NetworkInfoCollector() {
	}

	public static synchronized NetworkInfoCollector getInstance() {
		if (instance == null) {
			instance = new NetworkInfoCollector();
		}
		return instance;
	}

	/**
	 * Returns false and changes nothing for a null context. After the first successful run, only
	 * the context field moves on later attaches.
	 */
	private boolean init(Context context) {
		if (context == null) {
			return false;
		}
		if (!initialized) {
			SdkConfig.initScreenSize(context);
			sdkInfo = new SdkInfoBuilder().getHeaderFor(context, "100", "TMUpdateSDK",
					"100", "", "NA", SdkConfig.buildType.ordinal());
			reportCount = 0;
			initialized = true;
		}
		return true;
	}

	public void attachContext(Context context) {
		this.context = context;
		init(context);
	}

	/**
	 * Returns 0 when there is no context, the network-state permission is denied, there is no
	 * active network, or anything throws. GPRS, EDGE and CDMA map to 2; LTE and subtype 19 map to
	 * 4; any other mobile subtype maps to 3.
	 */
	public int getNetworkType() {
		int networkType = 0;
		if (context == null) {
			return networkType;
		}
		try {
			if (PackageManager.PERMISSION_DENIED == context
					.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE")) {
				return networkType;
			}
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo == null) {
				return networkType;
			}
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				networkType = 1;
			} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				int subtype = netInfo.getSubtype();
				if (subtype == TelephonyManager.NETWORK_TYPE_GPRS
						|| subtype == TelephonyManager.NETWORK_TYPE_EDGE
						|| subtype == TelephonyManager.NETWORK_TYPE_CDMA) {
					networkType = 2;
				} else if (subtype == TelephonyManager.NETWORK_TYPE_LTE
						|| subtype == 19) {
					networkType = 4;
				} else {
					networkType = 3;
				}
			}
		} catch (Exception e) {
		}
		return networkType;
	}

	/**
	 * Returns "mcc:mnc:lac:ci", with -1 for each part that cannot be read. The operator string is
	 * split after its third digit, so "31026" gives mcc 310 and mnc 26. A string of three
	 * characters or fewer leaves both at -1.
	 */
	public String getCellLocationInfo() {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int mcc = -1, mnc = -1, lac = -1, ci = -1;
		String netOperator = telephonyManager.getNetworkOperator();
		if (!TextUtils.isEmpty(netOperator) && netOperator.length() > 3) {
			mcc = Integer.parseInt(netOperator.substring(0, 3));
			mnc = Integer.parseInt(netOperator.substring(3));
		}
		// Without location access the platform refuses the cell lookups; lac and ci stay -1.
		try {
			// On LTE, only the first CellInfo entry is used, and only if it is a CellInfoLte; its
			// TAC fills the lac slot.
			if (getNetworkType() == 4) // LTE
			{
				List<CellInfo> allCellInfos = telephonyManager.getAllCellInfo();
				if (allCellInfos != null && allCellInfos.size() > 0) {
					CellInfo cellInfo = allCellInfos.get(0);
					if (cellInfo instanceof CellInfoLte) {
						CellIdentityLte cellIdentity = ((CellInfoLte) cellInfo)
								.getCellIdentity();
						lac = cellIdentity.getTac();
						ci = cellIdentity.getCi();
					}
				}
			} else {
				int phoneType = telephonyManager.getPhoneType();
				if (phoneType == TelephonyManager.PHONE_TYPE_GSM)
				{
					GsmCellLocation gsmCellLocation = (GsmCellLocation) telephonyManager
							.getCellLocation();
					if (gsmCellLocation != null) {
						lac = gsmCellLocation.getLac();
						ci = gsmCellLocation.getCid();
					}
				} else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA)
				{
					CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) telephonyManager
							.getCellLocation();
					if (cdmaCellLocation != null) {
						// On CDMA, the lac and ci slots carry the network id and the base station
						// id instead.
						lac = cdmaCellLocation.getNetworkId();
						ci = cdmaCellLocation.getBaseStationId();
					}
				}
			}
		} catch (SecurityException e) {
		}
		return mcc + ":" + mnc + ":" + lac + ":" + ci;
	}

	/**
	 * Returns "" when there is no network. Wi-Fi gives "1:" followed by the SSID with its double
	 * quotes stripped, so a quoted SSID home becomes "1:home". Mobile gives, for example,
	 * "3:310:26:lac:ci".
	 */
	public String getNetworkDetail() {
		String networkDetail = "";
		int networkType = getNetworkType();
		if (networkType == 0)
		{
			networkDetail = "";
		} else if (networkType == 1) // 1 WIFI, 2 2G, 3 3G, 4 4G, 0 none
		{
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			String ssid = info != null ? info.getSSID() : "";
			ssid = ssid.replace("\"", "");
			networkDetail = networkType + ":" + ssid;
		} else {
			networkDetail = networkType + ":" + getCellLocationInfo();
		}
		return networkDetail;
	}

	public String getSdkInfo() {
		return sdkInfo;
	}
}
