/*
 * Robolectric tests that start ZombiePopper fresh for each test and then drive it as the engine
 * would: send calls the static msgFunc with a request id and text, then idles the main looper so
 * work posted there runs before the checks. Results are read from started intents, toasts,
 * permission requests, shadow sound and media players, preferences and Engine's log lines; private
 * fields are reached through ReflectionHelpers. A few tests call the activity's static or public
 * helpers directly.
 */
package com.tencent.tmgp.zpoww;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;

import com.tencent.tmgp.zpoww.manager.ActivityManager;
import com.tencent.tmgp.zpoww.util.PreferenceManager;
import com.tencent.tmgp.zpoww.util.SoundManager;
import com.tencent.tmgp.zpoww.util.ZPWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.MessageDigest;
import java.util.List;

/** The engine's requests through msgFunc on a started ZombiePopper, and its static helpers. */
@RunWith(RobolectricTestRunner.class)
public class GameRequestsTest {

    private ActivityController<ZombiePopper> controller;
    private ZombiePopper game;

    @Before
    public void startGame() {
        controller = Robolectric.buildActivity(ZombiePopper.class).setup();
        game = controller.get();
    }

    /**
     * Runs msgFunc on the test thread; the idle afterwards executes whatever it posted to the main
     * looper, so assertions see the result.
     */
    static void send(int id, String text) {
        ZombiePopper.msgFunc(id, text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openWebViewStartsTheWebPageWithTitleAndUrlAndNoAnimation() {
        for (String[] page : new String[][] {{"Notice", "file:///android_asset/notice.html"}, {"Event", "https://example.com/event"}}) {
            // Id 9002 takes title and URL joined by '#'; both a bundled asset page and a remote
            // one are tried.
            send(9002, page[0] + "#" + page[1]);
            Intent intent = shadowOf(game).getNextStartedActivity();
            assertEquals(MainWebActivity.class.getName(), intent.getComponent().getClassName());
            // Masks out the other flags, so only the no-animation bit is checked.
            assertEquals(Intent.FLAG_ACTIVITY_NO_ANIMATION, intent.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION);

            // The web activity is built from the captured intent, so title and URL are shown to
            // travel inside it.
            MainWebActivity web = Robolectric.buildActivity(MainWebActivity.class, intent).setup().get();
            assertEquals(page[0], web.getTitle().toString());
            // The ZPWebView is taken as the first child of the content view.
            ZPWebView view = (ZPWebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals(page[1], shadowOf(view).getLastLoadedUrl());
        }
    }

    @Test
    public void appRestartFinishesAndStartsTheOriginalIntentAgain() {
        // Builds its own ZombiePopper with an extra, in place of the one from setup, so the
        // restart can be seen carrying it.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), ZombiePopper.class).putExtra("is_notice_enter", true);
        game = Robolectric.buildActivity(ZombiePopper.class, launch).setup().get();

        send(9003, null);

        assertTrue(game.isFinishing());
        Intent again = shadowOf(game).getNextStartedActivity();
        assertEquals(ZombiePopper.class.getName(), again.getComponent().getClassName());
        // The extra survives, so the restart reuses the launch intent rather than a bare one.
        assertTrue(again.getBooleanExtra("is_notice_enter", false));
    }

    @Test
    public void saveUserSeqStoresTheSeqForLoad() {
        send(9000, "1234");
        assertEquals("1234", PreferenceManager.loadMyUserServerSeq(game));
        // A second save replaces the first, so only the latest seq is loaded.
        send(9000, "98765");
        assertEquals("98765", PreferenceManager.loadMyUserServerSeq(game));
    }

    @Test
    public void sessionCheckSendsTheVersionAndPlatformToTheEngine() {
        send(1000, null);
        // Index 0: setAppVersion is the first engine call once the game has started, with version
        // 1.0.0 and the class's platform value.
        assertEquals("setAppVersion(1.0.0, " + ZombiePopper.platform + ")", Engine.calls().get(0));
    }

    @Test
    public void showToastShowsTheText() {
        send(9004, "Stage clear");
        assertEquals("Stage clear", ShadowToast.getTextOfLatestToast());
        // Non-Latin text reaches the toast unchanged.
        send(9004, "보상 획득");
        assertEquals("보상 획득", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soundLoadsOnFirstPlayThenPlaysTheCachedSampleAndReleaseStartsANewPool() {
        SoundManager sounds = SoundManager.getInstance();
        // soundPool and soundList are private, so they are read by reflection.
        SoundPool pool = ReflectionHelpers.getField(sounds, "soundPool");
        ShadowSoundPool shadowPool = shadowOf(pool);

        send(6000, "pop.wav");
        // The first play only starts loading: nothing is played by resource or by path yet, and
        // the name is cached against its sample id.
        assertTrue(shadowPool.getResourcePlaybacks(0).isEmpty() && shadowPool.getPathPlaybacks("pop.wav").isEmpty());
        assertEquals(1, ((java.util.Map<?, ?>) ReflectionHelpers.getField(sounds, "soundList")).size());
        int sample = (Integer) ((java.util.Map<?, ?>) ReflectionHelpers.getField(sounds, "soundList")).get("pop.wav");
        SoundPool.OnLoadCompleteListener loaded = ReflectionHelpers.getField(shadowPool, "listener");
        // Firing the load-complete listener by hand with status 0 completes the load, and one
        // playback follows.
        loaded.onLoadComplete(pool, sample, 0);
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowPool, "playedSounds");
        assertEquals(1, played.size());

        send(6000, "pop.wav");
        assertEquals(2, played.size());
        // The second play of the same name reuses the cached sample id.
        assertEquals(sample, played.get(1).soundId);

        // Id 6001 releases the sounds: a new pool takes the old one's place and the cache is
        // emptied.
        send(6001, null);
        SoundPool fresh = ReflectionHelpers.getField(sounds, "soundPool");
        assertTrue(fresh != pool);
        assertTrue(((java.util.Map<?, ?>) ReflectionHelpers.getField(sounds, "soundList")).isEmpty());
    }

    @Test
    public void backgroundMusicPlaysPausesAndStopsARawTrack() {
        // Every data source reports a 500 ms track with no prepare delay, so bgPlay can reach
        // STARTED at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        SoundManager sounds = SoundManager.getInstance();
        sounds.bgPlay("bgm", 0.5f, true);
        MediaPlayer player = ReflectionHelpers.getField(sounds, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
        sounds.bgPause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        // bgPlay after a pause brings the same player back to STARTED.
        sounds.bgPlay("bgm", 0.5f, true);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        sounds.bgStop();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());

        // Releasing everything while music plays ends that player; the next bgPlay loads the track on a new one.
        sounds.bgPlay("bgm", 0.5f, true);
        send(6001, null);
        // END is the state MediaPlayer enters on release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        sounds.bgPlay("bgm", 0.5f, true);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) ReflectionHelpers.getField(sounds, "mediaPlayer")).getState());
    }

    /**
     * Id 9001 asks for two permissions with request code 1; the helper checks their order and
     * returns them for the result callbacks.
     */
    private String[] askedPermissions() {
        send(9001, null);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[1]);
        return request.requestedPermissions;
    }

    @Test
    public void permissionGrantedTellsTheEngine() {
        String[] asked = askedPermissions();
        // Both are granted in the shadow application before the result callback is delivered by
        // hand.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked);
        game.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(Engine.log("zpoww").contains("checkPermission onResult :  / true"));
        assertTrue(Engine.calls().contains("checkPermissionComplete()"));
        assertFalse(game.isFinishing());
    }

    @Test
    public void permissionDeniedShowsTheMessageAndCloses() {
        String[] asked = askedPermissions();
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Storage denied, phone granted: one denial is enough for the toast and the finish, and
        // the engine never gets checkPermissionComplete.
        game.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(game.getString(R.string.error_deny_permission_message), ShadowToast.getTextOfLatestToast());
        assertTrue(game.isFinishing());
        assertFalse(Engine.calls().contains("checkPermissionComplete()"));
    }

    @Test
    public void analyticsSetsTheScreenAndLogsTheEvent() {
        send(8000, "Lobby");
        send(8000, "Shop");
        // Event text is split on ':' into name, key and value, which are logged joined by " / ".
        send(8001, "stage_clear:stage:3");
        send(8001, "buy:item:potion");
        List<String> log = Engine.log("zpoww");
        assertTrue(log.contains("analyticsCurrentScreen : Lobby"));
        assertTrue(log.contains("analyticsCurrentScreen : Shop"));
        assertTrue(log.contains("analyticsLogEvent : stage_clear / stage / 3"));
        assertTrue(log.contains("analyticsLogEvent : buy / item / potion"));
    }

    @Test
    public void testPushRequestSendsTheLastStoredFriendFight() {
        game.sendFriendFight("Zed", "17", "305");
        send(9999, null);
        // One engine call is logged before the push in this flow, so the push sits at index 1; it
        // repeats the three values stored just above.
        assertEquals("receivePushFriendFight(Zed, 17, 305)", Engine.calls().get(1));
    }

    @Test
    public void buyCashKeepsTheChargeSeqAndLogsTheProduct() {
        // msgFunc2 takes a number besides two strings; the number is kept in the static chargeSeq.
        ZombiePopper.msgFunc2(2000, 42, "cash7", "key-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, ZombiePopper.chargeSeq);
        assertTrue(Engine.log("hm..").contains("item name : cash7, key-1"));
    }

    @Test
    public void countryCodeIsTheSimCountryInUpperCaseElseTheLocales() {
        // A lower-case SIM country comes back upper-cased.
        shadowOf(game.getSystemService(android.telephony.TelephonyManager.class)).setSimCountryIso("cn");
        assertEquals("CN", ZombiePopper.getCountyCode());
        shadowOf(game.getSystemService(android.telephony.TelephonyManager.class)).setSimCountryIso("");
        assertEquals(game.getResources().getConfiguration().locale.getCountry(), ZombiePopper.getCountyCode());
        assertEquals(game.getResources().getConfiguration().locale.getLanguage(), ZombiePopper.getLanguageCode());
    }

    @Test
    public void staticHelpersReadAndClearTheGameState() throws Exception {
        // commit writes the flag synchronously into the preferences file the static reader uses.
        game.getSharedPreferences("zombie_poww", 0).edit().putBoolean("is_friend_fight_notice", true).commit();
        assertTrue(ZombiePopper.isFriendFightNotice());
        ZombiePopper.clearFriendFightNotice();
        assertFalse(ZombiePopper.isFriendFightNotice());
        // cppCall_logsth returns the running activity.
        assertEquals(game, ZombiePopper.cppCall_logsth());

        ZombiePopper.setDisplayOrientationLandscape();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        ZombiePopper.setDisplayOrientationPortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());

        byte[] certificate = {1, 2, 3, 4};
        // The package's signatures are replaced by one made from four fixed bytes.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures = new Signature[] {new Signature(certificate)};
        // Expected key: the SHA-1 digest of that signature's bytes, Base64 encoded with DEFAULT
        // flags, so ending in a line break.
        String expected = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(certificate), Base64.DEFAULT);
        assertEquals(expected, game.GetHashKey(game.getPackageName()));
    }

    @Test
    public void mediaScanScansTheFileAndDisconnects() {
        game.doMediaScaner("/sdcard/DCIM/shot.png");
        // The scan reports back asynchronously, so Engine.await idles the looper until the
        // completion line is logged.
        Engine.await(() -> Engine.log("zpoww").stream().anyMatch(l -> l.startsWith("onScanCompleted : /sdcard/DCIM/shot.png")));
    }

    @Test
    public void lockedResumeWaitsForTheUnlockBeforeMusicResumes() {
        // Restricted input mode makes the keyguard report the screen locked, so the resumes below
        // must not resume music.
        shadowOf(game.getSystemService(android.app.KeyguardManager.class)).setinRestrictedInputMode(true);
        // Two pause and resume rounds while locked; neither sends NativeMusicResume.
        controller.pause().resume().pause().resume();
        assertFalse(Engine.calls().contains("NativeMusicResume()"));

        game.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        // The unlock broadcast resumes music exactly once, however many resumes came before it.
        assertEquals(1, java.util.Collections.frequency(Engine.calls(), "NativeMusicResume()"));
        // The receiver then unregisters and its field is cleared, so a second unlock changes
        // nothing.
        assertNull(ReflectionHelpers.getField(game, "scrUnlockReceiver"));
        assertFalse(shadowOf(game.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_USER_PRESENT)));
        game.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, java.util.Collections.frequency(Engine.calls(), "NativeMusicResume()"));
    }

    @Test
    public void unlockedFirstResumeOnlyMarksTheStartAndLaterResumesResumeMusic() {
        // The resume during setup sends no NativeMusicResume; only a later pause and resume does,
        // once.
        assertFalse(Engine.calls().contains("NativeMusicResume()"));
        controller.pause().resume();
        assertEquals(1, java.util.Collections.frequency(Engine.calls(), "NativeMusicResume()"));
    }

    @Test
    public void duplicationActivityStaysInTheActivityManagerWhileAlive() {
        ActivityController<DuplicationActivity> dup = Robolectric.buildActivity(DuplicationActivity.class).setup();
        // activityList is read by reflection; it holds the activity from setup until destroy.
        List<?> alive = ReflectionHelpers.getField(ActivityManager.getInstance(), "activityList");
        assertTrue(alive.contains(dup.get()));
        dup.pause().stop().destroy();
        assertFalse(alive.contains(dup.get()));
    }
}
