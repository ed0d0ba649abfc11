/*
 * Receives YSDK user, Bugly and payment callbacks and turns each into calls on the ZombiePopper
 * activity kept in a static field. The constructor must run before any callback arrives, because
 * every handler except the two Bugly ones dereferences mainActivity and would throw on null. Login
 * and wakeup results decide whether the activity logs the user in or out. Relation and pay results
 * are formatted into text and passed to sendResult. The wakeup handler also writes the reported
 * platform into ZombiePopper's static platform field.
 */
package com.tencent.tmgp.zpoww.ysdk;

import android.app.Activity;

import com.tencent.tmgp.zpoww.ZombiePopper;
import com.tencent.tmgp.zpoww.util.Log;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class YSDKCallback implements UserListener, BuglyListener, PayListener {

    /**
     * Static, so it is shared by all instances and each constructor call replaces it; handlers
     * always use the activity set most recently.
     */
    public static ZombiePopper mainActivity = null;

    public YSDKCallback(Activity activity) {
        // The cast throws ClassCastException when the given activity is not a ZombiePopper, so the
        // field only ever holds that type.
        mainActivity = (ZombiePopper) activity;
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret) {

        Log.d("ysdk OnLoginNotify called");

        Log.d("ret.flag" + ret.flag);
        Log.d(ret.toString());

        // Runs before the switch, so waiting ends for every flag, success or failure.
        mainActivity.stopWaiting();

        // login result flags reported by YSDK
        switch (ret.flag) {
            // Only flag 0 logs the user in; every listed error flag and any unlisted flag end in
            // letUserLogout, the listed ones after showing a message first.
            case 0:
                mainActivity.letUserLogin();
                break;
            case 1001:
                mainActivity.showToastTips("用户取消授权，请重试");
                mainActivity.letUserLogout();
                break;
            case 1002:
                mainActivity.showToastTips("QQ登录失败，请重试");
                mainActivity.letUserLogout();
                break;
            case 1003:
                mainActivity.showToastTips("QQ登录异常，请重试");
                mainActivity.letUserLogout();
                break;
            case 1004:
                // The missing-app cases 1004 and 2000 use showToast, while every other message
                // here goes through showToastTips.
                mainActivity.showToast("手机未安装手Q，请安装后重试");
                mainActivity.letUserLogout();
                break;
            case 1005:
                mainActivity.showToastTips("手机手Q版本太低，请升级后重试");
                mainActivity.letUserLogout();
                break;
            case 2000:
                mainActivity.showToast("手机未安装微信，请安装后重试");
                mainActivity.letUserLogout();
                break;
            case 2001:
                mainActivity.showToastTips("手机微信版本太低，请升级后重试");
                mainActivity.letUserLogout();
                break;
            case 2002:
                // Shows the same cancel message as the QQ case 1001.
                mainActivity.showToastTips("用户取消授权，请重试");
                mainActivity.letUserLogout();
                break;
            case 2003:
                mainActivity.showToastTips("用户拒绝了授权，请重试");
                mainActivity.letUserLogout();
                break;
            case 2004:
                mainActivity.showToastTips("微信登录失败，请重试");
                mainActivity.letUserLogout();
                break;
            case 3100:
                mainActivity.showToastTips("您尚未登录或者之前的登录已过期，请重试");
                mainActivity.letUserLogout();
                break;
            case 3101:
                mainActivity.showToastTips("您的账号没有进行实名认证，请实名认证后重试");
                mainActivity.letUserLogout();
                break;
            default:
                mainActivity.letUserLogout();
                break;
        }
    }

    @Override
    public void OnWakeupNotify(WakeupRet ret) {

        Log.d("ysdk OnWakeupNotify called");

        Log.d("flag:" + ret.flag);
        Log.d("msg:" + ret.msg);
        Log.d("platform:" + ret.platform);

        // Stored before any flag check, so even the early return for 3302 leaves the new platform
        // in place.
        ZombiePopper.platform = ret.platform;
        // flag 3302: nothing further to handle
        if (3302 == ret.flag) {
            return;
        }

        if (ret.flag == 3303) {
            Log.d("diff account");
            mainActivity.showDiffLogin(ret.platform);
        } else if (ret.flag == 3301) {
            Log.d("need login");
            mainActivity.letUserLogout();
        } else {
            Log.d("logout");
            mainActivity.letUserLogout();
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet relationRet) {

        // Each piece ends in a newline, so the report reads one field per line.
        String resultTips = "";
        resultTips += "flag:" + relationRet.flag + "\n";
        resultTips += "msg:" + relationRet.msg + "\n";
        resultTips += "platform:" + relationRet.platform + "\n";

        // The null check must come first so size() is never called on null; a null or empty list
        // adds an error line instead of person fields.
        if (relationRet.persons != null && relationRet.persons.size() > 0) {

            // Only the first person is reported; any further entries in the list are ignored.
            PersonInfo info = relationRet.persons.firstElement();
            String nick_name = "nick_name: " + info.nickName + "\n";
            String open_id = "open_id: " + info.openId + "\n";
            String userId = "userId: " + info.userId + "\n";
            String gender = "gender: " + info.gender + "\n";
            String picture_small = "picture_small: " + info.pictureSmall + "\n";
            String picture_middle = "picture_middle: " + info.pictureMiddle
                    + "\n";
            String picture_large = "picture_large: " + info.pictureLarge + "\n";
            String provice = "provice: " + info.province + "\n";
            String city = "city: " + info.city + "\n";
            String country = "country: " + info.country + "\n";

            resultTips += "UserInfoResponse json: \n" + nick_name + open_id
                    + userId + gender + picture_small + picture_middle
                    + picture_large + provice + city + country;

        } else {
            resultTips += "relationRet.persons is bad";
        }

        Log.d("OnRelationNotify" + resultTips);
        mainActivity.sendResult(resultTips);
    }

    // tencent bugly额外消息的回调
    @Override
    public String OnCrashExtMessageNotify() {

        String ext = "";
        Log.d(String.format(Locale.CHINA, "OnCrashExtMessageNotify called"));
        Date nowTime = new Date();
        // 24-hour clock in the device's default zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The text differs on each call because it embeds the current time to the second.
        ext = "new Upload extra crashing message for bugly on " + sdf.format(nowTime);
        return ext;
    }

    // tencent bugly额外数据的回调
    @Override
    public byte[] OnCrashExtDataNotify() {
        // Always returns null, so no extra crash data is supplied.
        return null;
    }

    // tencent ysdk支付监控回调
    @Override
    public void OnPayNotify(PayRet ret) {

        Log.d("ysdk OnPayNotify : " + ret.toString());

        // A zero ret means payState decides the message; any other ret is classified by flag
        // instead.
        if (ret.ret == 0) {
            // payState: 0 success, 1 cancelled, 2 error, -1 unknown
            switch (ret.payState) {
                case PayRet.PAYSTATE_PAYSUCC:
                    mainActivity
                            .sendResult("用户支付成功，支付金额" + ret.realSaveNum + ";使用渠道：" + ret.payChannel
                                    + ";发货状态：" + ret.provideState + ";业务类型："
                                    + ret.extendInfo + ";建议查询余额：" + ret.toString());

                    break;

                case PayRet.PAYSTATE_PAYERROR:
                    mainActivity.sendResult("支付异常" + ret.toString());
                    break;

                case PayRet.PAYSTATE_PAYCANCEL:
                    mainActivity.sendResult("用户取消支付：" + ret.toString());
                    break;

                case PayRet.PAYSTATE_PAYUNKOWN:
                    mainActivity.sendResult("用户支付结果未知，建议查询余额："
                            + ret.toString());
                    break;
                // An unlisted payState sends no result at all.
                default:
                    break;
            }
        } else {
            switch (ret.flag) {
                // Only the expired-login case 3100 also logs the user out.
                case 3100:
                    mainActivity.sendResult("登录态过期，请重新登录：" + ret.toString());
                    mainActivity.letUserLogout();
                    break;
                case 4002:
                    mainActivity.sendResult("支付失败，参数错误" + ret.toString());
                    break;
                case 4001:
                    // Reuses the cancel message sent for PAYSTATE_PAYCANCEL.
                    mainActivity.sendResult("用户取消支付：" + ret.toString());
                    break;
                // Any other flag is reported as a generic payment error.
                default:
                    mainActivity.sendResult("支付异常" + ret.toString());
                    break;
            }
        }

    }
}
