/*
 * Robolectric tests of sign-in, payment, wake-up and the YSDKCallback handlers, driving the game
 * through GameRequestsTest.send and calling the callback directly. Setup logs out through YSDKApi
 * so every test starts signed out, then launches ZombiePopper; teardown clears the paid flag and
 * resets ZombiePopper.LANG, since both are static. The stored login record, read by record(), and
 * the last engine call, read by last(), are the main checks, with toasts, alert dialogs and the
 * "zpoww" log covering the rest.
 */
package com.tencent.tmgp.zpoww;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.tencent.tmgp.zpoww.mqtt.MQTTService;
import com.tencent.tmgp.zpoww.wxapi.WXEntryActivity;
import com.tencent.tmgp.zpoww.ysdk.YSDKCallback;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

/** Sign-in, payment, wake-up and the YSDK handlers, through msgFunc and YSDKCallback. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private ActivityController<ZombiePopper> controller;
    private ZombiePopper game;

    @Before
    public void startGame() {
        // Logging out before the launch keeps a record left by an earlier test from reaching the
        // new game.
        YSDKApi.logout();
        controller = Robolectric.buildActivity(ZombiePopper.class).setup();
        game = controller.get();
    }

    @After
    public void reset() {
        YSDKApi.setPaidForTest(false);
        ZombiePopper.LANG = ZombiePopper.LANG_JAVA;
    }

    private static UserLoginRet record() {
        UserLoginRet ret = new UserLoginRet();
        // getLoginRecord fills the given object; after a logout its ret is 1, which the tests
        // treat as signed out.
        YSDKApi.getLoginRecord(ret);
        return ret;
    }

    private static String last() {
        List<String> calls = Engine.calls();
        // Throws when no call was made, so it is only used after a request that reports.
        return calls.get(calls.size() - 1);
    }

    private Intent wakeup(ePlatform platform, String openId) {
        return new Intent(RuntimeEnvironment.getApplication(), ZombiePopper.class)
                .putExtra(YSDKApi.EXTRA_PLATFORM, platform.val()).putExtra(YSDKApi.EXTRA_OPEN_ID, openId);
    }

    @Test
    public void loginOnEachPlatformTellsTheEngineTheSignedInAccount() {
        // 7000, 7001 and 7002 sign in on three platforms, as the loginSuccessQQ,
        // loginSuccessWeChat and loginSuccessGuest calls show.
        GameRequestsTest.send(7000, null);
        UserLoginRet qq = record();
        // Only the prefix is checked because the QQ call carries more arguments after the token.
        assertTrue(last().startsWith("loginSuccessQQ(" + qq.open_id + ", " + qq.getAccessToken() + ", "));

        GameRequestsTest.send(7001, null);
        UserLoginRet wx = record();
        // Different open ids show that each platform signs in its own account.
        assertFalse(wx.open_id.equals(qq.open_id));
        assertEquals("loginSuccessWeChat(" + wx.open_id + ", " + wx.getAccessToken() + ")", last());

        GameRequestsTest.send(7002, null);
        assertEquals("loginSuccessGuest(" + record().open_id + ")", last());
    }

    @Test
    public void autoLoginUsesTheStoredRecordOrFails() {
        // With no stored record, auto-login (7006) reports loginFail.
        GameRequestsTest.send(7006, null);
        assertEquals("loginFail()", last());

        YSDKApi.login(ePlatform.WX);
        GameRequestsTest.send(7006, null);
        assertEquals("loginSuccessWeChat(" + record().open_id + ", " + record().getAccessToken() + ")", last());
    }

    @Test
    public void everyFailedLoginFlagLogsOutWithItsToast() {
        // 777 is outside the named cases and still ends in loginFail.
        int[] flags = {1001, 1002, 1003, 1004, 1005, 2000, 2001, 2002, 2003, 2004, 3100, 3101, 777};
        YSDKCallback callback = new YSDKCallback(game);
        for (int flag : flags) {
            // Signing in before each flag shows that the failure logs out: record().ret is 1
            // afterwards.
            YSDKApi.login(ePlatform.QQ);
            // Resetting keeps an earlier flag's toast from being read as this one's; only 1004 and
            // 2000 show a toast.
            ShadowToast.reset();
            UserLoginRet ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = flag;
            callback.OnLoginNotify(ret);
            assertEquals("flag " + flag, 1, record().ret);
            String toast = flag == 1004 ? "手机未安装手Q，请安装后重试" : flag == 2000 ? "手机未安装微信，请安装后重试" : null;
            assertEquals("flag " + flag, toast, ShadowToast.getTextOfLatestToast());
        }
        List<String> calls = Engine.calls();
        // Each of the 13 flags reported loginFail once.
        assertEquals(flags.length, Collections.frequency(calls, "loginFail()"));
    }

    @Test
    public void userInfoCarriesTheRecordAndThePlatformsSession() {
        YSDKApi.login(ePlatform.QQ);
        GameRequestsTest.send(7007, null);
        UserLoginRet qq = record();
        // A QQ session ends with 1, openid, kp_actoken; a WX session ends with 2, hy_gameid,
        // wc_actoken.
        assertEquals("getTencentUserInfo(" + qq.open_id + ", " + qq.getAccessToken() + ", " + qq.pf + ", " + qq.pf_key + ", "
                + qq.getPayToken() + ", 1, openid, kp_actoken)", last());

        YSDKApi.login(ePlatform.WX);
        GameRequestsTest.send(7007, null);
        UserLoginRet wx = record();
        assertEquals("getTencentUserInfo(" + wx.open_id + ", " + wx.getAccessToken() + ", " + wx.pf + ", " + wx.pf_key + ", "
                + wx.getPayToken() + ", 2, hy_gameid, wc_actoken)", last());
    }

    @Test
    public void buyingIsUnpaidUnlessPaidAndAnExpiredLoginLogsOut() {
        YSDKApi.login(ePlatform.QQ);
        // Buying (7008) fails while unpaid, completes after setPaidForTest, and reports loginFail
        // once signed out.
        GameRequestsTest.send(7008, "https://pay.example/token-1");
        assertEquals("failBuyTencent()", last());

        YSDKApi.setPaidForTest(true);
        GameRequestsTest.send(7008, "https://pay.example/token-2");
        assertEquals("completeBuyTencent()", last());

        YSDKApi.logout();
        GameRequestsTest.send(7008, "https://pay.example/token-3");
        assertEquals("loginFail()", last());
    }

    @Test
    public void logoutSignsOutAndStopsThePushChannel() {
        YSDKApi.login(ePlatform.Guest);
        GameRequestsTest.send(7010, null);
        assertEquals(1, record().ret);
        // Drains every queued start looking for ACTION_STOP, since the launch queued other starts
        // too.
        boolean stopSent = false;
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            stopSent |= MQTTService.ACTION_STOP.equals(started.getAction());
        }
        assertTrue(stopSent);
    }

    @Test
    public void wakeupWithNobodySignedInLogsOutAndWithTheSameAccountDoesNothing() {
        // A wake-up with nobody signed in logs out.
        controller.newIntent(wakeup(ePlatform.QQ, "qq-friend"));
        assertEquals("loginFail()", last());

        YSDKApi.login(ePlatform.QQ);
        int before = Engine.calls().size();
        // The same open id causes no engine call and no dialog.
        controller.newIntent(wakeup(ePlatform.QQ, record().open_id));
        assertEquals(before, Engine.calls().size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private AlertDialog wakeWithAnotherAccount(ePlatform local, ePlatform waking) {
        // Signs in locally with 7000 or 7001, then builds a new activity woken for
        // "other-account"; idling the main looper lets the dialog show.
        GameRequestsTest.send(local == ePlatform.QQ ? 7000 : 7001, null);
        game = Robolectric.buildActivity(ZombiePopper.class, wakeup(waking, "other-account")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void anotherAccountAsksWhichToUseAndSwitchesToTheWakingOne() {
        AlertDialog dialog = wakeWithAnotherAccount(ePlatform.QQ, ePlatform.QQ);
        assertEquals("异账号提示", shadowOf(dialog).getTitle().toString());
        // The neutral button picks the waking account, which becomes the record and signs in.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("other-account", record().open_id);
        assertTrue(last().startsWith("loginSuccessQQ(other-account, "));
    }

    @Test
    public void anotherPlatformKeepsTheLocalAccountOrLogsOutWhenTheSwitchFails() {
        AlertDialog dialog = wakeWithAnotherAccount(ePlatform.QQ, ePlatform.WX);
        assertEquals("异平台提示", shadowOf(dialog).getTitle().toString());
        String local = record().open_id;
        // Across platforms, the positive button keeps the local account.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(local, record().open_id);

        // With LANG_CPP and the record cleared before the click, the switch fails and the engine
        // gets loginFail.
        ZombiePopper.LANG = ZombiePopper.LANG_CPP;
        dialog = wakeWithAnotherAccount(ePlatform.WX, ePlatform.QQ);
        YSDKApi.logout();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("loginFail()", last());
    }

    @Test
    public void relationAndPayHandlersSendTheirResults() {
        YSDKCallback callback = new YSDKCallback(game);
        UserRelationRet relation = new UserRelationRet();
        PersonInfo friend = new PersonInfo();
        friend.nickName = "Ruby";
        relation.persons.add(friend);
        // Called once with a friend and once with an empty persons list; each result is logged
        // with a sendResult prefix.
        callback.OnRelationNotify(relation);
        relation.persons.clear();
        callback.OnRelationNotify(relation);
        List<String> log = Engine.log("zpoww");
        assertTrue(log.stream().anyMatch(l -> l.startsWith("sendResult: ") && l.contains("nick_name: Ruby")));
        assertTrue(log.stream().anyMatch(l -> l.startsWith("sendResult: ") && l.endsWith("relationRet.persons is bad")));

        String[] expected = {"用户支付成功", "用户取消支付", "支付异常", "用户支付结果未知"};
        // payState 0, 1, 2 and -1 map in order to the four messages above.
        int[] states = {0, 1, 2, -1};
        for (int i = 0; i < states.length; i++) {
            PayRet pay = new PayRet();
            pay.payState = states[i];
            int before = Engine.log("zpoww").size();
            callback.OnPayNotify(pay);
            // The sendResult line is the second one logged after the call, at index before + 1.
            assertTrue(Engine.log("zpoww").get(before + 1).startsWith("sendResult: " + expected[i]));
        }
        String[] flagged = {"用户取消支付", "支付失败，参数错误", "支付异常"};
        // With ret 1, the flag picks the message instead of payState.
        int[] flags = {4001, 4002, 5000};
        for (int i = 0; i < flags.length; i++) {
            PayRet pay = new PayRet();
            pay.ret = 1;
            pay.flag = flags[i];
            int before = Engine.log("zpoww").size();
            callback.OnPayNotify(pay);
            assertTrue(Engine.log("zpoww").get(before + 1).startsWith("sendResult: " + flagged[i]));
        }
        YSDKApi.login(ePlatform.QQ);
        PayRet expired = new PayRet();
        expired.ret = 1;
        // Flag 3100 logs out here, as it does for login.
        expired.flag = 3100;
        callback.OnPayNotify(expired);
        assertEquals("loginFail()", last());
        assertEquals(1, record().ret);
    }

    @Test
    public void crashShareAndCaptureHooksAnswerYsdk() {
        YSDKCallback callback = new YSDKCallback(game);
        // The crash message ends with a timestamp shaped like yyyy-MM-dd HH:mm:ss.
        assertTrue(callback.OnCrashExtMessageNotify().matches("new Upload extra crashing message for bugly on \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertNull(callback.OnCrashExtDataNotify());

        // The share callback is read from ShareApi's private field, where the game registered it.
        ShareCallBack share = ReflectionHelpers.getField(ShareApi.getInstance(), "callBack");
        ShareRet ret = new ShareRet();
        ret.shareType = ShareRet.ShareType.WXTimeline;
        ret.retCode = -2;
        ret.retMsg = "denied";
        share.onSuccess(ret);
        share.onError(ret);
        share.onCancel(ret);
        List<String> log = Engine.log("Share");
        assertEquals("分享成功！  分享路径：WXTimeline", log.get(0));
        assertEquals("分享失败  分享路径：WXTimeline 错误码：-2 错误信息：denied", log.get(1));
        assertEquals("分享用户取消！  分享路径：WXTimeline", log.get(2));

        IScreenImageCapturer capturer = ReflectionHelpers.getStaticField(YSDKApi.class, "screenCapturer");
        Bitmap shot = capturer.caputureImage();
        DisplayMetrics metrics = game.getResources().getDisplayMetrics();
        android.graphics.Rect frame = new android.graphics.Rect();
        game.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        assertEquals(metrics.widthPixels, shot.getWidth());
        // The capture spans the screen width and the height below the visible frame's top.
        assertEquals(metrics.heightPixels - frame.top, shot.getHeight());
    }

    @Test
    public void wxEntryActivityOpens() {
        // Checks only that the activity builds and has a window.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().getWindow() != null);
    }
}
