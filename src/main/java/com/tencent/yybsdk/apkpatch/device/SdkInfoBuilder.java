package com.tencent.yybsdk.apkpatch.device;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

/**
 * 拼装设备与渠道信息字符串
 */
public final class SdkInfoBuilder{
    final String sdkTag = "NA"; // sdk唯一ID

    private String productId = "NA"; // 客户端产品号

    private String channelCode = "000"; // 三方渠道

    private String sequence = "0000"; // 三方渠道序列号

    private String subType = "NA"; // 应用来源

    private final String deviceTag = "NA"; // 设备归属标识
    private final String defaultCode = "000000"; //默认快逻信息码

    private String osVersion = "NA"; // 系统版本
    private int sdkInt = 0; // SDKINT
    private int channelType = 0; // 接入渠道
    private int screenWidth = 0; //屏幕宽度
    private int screenHeight = 0; // 屏幕高度
    private final int flagValue = 14; // 默认填充14
    private String brand = "NA"; // 手机品牌
    private String model = "NA"; // 手机型号
    private String manufacturer = "NA"; // 手机生产商
    private String product = "NA"; // 产品名
    private String extraInfo = "NA"; // 分销渠道
    private final String fallbackTag = "NA"; // 暂留字段
    private final String formatVersion = "V3"; // 版本信息
    private String cachedInfo = null; // cached information

    private boolean initialized = false;

    /**
     * 获取字符串信息
     * 
     * @param context 上下文
     * @param subType 应用来源
     * @param sequence 第三方渠道序列号
     * @param channelCode 第三方渠道ID
     * @param productId 对应客户端产品号
     * @param extraInfo 分销渠道
     * @param channelType 接入渠道
     * @return 拼装好的信息字符串
     */
    public String getHeaderFor(Context context, String sequence,
	    String productId, String channelCode, String subType,
	    String extraInfo, int channelType) {
	initialize(context, sequence, productId, channelCode, subType,
		extraInfo, channelType);
	return getHeader();
    }

    public boolean initialize(Context context, String sequence,
	    String productId, String channelCode, String subType,
	    String extraInfo, int channelType) {
	// Runs only once per instance; later calls keep the first values even if the arguments differ.
	// Always returns true.
	if (initialized == false) {
	    // 必须初始化的部分
	    this.osVersion = sanitize(Build.VERSION.RELEASE);
	    this.sdkInt = Build.VERSION.SDK_INT;
	    this.brand = sanitize(Build.BRAND);
	    this.model = sanitize(Build.MODEL);
	    this.manufacturer = sanitize(Build.MANUFACTURER);
	    this.product = sanitize(Build.PRODUCT);
	    readScreenSize(context);
	    // 写入的部分
	    setSequence(sequence);
	    setProductId(productId);
	    setChannelCode(channelCode);
	    setSubType(subType);
	    setExtraInfo(extraInfo);
	    setChannelType(channelType);
	    // 设为初始化完成
	    initialized = true;
	}

	return true;
    }

    /**
     * 获取header information
     * 
     * @return 拼装好的信息字符串
     */
    public String getHeader() {
	if (cachedInfo != null) {
	    return cachedInfo;
	} else {
	    // 生成快逻标识码
	    String shortCode = buildShortCode();
	    StringBuffer info = new StringBuffer();
	    // 生成String
	    info.append(productId + "_" + channelCode);
	    if (!TextUtils.isEmpty(subType)) {
		info.append("_");
		// Only subType "P" appends the sequence, e.g. productId "A", channelCode "123", subType
		// "P", sequence "0001" gives "A_123_P_0001".
		if (subType.equals("P")) {
		    info.append(subType + "_" + sequence);
		} else {
		    info.append(subType);
		}
	    }

	    // Fields are split by "/", "&" and "_", which sanitize strips from inputs, so each value
	    // stays one token. Screen size is in units of 16 pixels by integer division: 1080x1920
	    // gives "67_120".
	    info.append("/" + shortCode)
		    .append("&" + sdkTag)
		    .append("/" + defaultCode)
		    .append("&" + osVersion + "_" + sdkInt + "_" + channelType)
		    .append("&" + (screenWidth / 16) + "_" + (screenHeight / 16)
			    + "_" + flagValue)
		    .append("&" + brand + "_" + model + "_" + manufacturer
			    + "_" + product)
		    .append("&" + extraInfo).append("&" + fallbackTag)
		    .append("&" + formatVersion);
	    return info.toString();
	}
    }

