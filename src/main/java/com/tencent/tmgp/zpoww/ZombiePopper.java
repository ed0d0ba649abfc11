/*
 * Hosts the Cocos2d-x game surface and connects the native game layer to Android and to Tencent
 * YSDK login and payment, the Tencent self-update SDK, Baidu push, Firebase Analytics, MQTT
 * services and sound. Requests flow in through the static msgFunc and msgFunc2, which post to the
 * main-thread handler built in onCreate; the handler runs the matching Java action. Results flow
 * back through callNativeFunction, which queues a runnable on the GL thread that calls a native
 * method with values stashed beforehand in instance fields. onCreate must therefore run before any
 * static entry point, and every field a native call reads must be written before its
 * callNativeFunction call.
 */
package com.tencent.tmgp.zpoww;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.tmgp.zpoww.common.info.AppInfo;
import com.tencent.tmgp.zpoww.mqtt.MQTTConnectService;
import com.tencent.tmgp.zpoww.mqtt.MQTTService;
import com.tencent.tmgp.zpoww.util.Log;
import com.tencent.tmgp.zpoww.util.PermissionManager;
import com.tencent.tmgp.zpoww.util.PreferenceManager;
import com.tencent.tmgp.zpoww.util.SoundManager;
import com.tencent.tmgp.zpoww.util.Utils;
import com.tencent.tmgp.zpoww.ysdk.PlatformTest;
import com.tencent.tmgp.zpoww.ysdk.YSDKCallback;
import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.TMSelfUpdateManager;
import com.tencent.tmselfupdatesdk.YYBDownloadListener;
import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.go3k.utilities.ZYWebView;

/**
 * Also acts as the permission-result callback, forwarding the results to PermissionManager in
 * onRequestPermissionsResult.
 */