    /**
     * 渠道类型
     */
    private void setChannelType(int channel) {
	// The cache is cleared only when the value actually changes.
	if (channel != this.channelType) {
	    this.channelType = channel;
	    // 清空已有
	    this.cachedInfo = null;
	}
    }

    /**
     * 客户端产品号
     */
    private void setProductId(String productId) {
	this.productId = sanitize(productId);
    }

    /**
     * 获取屏幕尺寸
     * 
     * @param context 上下文
     * @Title: readScreenSize
     * @Description: 获取屏幕尺寸
     */
    private boolean readScreenSize(Context context) {
	if (context != null) {
	    try {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int heght = context.getResources().getDisplayMetrics().heightPixels;
		int orientation = context.getResources().getConfiguration().orientation;
		// Width is stored as the portrait width: landscape swaps the two, and an undefined
		// orientation takes the shorter side as width and the longer as height.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
		    setScreenWidth(width);
		    setScreenHeight(heght);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
		    setScreenWidth(heght);
		    setScreenHeight(width);
		} else {
		    setScreenWidth(Math.min(width, heght));
		    setScreenHeight(Math.max(width, heght));
		}
		return true;
	    } catch (final Exception e) {
		return false;
	    }
	} else {
	    return false;
	}
    }

    /**
     * 生成快逻标识码
     */
    private String buildShortCode() {
	StringBuffer info = new StringBuffer();
	// "0" plus the first character of channelCode plus sequence, e.g. "123" and "0000" give
	// "010000". A channelCode that sanitize left empty gives the default code.
	if (TextUtils.isEmpty(channelCode)) {
	    return defaultCode;
	}
	info.append("0").append(channelCode.subSequence(0, 1)).append(sequence);
	String value = info.toString();

	if (TextUtils.isEmpty(value)) {
	    return defaultCode;
	}

	return value;
    }

    /**
     * 设置像素宽度
     * 
     * @param screenWidth
     * @Title: setScreenWidth
     * @Description: 设置像素宽度
     */
    private void setScreenWidth(int screenWidth) {
	// Zero or negative values are ignored and the old value is kept.
	if (screenWidth > 0) {
	    this.screenWidth = screenWidth;
	}
    }

    /**
     * 渠道ID
     */
    private void setChannelCode(String channelCode) {
	this.channelCode = sanitize(channelCode);
    }

    /**
     * 设置像素高度
     * 
     * @param screenHeight
     * @Title: setScreenHeight
     * @Description: 设置像素高度
     */
    private void setScreenHeight(int screenHeight) {
	if (screenHeight > 0) {
	    this.screenHeight = screenHeight;
	}
    }

    /**
     * 三方渠道序列号
     */
    private void setSequence(String sequence) {
	this.sequence = sanitize(sequence);
    }

    /**
     * 应用来源
     */
    private void setSubType(String subType) {
	this.subType = sanitize(subType);
    }

    /**
     * 设置额外信息
     */
    private void setExtraInfo(String extraInfo) {
	this.extraInfo = sanitize(extraInfo);
    }
    
    /**
     * 转换String，去除不规则字符
     * 
     * @param target target.
     * @return Returns converted data. If the data is empty, return NA.
     */
    private String sanitize(String target) {
	// Null, empty and "NA" all map to "NA". Otherwise the result drops spaces, control characters
	// and / _ & | -, so input made only of those becomes an empty string, not "NA".
	if (TextUtils.isEmpty(target) || target.equals("NA")) {
	    return "NA";
	} else {
	    StringBuffer buffer = new StringBuffer();
	    for (char key : target.toCharArray()) {
		if ((key > ' ') && (key != '/') && (key != '_')
			&& (key != '&') && (key != '|') && (key != '-')) {
		    buffer.append(key);
		}
	    }
	    return buffer.toString();
	}
    }
}