public class ZombiePopper extends Cocos2dxActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Message ids fall into two families: the ids handleMessage switches on (UI-thread work) and
	 * the ids callNativeFunction switches on (GL-thread native calls). Some ids sit in both with
	 * different effects; GET_TENCENT_USER_INFO, for example, reads the login record on the handler
	 * side but passes the stored values to native on the GL side.
	 */
	final int FACEBOOK_SESSION_CHECK = 1000;
	final int FACEBOOK_LOGIN = 1001;
	final int FACEBOOK_MYINFO = 1002;
	final int FACEBOOK_FRIENDINFO = 1003;
	final int APP_VERSION = 1004;
	final int FACEBOOK_APP_REQUEST = 1005;
	final int FACEBOOK_LOGOUT = 1006;
	final int FACEBOOK_CHECK_LOGIN = 1010;
	final int LOGIN_TOUCH_RESET = 1007;
	final int LOGIN_TOUCH_CLOSE = 1008;
	final int LOGIN_FAIL = 1009;
	final int BUY_CASH = 2000;
	final int CASH_CHECK = 2001;
	final int BUY_FAIL = 2002;
	final int INAPP_CONSUME = 2010;
	final int GOOGLE_PLAY_GAME_LOGIN = 3000;
	final int GOOGLE_PLAY_GAME_ACCOUNT = 3001;
	final int ADS_INIT_SHOW = 4000;
	final int ADS_SHOW = 4001;
	final int ADS_RESULT = 4002;
	final int ADS_NO_COUNT = 4003;
	final int RECEIVE_FRIEND_FIGHT = 5000;
	final int RECEIVE_FRIEND_FIGHT_REJECT = 5001;
	final int SOUND_PLAY = 6000;
	final int SOUND_RELEASE = 6001;
	final int LOGIN_QQ = 7000;
	final int LOGIN_WECHAT = 7001;
	final int LOGIN_GUEST = 7002;
	final int LOGIN_SUCCESS_QQ = 7003;
	final int LOGIN_SUCCESS_WECHAT = 7004;
	final int LOGIN_SUCCESS_GUEST = 7005;
	final int LOGIN_AUTO = 7006;
	final int GET_TENCENT_USER_INFO = 7007;
	final int BUY_TENCENT_ITEM = 7008;
	final int BUY_TENCENT_FAIL = 7009;
	final int LOGOUT_TENCENT = 7010;
	final int SELF_UPDATE_CHECK = 7011;
	final int SELF_UPDATE_CHECK_X = 7012;
	final int SELF_UPDATE_CHECK_O = 7013;
	final int SELF_UPDATE_PROGRESS = 7014;
	final int SELF_UPDATE_COMPLETE = 7015;
	final int SELF_UPDATE_FAIL = 7016;
	final int SELF_UPDATE_INSTALL = 7017;
	final int SELF_UPDATE_DOWNLOAD = 7018;
	final int LOGOUT = 7019;
	final int BUY_TENCENT_COMPLETE = 7020;
	final int BUY_MI = 7050;
	final int ANALYTICS_CURRENTSCREEN = 8000;
	final int ANALYTICS_EVENT_LOG = 8001;
	final int SAVE_USER_SEQ = 9000;
	final int PERMISSION_CHECK = 9001;
	final int OPEN_WEB_VIEW = 9002;
	final int APP_RESTART = 9003;
	final int SHOW_TOAST = 9004;
	final int IN_MAIN_SCENE = 9005;
	final int PLATFORM_LOGIN_POPUP_OPEN = 10000;

	public static final String THIRTYDAY_FREE_TICKET = "cash7";

	// 인앱 결제 응답 코드
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;

	public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	public static final int LOGIN_FLATFORM_QQ = 1001;
	public static final int LOGIN_FLATFORM_WECHAT = 1002;
	public static final int LOGIN_FLATFORM_GUEST = 1003;

	//msdk
	public static final String LANG_CPP = "cpp";
	public static final String LANG_JAVA = "java";
	/**
	 * Sent to native as text, together with the app version, when APP_VERSION is handled; it
	 * starts as ePlatform.None's value.
	 */
	public static int platform = ePlatform.None.val();

	/**
	 * With LANG_JAVA, showDiffLogin switches accounts through YSDKApi; any other value routes it
	 * through PlatformTest.
	 */
	public static String LANG = LANG_JAVA;

	/**
	 * Each state becomes the text "0" or "1" in updateState before it is passed to
	 * checkSelfUpdateState.
	 */
	public static int UPDATE_STATE_NOUPDATE = 0;
	public static int UPDATE_STATE_NOMAL = 1;

	/**
	 * Set at the end of onCreate and cleared in onDestroy only while it still points at the dying
	 * instance, so a newer instance is not wiped by an older one's teardown.
	 */
	public static ZombiePopper zp;
	/**
	 * Set first thing in onCreate; the static helpers (country, language, preferences,
	 * orientation, cppCall_logsth) dereference it, so they fail if called before onCreate.
	 */
	public static Context context;
	private Cocos2dxGLSurfaceView mGLView;

	public static ProgressDialog mProgressDialog;
	public static ProgressDialog mAutoLoginWaitingDlg;
	/**
	 * Created in onCreate; msgFunc and msgFunc2 dereference it, so posting a message before
	 * onCreate throws a NullPointerException.
	 */
	public static Handler handler;
	/**
	 * Written by msgFunc2 on every call, so only the latest charge id survives; CASH_CHECK reads
	 * it when passing data to checkPurchase.
	 */
	static int chargeSeq;
	static boolean isFriendFightNotice;
	/**
	 * getPushID turns a null or empty value into the literal text "null".
	 */
	static String pushId;

	// Firebase Analytics
	private FirebaseAnalytics mFirebaseAnalytics;

	static {
		// Loaded in the static initializer, so the native methods can be resolved before any
		// instance exists.
		System.loadLibrary("cocos2dcpp");
	}

	/**
	 * These values are read only when a queued callNativeFunction runnable runs, not when it is
	 * queued.
	 */
	String myID = null;
	String myName = null;
	String friendID = null;
	String friendName = null;
	ArrayList<String> friendList = new ArrayList<String>();
	boolean isFacebookLogin;
	private boolean getDev_Key = true;
	private String developer_payload = null;
	private String inappid = "android.test.purchased"; // PRODUCT_ID
	private String packageName = "com.tencent.tmgp.zpoww";
	private String resultProductId = null;
	String version;

	private String adsResultMsg;
	private boolean isAdsSuccess;
	private int[] arrayBuyCash;
	private int[] arrayUseMoney;
	/**
	 * Read together by CASH_CHECK and passed to checkPurchase along with chargeSeq.
	 */
	String inappSku;
	String inappToken;
	String inappPackageName;
	String inappPayload;
	String nickName;
	/**
	 * Shadowed by a same-named local in the SAVE_USER_SEQ handler case; the field itself is
	 * written only by sendFriendFight.
	 */
	String userSeq;
	String fightApplySeq;
	/**
	 * Filled by letUserLogin from checkAvailableConnection and passed to native only on the QQ
	 * success path.
	 */
	String ip;
	SoundManager soundManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: context must be set before SoundManager and getCountyCode use
		// it, and the handler must exist before zp is published. initSelfUpdate runs after
		// onCreateMSDK, which has already called YSDKApi.onCreate.
		super.onCreate(savedInstanceState);

		context = this;

		// Sound Manager Initialize
		SoundManager.getInstance().setContext(context);

		setContentView(R.layout.main);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// callNativeFunction queues work on this view, so it must be assigned before any
		// callNativeFunction call; it is set up for OpenGL ES 2 with the Cocos2dx renderer.
		mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.zp_gl_surfaceview);
		mGLView.setEGLContextClientVersion(2);
		mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());

		// If the package lookup fails, version stays null and APP_VERSION later sends null to
		// native.
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Built on the main thread in onCreate, so handleMessage runs there; this lets the cases
		// open activities, dialogs and toasts.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case OPEN_WEB_VIEW:
						String webstr = (String) msg.obj;
						// The payload must be "title#url": "Notice#page" gives title "Notice" and
						// url "page". Text with no '#' throws ArrayIndexOutOfBoundsException, and
						// anything after a second '#' is dropped.
						String[] titleAndUrl = webstr.split("#");
						openWebView( titleAndUrl[0], titleAndUrl[1]);
						break;
					case APP_RESTART:
						restartApp( context );
						break;
					case SAVE_USER_SEQ:
						String userSeq = (String) msg.obj;
						saveUserSeq( userSeq );
						break;
					case BUY_CASH: // 구매
						// The bundle keys arg1 and arg2 are the ones msgFunc2 writes; msgFunc
						// sends no bundle, so BUY_CASH must come through msgFunc2.
						Bundle buyData = msg.getData();
						buy( buyData.getString("arg1"), buyData.getString("arg2"));
						break;
					case BUY_TENCENT_ITEM:
						String url = (String) msg.obj;
						buyTencentItem( url );
						break;
					case LOGOUT_TENCENT:
						logoutTencent();
						break;
					case SOUND_PLAY: {// play sound
						String str = (String)msg.obj;
						playSound( str );
						break;
					}
					case SOUND_RELEASE: // stop sound
						releaseAllSound();
						break;
					// On the handler side this id only forwards APP_VERSION to native; on the GL
					// side the same id calls initUI.
					case FACEBOOK_SESSION_CHECK: // 버전을 보내기 위해 초기 셋팅
						callNativeFunction(APP_VERSION);
						break;
					case FACEBOOK_LOGIN:
						onClickLogin();
						break;
					case LOGIN_QQ:
						loginQQ();
						break;
					case LOGIN_WECHAT:
						loginWeChat();
						break;
					case LOGIN_GUEST:
						loginGuest();
						break;
					case LOGIN_AUTO:
						loginAuto();
						break;
					case GET_TENCENT_USER_INFO:
						setTencentUserInfo();
						break;
						//업데이트 체크
					case SELF_UPDATE_CHECK:
						checkSelfUpdate();
						break;
					case SELF_UPDATE_DOWNLOAD:
						checkSelfDownLoad();
						break;
					case SELF_UPDATE_INSTALL:
						checkSelfInstoll();
						break;
					case SHOW_TOAST: // toast
						String text = (String) msg.obj;
						showToast(text);
						break;
					case PERMISSION_CHECK:
						checkPermission();
						break;
					case ANALYTICS_CURRENTSCREEN:
						String screenname = (String) msg.obj;
						analyticsCurrentScreen(screenname);
						break;
					case ANALYTICS_EVENT_LOG:
						String str = (String) msg.obj;
						// The payload is "event:id:value": "stage_clear:stage:3" logs event
						// stage_clear with parameter stage set to "3". Fewer than two colons
						// throws, and text after a third colon is dropped.
						String[] analyticsData = str.split(":");
						analyticsLogEvent(analyticsData[0], analyticsData[1], analyticsData[2]);
						break;
					case IN_MAIN_SCENE:
						Log.d("IN_MAIN_SCENE mqtt start");
						// MQTT is (re)connected only once the game reports being in its main
						// scene, in addition to the start in onResume.
						MQTTService.actionReConnect( context );
						break;
					case 9999: // TEST
						// Sends whatever nickName, userSeq and fightApplySeq currently hold, which
						// are null until sendFriendFight has run.
						callNativeFunction( RECEIVE_FRIEND_FIGHT );
						break;
				}
			}
		};

		zp = this;

		final boolean isNotice = getIntent().getBooleanExtra("is_notice_enter", false);
		Log.e("intent : " + isNotice);

		ZYWebView.setActivity( ZombiePopper.this );

		getCountyCode();
		initBaiduPush();

		// abstract 초기화 부분
		onCreateMSDK();

		initSelfUpdate();

		mFirebaseAnalytics = FirebaseAnalytics.getInstance( this );
	}

	/**
	 * Returns null before onCreate and after this instance's onDestroy.
	 */
	public static ZombiePopper getInstance(){
		return zp;
	}

	private void initBaiduPush() {
		// The key passed to Baidu push is whatever Utils.getMetaValue returns for the name
		// api_key.
		PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));
	}

	/**
	 * Can be called from any thread, because it only posts to the main-thread handler. Only
	 * msg.obj is filled, so it serves the cases that read msg.obj.
	 */
	public static void msgFunc(int msgId, String str) {
		Log.e("msgFunc : " + msgId + ", " + str);

		Message msg = handler.obtainMessage();
		msg.what = msgId;
		msg.obj = str;
		handler.sendMessage(msg);
	}

	public static void msgFunc2(int msgId, int chargeId, String item_arg, String item_key) {
		Log.e("msgFunc2 : " + msgId + ", " + chargeId + ", " + item_arg + "," + item_key);

		// Stored before posting so that a later CASH_CHECK can read the charge id; the two strings
		// travel in the message bundle.
		chargeSeq = chargeId;
		Message msg = handler.obtainMessage();
		msg.what = msgId;
		Bundle bundle = new Bundle();
		bundle.putString("arg1", item_arg);
		bundle.putString("arg2", item_key);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Always returns non-null text, so callers never see null.
	 */
	public static String getPushID() {
		String push_id = "null";
		if (pushId != null && !pushId.equals("")) {
			push_id = pushId;
		}
		return push_id;
	}

	/**
	 * The SIM country ISO is upper-cased, so "cn" becomes "CN". If it is empty, null or any
	 * exception occurs (for example, no telephony service), the locale's country is used instead,
	 * and that can itself be empty.
	 */
	public static String getCountyCode() {
		// get country code
		String code = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			code = tm.getSimCountryIso().toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (code == null || code.length() == 0) {
			Locale locale = context.getResources().getConfiguration().locale;
			Log.d("Country (Locale) : " + locale.getCountry());
			return locale.getCountry();
		}
		Log.d("Country (USIM) : " + code);
		return code;
	}

	public static String getLanguageCode() {
		Locale locale = context.getResources().getConfiguration().locale;
		Log.d("getLanguageCode : " + locale.getLanguage());
		return locale.getLanguage();
	}

	/**
	 * Reads is_friend_fight_notice from the zombie_poww preferences, with false as the default,
	 * and caches it in the static field.
	 */
	public static boolean isFriendFightNotice() {
		SharedPreferences prefer = context.getSharedPreferences("zombie_poww", MODE_PRIVATE);
		isFriendFightNotice = prefer.getBoolean("is_friend_fight_notice", false);
		return isFriendFightNotice;
	}

	public static void clearFriendFightNotice() {
		SharedPreferences prefer = context.getSharedPreferences("zombie_poww", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefer.edit();
		editor.putBoolean("is_friend_fight_notice", false);
		// commit writes synchronously, so a following isFriendFightNotice already reads false.
		editor.commit();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests RGB565 with no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	/**
	 * Runs the native call on the GL thread through queueEvent. Field values are read when the
	 * runnable runs, so a field rewritten before then sends the newer value. Runnables run in
	 * queue order.
	 */
	public void callNativeFunction(final int msg) {
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				switch (msg) {
					case APP_VERSION:
						// platform + "" turns the int into its decimal text, for example 0 into
						// "0".
						setAppVersion(version, platform + "");
						break;
					case FACEBOOK_SESSION_CHECK:
						Log.e("init ui");
						initUI();
						break;
					case FACEBOOK_CHECK_LOGIN:
						checkFacebook(isFacebookLogin);
						break;
					case FACEBOOK_MYINFO:
						Log.e(myID + ", " + myName);
						setFBMyInfo(myID, myName);
						break;
					case FACEBOOK_FRIENDINFO:
						facebookFriendInfo(friendList);
						break;
					case CASH_CHECK:
						checkPurchase(chargeSeq, inappSku, inappToken, inappPackageName, inappPayload);
						break;
					case BUY_FAIL:
						buyFail();
						break;
					case LOGIN_TOUCH_RESET:
						loginTouchReset();
						break;
					case LOGIN_TOUCH_CLOSE:
						loginTouchClose();
						break;
					case LOGIN_FAIL:
						loginFail();
						break;
					case ADS_RESULT:
						adsResult(isAdsSuccess, adsResultMsg);
						break;
					case ADS_NO_COUNT:
						adNoCount();
						break;
					case RECEIVE_FRIEND_FIGHT:
						receivePushFriendFight(nickName, userSeq, fightApplySeq);
						break;
					case RECEIVE_FRIEND_FIGHT_REJECT:
						receivePushFriendFightReject();
						break;
					case LOGIN_SUCCESS_QQ:
						// openId, openKey and ip are set by letUserLogin just before it queues
						// this id.
						loginSuccessQQ( openId, openKey, ip);
						break;
					case LOGIN_SUCCESS_WECHAT:
						loginSuccessWeChat( openId, openKey);
						break;
					case LOGIN_SUCCESS_GUEST:
						loginSuccessGuest( openId );
						break;
					case GET_TENCENT_USER_INFO:
						// All eight values come from setTencentUserInfo, which queues this id
						// right after filling them.
						getTencentUserInfo(openId, openKey, pf, pfKey, payToken, platformID, sessionID, sessionType);
						break;
					case BUY_TENCENT_FAIL:
						failBuyTencent();
						break;
					case SELF_UPDATE_CHECK:
						checkSelfUpdateState(updateState);
						break;
					case SELF_UPDATE_CHECK_X:
						selfUpdateNoUpdate();
						break;
					case SELF_UPDATE_CHECK_O:
						selfUpdateNomal("1234");
						break;
					case SELF_UPDATE_PROGRESS:
						// Both sizes come from onDownloadAppProgressChanged, which stores them
						// just before queueing this id.
						selfUpdateProgress(updateFileSizeCurrent, updateFileSizeMax);
						break;
					case SELF_UPDATE_COMPLETE:
						selfUpdateComplete();
						break;
					case SELF_UPDATE_FAIL:
						selfUpdateFail();
						break;
					case LOGOUT:
						logout();
						break;
					case BUY_TENCENT_COMPLETE:
						completeBuyTencent();
						break;
				}
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		// Each lifecycle override calls super first, then the matching *MSDK helper, so YSDK
		// follows the activity's lifecycle.
		super.onStop();
		onStopMSDK();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		onDestroyMSDK();
		// A receiver still waiting for the unlock goes with the game.
		if (scrUnlockReceiver != null) {
			unregisterReceiver(scrUnlockReceiver);
			scrUnlockReceiver = null;
		}
		// A destroyed game is no instance: pushes then become notifications.
		if (zp == this) {
			zp = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		onActivityResultMSDK(requestCode, resultCode, data);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		onRestartMSDK();
	}

	@Override
	protected void onPause() {
		super.onPause();
		onPauseMSDK();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		onNewIntentMSDK(intent);
	}

	private void requestReceiveCashResultToServer(int user_seq, int cash_count, String product_id, String product_type, String sig, int cash_seq) {

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void onClickLogin() {

	}

	private void onClickLogout() {

	}

	public void requestMe() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

			}
		});
	}

	// 친구 요청
	public void requestFriend() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

			}
		});
	}

	private void updateView() {

	}

	// hashkey 추출
	public String GetHashKey(String packageName) {
		String hash_str = "";
		try {
			PackageInfo packageinfo = this.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			for (Signature signature : packageinfo.signatures) {
				MessageDigest messageDigest = MessageDigest.getInstance("SHA");
				messageDigest.update(signature.toByteArray());
				hash_str = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("Error Hashkey not found");
		} catch (NoSuchAlgorithmException e) {
			Log.d("Error Hashkey no such algorithm");
		}
		Log.d("HashKey : " + hash_str);
		return hash_str;
	}

	/**
	 * Lets the first unlocked resume skip NativeMusicResume; every later unlocked resume resumes
	 * the music.
	 */
	boolean bStart = false;

	@Override
	protected void onResume() {
		super.onResume();
		onResumeMSDK();

		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// While the keyguard is up, music is not resumed here; the receiver resumes it on
		// ACTION_USER_PRESENT instead.
		boolean bIsKeyLock = km.inKeyguardRestrictedInputMode();
		if (bIsKeyLock) {
			Log.d("Cocos2d-x", "onResume - Lock Screen true");
			IntentFilter screenFilter = new IntentFilter();
			screenFilter.addAction(Intent.ACTION_USER_PRESENT);

			// One receiver waits for the unlock, however many locked resumes come before it.
			if (scrUnlockReceiver == null) {
				scrUnlockReceiver = new ScreenUnlockReceiver();
				this.registerReceiver(scrUnlockReceiver, screenFilter);
			}
		} else {
			Log.d("Cocos2d-x", "onResume - Lock Screen false");
			if (bStart == false) {
				bStart = true;
			} else {
				NativeMusicResume();
			}
		}

		// Both MQTT services are started on every resume, whether or not the screen is locked.
		MQTTService.actionStart( context );
		MQTTConnectService.startService( context );
	}

	/**
	 * Non-null exactly while the receiver is registered; onResume, the receiver itself and
	 * onDestroy all keep this rule.
	 */
	ScreenUnlockReceiver scrUnlockReceiver = null;

	/**
	 * On unlock it resumes native music and unregisters itself, clearing the field so the next
	 * locked resume registers a fresh receiver.
	 */
	private class ScreenUnlockReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				ZombiePopper.this.NativeMusicResume();
				if (scrUnlockReceiver != null) {
					unregisterReceiver(scrUnlockReceiver);
					scrUnlockReceiver = null;
				}
			}
		}
	}

	public void doMediaScaner(String path) {
		MediaScanManager man = new MediaScanManager(context);
		man.scanFile(path, null);
	}

	// 네이티브 쪽에서 액티비티를 얻기 위한 함수
	public static Object cppCall_logsth() {
		// Returns the static context, which is null before onCreate.
		return context;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}



	public void loginPlatformSDK() {
	}

	private void buy(String productID, String extra) {
		Log.e("hm..", "item name : " + productID + ", " + extra);
	}

	// Push FRIEND_FIGHT
	public void sendFriendFight(String userName, String userSq, String fightApplySq) {
		// The three fields must be set before callNativeFunction, because the queued runnable
		// reads them later on the GL thread.
		nickName = userName;
		userSeq = userSq;
		fightApplySeq = fightApplySq;
		callNativeFunction(RECEIVE_FRIEND_FIGHT);
	}

	public void sendFriendFightReject() {
		callNativeFunction(RECEIVE_FRIEND_FIGHT_REJECT);
	}

	/**
	 * Casts the static context to Activity, so it needs onCreate to have run.
	 */
	public static void setDisplayOrientationLandscape() {

		((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public static void setDisplayOrientationPortrait() {

		((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Native methods. Apart from checkPermissionComplete and NativeMusicResume, every one called
	 * in this class is called only inside callNativeFunction's GL-thread runnable.
	 */
	private native void setFBMyInfo(String id, String name);

	private native void setFBFriendInfo(String id, String name);

	private native void checkFacebook(boolean isLogin);

	private native void setAppVersion(String ver, String platform);

	private native void buyItem(int itemid);

	private native void checkPermissionComplete();

	private native void initUI();

	private native void checkPurchase(int seq, String item, String memo, String strA, String strB);

	private native void buyFail();

	private native void NativeMusicResume();

	private native void NativeMuteOff();

	private native void NativeMuteOn();

	private native void loginTouchReset();

	private native void loginTouchClose();

	private native void loginFail();

	private native void googlePlayGameLogin(boolean isLogin, String name, String id);

	private native void googlePlayGameAccount(String name, String id);

	private native void adsResult(boolean isSuccess, String state);

	private native void adNoCount();

	private native void facebookFriendInfo(ArrayList<String> array);

	private native void receivePushFriendFight(String userName, String userSeq, String fightApplySeq);

	private native void receivePushFriendFightReject();

	private native void loginSuccessQQ(String token, String unionId, String openId);

	private native void loginSuccessWeChat(String token, String unionId);

	private native void loginSuccessGuest(String guestId);

	private native void loginSuccessMi(String token, String unionId);

	private native void getTencentUserInfo(String openId,
										   String openKey,
										   String pf,
										   String pfkey,
										   String payToken,
										   String platformID,
										   String sessionID,
										   String sessionType);

	private native void failBuyTencent();

	private native void completeBuyTencent();

	private native void checkSelfUpdateState(String buildNumber);

	private native void selfUpdateNomal(String buildNumber);

	private native void selfUpdateProgress(long currentSize, long maxSize);

	private native void selfUpdateComplete();

	private native void selfUpdateFail();

	private native void selfUpdateNoUpdate();

	private native void logout();


	/**
	 * Asks for storage and phone-state permissions, but only storage decides the outcome. If
	 * storage is granted, native is told the check is complete; otherwise a toast is shown and the
	 * activity finishes. A phone-state denial alone does not block the game.
	 */
	private void checkPermission() {
		Log.d("checkPermission");
		PermissionManager.PermissionType type[] = {
				PermissionManager.PermissionType.WRITE_EXTERNAL_STORAGE,
				PermissionManager.PermissionType.PHONE_STATE,
		};

		PermissionManager.getInstance().checkMultiplePermission(this, type, new PermissionManager.OnPermissionListener() {
			@Override
			public void onResult(String result) {
				Log.d("checkPermission onResult : " + result  + " / " + PermissionManager.getInstance().isGrantedPermission( PermissionManager.PermissionType.WRITE_EXTERNAL_STORAGE));
				// 특정 권한들은 권한이 필요하다
				if(PermissionManager.getInstance().isGrantedPermission( PermissionManager.PermissionType.WRITE_EXTERNAL_STORAGE)){
					checkPermissionComplete();
				} else {
					Toast.makeText(getContext(), AppInfo.getString(R.string.error_deny_permission_message), Toast.LENGTH_SHORT).show();
					finish();
				}

			}

		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d("onRequestPermissionsResult : " + requestCode + " / " + permissions.length + " / " + grantResults.length);
		// Only request codes 1, 2 and 4 are forwarded to PermissionManager; results for any other
		// code are logged and dropped.
		switch (requestCode) {
			case 1:
			case 2:
			case 4:
				PermissionManager.getInstance().resultPermission(requestCode, permissions, grantResults);
				break;
		}
	}

	public void openWebView(String title, String url) {
		Intent intent = new Intent(ZombiePopper.this, MainWebActivity.class);
		// The flag and overridePendingTransition(0, 0) both suppress the transition animation, on
		// opening and on the switch.
		intent.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
		intent.putExtra( "title", title );
		intent.putExtra( "url", url );
		startActivity(intent);

		overridePendingTransition( 0, 0 );
	}

	public static void restartApp(Context _context) {
		// Reuses the current launch intent: it finishes this activity, then starts a new one with
		// the same intent.
		Intent mainIntent = ((Activity) _context).getIntent();
		((Activity) _context).finish();
		_context.startActivity(mainIntent);
	}

	private void analyticsCurrentScreen(String screenName) {
		Log.d("analyticsCurrentScreen : " + screenName );

		// The screen name is passed as both the screen name and the screen class override.
		mFirebaseAnalytics.setCurrentScreen(this, screenName, screenName);
	}

	private void analyticsLogEvent(String eventName, String id, String value) {
		Log.d("analyticsLogEvent : " + eventName + " / " + id + " / " + value);

		// Each event carries exactly one string parameter, named by id.
		Bundle bundle = new Bundle();
		bundle.putString( id, value );
		mFirebaseAnalytics.logEvent(eventName, bundle);
	}

	public void saveUserSeq(String _userSeq) {
		PreferenceManager.saveMyUserServerSeq( this,_userSeq );
	}

	/*************************************************************************************************************************
	 *
	 *				msdk
	 *
	* *************************************************************************************************************************/
    
	private    void onCreateMSDK() {
        // YSDKCallback is registered as both the user listener and the Bugly listener, so login
        // results from the login methods below arrive there.
        Log.d("onCreateYSDK");
        YSDKApi.onCreate(this);
        YSDKApi.setUserListener(new YSDKCallback(this));
        YSDKApi.setBuglyListener(new YSDKCallback(this));

        //需要游戏自行实现截图
        YSDKApi.setScreenCapturer(new IScreenImageCapturer() {

            @Override
            public Bitmap caputureImage() {

                // Captures the decor view's drawing cache and crops off the status bar by starting
                // at rect.top. With a 1920-pixel-high display and a 72-pixel status bar, the
                // bitmap covers rows 72 to 1919, 1848 rows in all. The cache is then released.
                View view = getWindow().getDecorView();
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
                Rect rect = new Rect();
                view.getWindowVisibleDisplayFrame(rect);

                int statusBarHeight = rect.top;
                WindowManager windowManager = getWindowManager();
                DisplayMetrics outMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(outMetrics);
                int width = outMetrics.widthPixels;
                int height = outMetrics.heightPixels;

                Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(), 0, statusBarHeight, width, height - statusBarHeight);

                view.destroyDrawingCache();
                view.setDrawingCacheEnabled(false);

                return bitmap;
            }
        });

        ShareApi.getInstance().regShareCallBack(new ShareCallBack() {
            @Override
            public void onSuccess(ShareRet shareRet) {
                Log.d("Share", "分享成功！  分享路径：" + shareRet.shareType.name());
            }

            @Override
            public void onError(ShareRet shareRet) {
                Log.d("Share", "分享失败  分享路径：" + shareRet.shareType.name() + " 错误码：" + shareRet.retCode + " 错误信息：" + shareRet.retMsg);
            }

            @Override
            public void onCancel(ShareRet shareRet) {
                Log.d("Share", "分享用户取消！  分享路径：" + shareRet.shareType.name());
            }
        });

        // Hands YSDK the launch intent; intents delivered later arrive through onNewIntentMSDK.
        YSDKApi.handleIntent(getIntent());
    }

    protected   void onActivityResultMSDK(int requestCode, int resultCode, Intent data) {
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    protected   void onRestartMSDK() {

        YSDKApi.onRestart(this);
    }

    protected   void onResumeMSDK() {

        YSDKApi.onResume(this);

        // Failures in the self-update SDK are caught and printed here, so they cannot abort
        // onResume; onDestroyMSDK calls it without such a guard.
        try {
            TMSelfUpdateManager.getInstance().onActivityResume();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected   void onPauseMSDK() {

        YSDKApi.onPause(this);
    }

    protected   void onStopMSDK() {

        YSDKApi.onStop(this);
    }

    protected   void onDestroyMSDK() {

        YSDKApi.onDestroy(this);

        TMSelfUpdateManager.getInstance().destroy();
    }

    protected   void onNewIntentMSDK(Intent intent) {

        YSDKApi.handleIntent(intent);
    }

    private void loginQQ() {
        Log.d("and loginQQ");
		// The outcome of the login is not returned here; YSDK reports it to the user listener
		// registered in onCreateMSDK.
		startWaiting();
        YSDKApi.login(ePlatform.QQ);
    }

    private void loginWeChat() {
        Log.d("and loginWeChat");
		startWaiting();
        YSDKApi.login(ePlatform.WX);
    }

    private void loginGuest() {
        Log.d("and loginGuest");
		startWaiting();
        YSDKApi.login(ePlatform.Guest);
    }

	private void loginAuto() {
		Log.d("and loginAuto");
		// Uses the stored YSDK login record instead of starting a new platform login.
		letUserLogin();
	}

    /**
     * 平台不同，引导用户切换
     */
    public void showDiffLogin(final int wakeupplatform) {

        // The dialog is built on the UI thread, so this method can be called from any thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(ZombiePopper.this);
                // Platform ids 1 and 2 mean QQ and WeChat, as elsewhere in this class. If the
                // wake-up comes from the same platform as the local login record, it is treated as
                // a different account. Otherwise it is treated as a different platform.
                int localPlatform = getPlatform().val();
                if ((localPlatform == 1 && wakeupplatform == 1) || (localPlatform == 2 && wakeupplatform == 2)) {
                    builder.setTitle("异账号提示");
                } else {
                    builder.setTitle("异平台提示");
                }

                builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登录：");
                builder.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showToastTips("选择使用本地账号");

                        // Keeping the local account: if the switch fails, letUserLogout logs out
                        // of YSDK and sends LOGIN_FAIL to native.
                        if (LANG.equals(LANG_JAVA)) {
                            boolean result = YSDKApi.switchUser(false);
                            if(result){
                                // login ok
                            }else{
                                // login error or cancel
                                letUserLogout();
                            }
                        } else {
                            boolean result = PlatformTest.switchUser(false);
                            if(result){
                                // login ok
                            }else{
                                // login error or cancel
                                letUserLogout();
                            }
                        }
                    }
                });

                builder.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showToastTips("选择使用拉起账号");

                        if (LANG.equals(LANG_JAVA)) {
                            boolean result = YSDKApi.switchUser(true);
                            if (result) {
                                // login ok
                            } else {
                                // login error or cancel
                                letUserLogout();
								// Only the Java path queues LOGOUT after letUserLogout's
								// LOGIN_FAIL, so native receives loginFail and then logout, in
								// that order.
								callNativeFunction(LOGOUT);
                            }
                        } else {
                            boolean result = PlatformTest.switchUser(true);
                            if (result) {
                                // login ok
                            } else {
                                // login error or cancel
                                letUserLogout();
                            }
                        }
                    }
                });
                builder.show();
            }
        });
    }

    /**
     *  登陆成功后或者启动时检查到的是用户上次的登陆态，游戏应该让用户登陆
     */
    public void letUserLogin() {
        // A nonzero ret means no usable record, and the user is logged out. Otherwise the
        // credentials and IP are stored, then one success message is queued for platform 1, 2 or
        // 7; any other platform value queues nothing.
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        Log.d("flag: " + ret.flag);
        Log.d("platform: " + ret.platform);
        if (ret.ret != 0) {
            showToastTips("UserLogin error!!!");
            Log.d("UserLogin error!!!");
            letUserLogout();
        } else {
            //game login
            openId = ret.open_id;
            openKey = ret.getAccessToken();
			ip = checkAvailableConnection();
			Log.d("user ip : " + ip);
            Log.d("msdk login success");
            platformID = ret.platform + "";
			// 登录成功
			if(ret.platform == 1 ) {// qq
				callNativeFunction( LOGIN_SUCCESS_QQ );
			} else if( ret.platform == 2 ) {// wechat
				callNativeFunction( LOGIN_SUCCESS_WECHAT );
			} else if( ret.platform == 7 ) { // guest
				callNativeFunction( LOGIN_SUCCESS_GUEST );
			}
        }
    }

    // game logout
    public void letUserLogout() {
        // Used for failed logins and failed account switches, and for an expired session during
        // payment; native always receives loginFail.
        YSDKApi.logout();
		// 로그아웃 처리
        callNativeFunction(LOGIN_FAIL);
    }

	public void startWaiting() {
	}

    public void stopWaiting() {
    }

    public void showToastTips(String tips) {
    }

    public ePlatform getPlatform() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);

        // Unlike letUserLogin, which tests ret, this method tests flag; a nonzero flag gives
        // ePlatform.None.
        if (ret.flag == 0) {
            return ePlatform.getEnum(ret.platform);
        }

        return ePlatform.None;
    }

	/**
	 * Written on the main thread by letUserLogin and setTencentUserInfo, and read on the GL thread
	 * by callNativeFunction.
	 */
	String openId, openKey;
	String sessionID;
	String sessionType;
	String pf;
	String pfKey;
	String platformID;
	String payToken;

	// 토큰발행
	public void setTencentUserInfo() {
		// Refreshes all payment-related credentials from the current login record. QQ (1) gets
		// openid and kp_actoken, WeChat (2) gets hy_gameid and wc_actoken, and guest (7) gets
		// empty strings. Any other platform leaves sessionID and sessionType as they were.
		UserLoginRet ret = new UserLoginRet();
		YSDKApi.getLoginRecord(ret);

		openId = ret.open_id;
		openKey = ret.getAccessToken();
		pf = ret.pf;
		pfKey = ret.pf_key;
		payToken = ret.getPayToken();

		platformID = ret.platform+"";

		if( ret.platform == 1 ) {// qq
			sessionID = "openid";
			sessionType = "kp_actoken";
		} else if( ret.platform == 2 ) {// wechat
			sessionID = "hy_gameid";
			sessionType = "wc_actoken";
		} else if( ret.platform == 7 ) { // guest
			sessionID = "";
			sessionType = "";
		}

		Log.d("and setTencentUserInfo : " + openId);

		callNativeFunction( GET_TENCENT_USER_INFO );
	}

    public void sendResult(String s) {
        Log.d("sendResult: " + s);
    }

	/**
	 * 구매
	 */
	public void buyTencentItem(String goodsTokenUrl) {
		Log.d("buyTencentItem : " + goodsTokenUrl);
		String zoneId = "1";
		// The launcher icon is re-encoded as PNG and sent as the app resource data; PNG is
		// lossless, so the quality value 100 has no effect.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		final byte[] appResData = baos.toByteArray();
		final String ysdkExt = "ysdkExt";

		Log.d("buyTencentItem call url");
		YSDKApi.buyGoods(zoneId, goodsTokenUrl, appResData, ysdkExt, new PayListener() {
			@Override
			public void OnPayNotify(PayRet ret) {
				// With ret 0, only PAYSTATE_PAYSUCC queues BUY_TENCENT_COMPLETE, and the three
				// listed failure states queue BUY_TENCENT_FAIL. A payState not listed here sends
				// nothing to native.
				if (ret.ret == 0) {
					switch (ret.payState) {
						case PayRet.PAYSTATE_PAYSUCC: // 用户支付成功
							Log.d("OnPayNotify : PAYSTATE_PAYSUCC");
							sendResult("msg : " +
									ret.msg +
									";ysdkExtInfo : " +
									ret.ysdkExtInfo + ";用户支付成功，支付金额" +
									ret.realSaveNum + ";使用渠道：" +
									ret.payChannel + ";发货状态：" +
									ret.provideState + ";业务类型：" +
									ret.extendInfo + ";建议查询余额：" + ret.toString());
							callNativeFunction( BUY_TENCENT_COMPLETE );
							break;
						case PayRet.PAYSTATE_PAYERROR: // 支付异常
							Log.d("OnPayNotify : PAYSTATE_PAYERROR");
							sendResult("支付异常" + ret.toString());
							callNativeFunction( BUY_TENCENT_FAIL );
							break;
						case PayRet.PAYSTATE_PAYCANCEL: // 用户取消支付
							Log.d("OnPayNotify : PAYSTATE_PAYCANCEL");
							sendResult("用户取消支付：" + ret.toString());
							callNativeFunction( BUY_TENCENT_FAIL );
							break;
						case PayRet.PAYSTATE_PAYUNKOWN: // 用户支付结果未知
							Log.d("OnPayNotify : PAYSTATE_PAYUNKOWN");
							sendResult("用户支付结果未知，建议查询余额：" + ret.toString());
							callNativeFunction( BUY_TENCENT_FAIL );
							break;
					}
				} else {
					// With nonzero ret, flag 3100 (expired login) logs the user out and sends
					// LOGIN_FAIL instead of BUY_TENCENT_FAIL; every other flag, listed or not,
					// sends BUY_TENCENT_FAIL.
					switch (ret.flag) {
						case 4001: // 用户取消
							Log.d("OnPayNotify : Pay_User_Cancle");
							sendResult("用户取消支付：" + ret.toString());
							callNativeFunction( BUY_TENCENT_FAIL );
							break;
						case 4002: // 支付失败
							Log.d("OnPayNotify : Pay_Param_Error");
							sendResult("支付失败，参数错误" + ret.toString());
							callNativeFunction( BUY_TENCENT_FAIL );
							break;
						case 3100:	//登陆态过期，会把用户踢回登陆界面重新登陆
							Log.d("OnPayNotify : Login_TokenInvalid");
							sendResult("登陆态过期，请重新登陆：" + ret.toString());
							letUserLogout();
							break;
						default:
							Log.d("OnPayNotify : Error");
							sendResult("支付异常" + ret.toString());
							callNativeFunction( BUY_TENCENT_FAIL );
							break;
					}
				}
			}
		});
	}

	public void logoutTencent() {
		Log.d("logoutTencent");
		// Logs out of YSDK and stops MQTT, but sends nothing to native; the game layer must handle
		// its own state.
		YSDKApi.logout();
		MQTTService.actionStop( context );
	}

	/**
	 * 자동 업데이트 초기화
	 */
	public void initSelfUpdate(){
		Bundle bundle = new Bundle();
		bundle.putString("scene", "MY_SCENE");
		// The two listener fields are declared below, but instance field initializers run at
		// construction, before onCreate calls this method, so both are already set.
		TMSelfUpdateManager.getInstance().init(getApplicationContext(),
				YSDKApi.getChannelId(), 
				itmSelfUpdateListener, 
				yybDownloadListener,
				bundle);
		Log.d("sut initSelfUpdate : " + YSDKApi.getChannelId());
	}

	/**
	 * 버전 체크
	 */
	public void checkSelfUpdate(){
		Log.d("sut checkSelfUpdate");
		// The result arrives asynchronously in itmSelfUpdateListener.onUpdateInfoReceived.
		TMSelfUpdateManager.getInstance().checkSelfUpdate();
	}

	/**
	 * 다운로드
	 */
	public void checkSelfDownLoad() {
		Log.d("sut checkSelfDownLoad");
		TMSelfUpdateManager.getInstance().startSelfUpdate(false);
	}

	/**
	 * 설치
	 */
	public void checkSelfInstoll() {
		Log.d("sut checkSelfInstoll");
	}

	private ITMSelfUpdateListener itmSelfUpdateListener = new ITMSelfUpdateListener() {  
			@Override  
			public void onUpdateInfoReceived(TMSelfUpdateUpdateInfo info) {
				// A null info does nothing. Status 1 only shows a toast. Otherwise update method 0
				// or 1 is stored as "0" or "1" and SELF_UPDATE_CHECK passes it to native; any
				// other method sends nothing.
				if (info != null) {  
					Log.d("sut onUpdateInfoReceived : " + info.getStatus() + " / " + info.getUpdateMethod()+ " / " + info.versioncode + " / " + info.versionname + " / " + info.getNewApkSize());
					// status 1 : 检查更新失败
					if (info.getStatus() == 1) {
						showToast( "检查更新失败" );
					} else {  
						switch (info.getUpdateMethod()) {  
							case 0: // no update
								updateState = UPDATE_STATE_NOUPDATE + "";
								callNativeFunction( SELF_UPDATE_CHECK );
								break;
							case 1: // normal update
								updateState = UPDATE_STATE_NOMAL + "";
								callNativeFunction( SELF_UPDATE_CHECK );
								break;
						}
					}  
				}
			}  

			@Override  
			public void onDownloadAppStateChanged(int state, int err, String retMsg) {  
				Log.d("sut onDownloadAppStateChanged : " + state + " / " + err + " / " + retMsg);
				// Only state 100 (SELF_UPDATE_COMPLETE) and states 102 and 5 (SELF_UPDATE_FAIL)
				// notify native; states 1 to 4 only show toasts.
				switch (state) {
					case 102:
						showToast( "自更新任务失败" );
						Log.i("自更新任务失败");
						dismissProgressDialog();
						callNativeFunction( SELF_UPDATE_FAIL );
						break;
					case 100:
						showToast( "自更新任务成功" );
						Log.i("自更新任务成功");
						dismissProgressDialog();
						callNativeFunction( SELF_UPDATE_COMPLETE );
						break;
					case 3:
						showToast( "下载暂停" );
						Log.i("下载暂停");
						dismissProgressDialog();
						break;
					case 1:
						showToast( "等待中" );
						Log.i("等待中");
						dismissProgressDialog();
						break;
					case 2:
						showToast( "下载中" );
						Log.i("下载中");
						break;
					case 4:
						showToast( "下载成功" );
						Log.i("下载成功");
						dismissProgressDialog();
						break;
					case 5:
						showToast( "下载失败，errorCode : " + err + " errorMsg : " + retMsg );
						Log.i("下载失败，errorCode : " + err + " errorMsg : " + retMsg);
						dismissProgressDialog();
						callNativeFunction( SELF_UPDATE_FAIL );
						break;
					default:break;
				}
			}  

			@Override  
			public void onDownloadAppProgressChanged(long receiveDataLen, long totalDataLen) {
				Log.d("sut onDownloadAppProgressChanged : " + receiveDataLen + " / " + totalDataLen);
				// Both sizes are stored before queueing, and the runnable reads them when it runs.
				// For 1048576 of 4194304 bytes, native receives selfUpdateProgress(1048576,
				// 4194304) unless a newer progress event overwrites them first.
				updateFileSizeCurrent = receiveDataLen;
				updateFileSizeMax = totalDataLen;
				callNativeFunction( SELF_UPDATE_PROGRESS );
			}  
		};  
		public long updateFileSizeCurrent;
		public long updateFileSizeMax;
		/**
		 * Holds "0" or "1", set in onUpdateInfoReceived and read by the SELF_UPDATE_CHECK native
		 * call.
		 */
		public String updateState;

	//yyb下载监听器
	private YYBDownloadListener yybDownloadListener = new YYBDownloadListener() {  
		@Override  
		public void onDownloadYYBStateChanged(String packageName, int state, int errorCode, String errorMsg) {
			Log.d("sut onDownloadYYBStateChanged : " + packageName + " / " + state + " / " + errorCode + " / " + errorMsg);
			switch (state) {  
				case 5:
					showToast( "应用宝下载失败，errorCode : " + errorCode + " errorMsg : " + errorMsg );
					dismissProgressDialog();
					break;
				case 4:
					showToast( "应用宝下载成功" );
					dismissProgressDialog();
					break;
				case 3:
					showToast( "应用宝下载暂停" );
					dismissProgressDialog();
					break;
				case 1:
					showToast( "应用宝等待中" );
					dismissProgressDialog();
					break;
				case 2:
					showToast( "应用宝下载中" );
					break;
				default:break;  
			}
		}  

		@Override  
		public void onDownloadYYBProgressChanged(String packageName, long receiveDataLen, long totalDataLen) {
			Log.d("sut onDownloadYYBProgressChanged : " + packageName + " / " + receiveDataLen + " / " + totalDataLen);
		}  

		@Override  
		public void onCheckDownloadYYBState(String packageName, int state, long receiveDataLen, long totalDataLen) {
			Log.d("sut onCheckDownloadYYBState : " + packageName + " / " + state + " / " + receiveDataLen + " / " + totalDataLen);

			// State 4 shows the downloaded toast; every other state shows the not-downloaded
			// toast.
			switch (state) {  
				case 4:
					showToast( "已下载" );
					Log.i("yyb已下载");
					break;
				default:
					showToast( "未下载" );
					Log.i("yyb未下载");
					break;  
			}
		}  
	};

	private void showProgressDialog(String msg) {
	}

	private void dismissProgressDialog() {
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void playSound(String soundName) {
		SoundManager.getInstance().play( soundName );
	}

	public void playBGM(String soundName) {
		Log.d("sound playBGM : " + soundName);
	}

	public void releaseAllSound() {
		SoundManager.getInstance().releaseAllSound();
	}

	/**
	 * Check Current Network Status - Wifi or Mobile
	 * @return
     */
	private String checkAvailableConnection () {
		String ip = "";
		try {
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (wifi.isConnected()) {
				WifiManager myWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
				int ipAddress = myWifiInfo.getIpAddress();
				ip = Formatter.formatIpAddress(ipAddress);
			} else if (mobile.isAvailable()) {
				ip = getLocalIpAddress();
			}
		} catch (Throwable th) {
			th.printStackTrace(); ip = "ERROR Obtaining IP";
		}
		return ip;
	}

	private String getLocalIpAddress() {
		String msg = "ERROR Obtaining IP";
		try {
			// Returns the first non-loopback address across all interfaces in the order the OS
			// lists them, which may be IPv6 text. It returns "No IP Available" if none is found,
			// and the error text if enumeration throws.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
			return "No IP Available";
		} catch (Throwable th) {
		}
		return msg;
	}
}
