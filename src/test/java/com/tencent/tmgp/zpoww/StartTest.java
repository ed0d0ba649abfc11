/*
 * Starts the game activity under Robolectric and checks what the start leaves behind: the
 * application class, the GL surface view in the layout, the static instance, engine log lines and
 * the push channel id. The push tests write the api_key metadata before each start. Both that
 * metadata and the static pushId carry over from one start to the next, so each case depends on
 * what the previous start left.
 */
package com.tencent.tmgp.zpoww;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: GlobalApplication, then ZombiePopper through onCreate, onStart and onResume. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void gameStartsAndResumesWithItsGlView() {
        // setup() drives create, start and resume in that order, so the assertions below see a
        // resumed activity.
        ActivityController<ZombiePopper> controller = Robolectric.buildActivity(ZombiePopper.class).setup();
        ZombiePopper game = controller.get();

        assertTrue(game.getApplication() instanceof GlobalApplication);
        assertTrue(game.findViewById(R.id.zp_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
        assertEquals(game, ZombiePopper.getInstance());
        assertTrue(Engine.log("zpoww").contains("sut initSelfUpdate : 00000000"));
        assertTrue(Engine.log("Cocos2d-x").contains("onResume - Lock Screen false"));
    }

    private static String startWithApiKey(String apiKey) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Edits the installed package's metadata in place, so the activity built next reads this
        // api_key.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("api_key", apiKey);
        Robolectric.buildActivity(ZombiePopper.class).setup();
        return ZombiePopper.getPushID();
    }

    @Test
    public void theStartedGameGivesTheEngineThePushClientsChannelId() {
        // pushId is static and survives earlier tests, so it is cleared before the first start.
        ZombiePopper.pushId = null;
        Robolectric.buildActivity(ZombiePopper.class).setup();
        String channelId = ZombiePopper.getPushID();
        assertTrue(channelId.matches("[0-9]+"));
        // The same key yields the same channel id, and a different key yields a different one.
        assertEquals(channelId, startWithApiKey("local-push-key"));
        assertNotEquals(channelId, startWithApiKey("another-push-key"));
    }

    @Test
    public void aFailedPushBindLeavesThePushIdAsItWas() {
        ZombiePopper.pushId = null;
        // With the field cleared and an empty key, getPushID gives the string "null". After a good
        // bind, an empty key leaves the earlier id in place.
        assertEquals("null", startWithApiKey(""));
        String channelId = startWithApiKey("local-push-key");
        assertEquals(channelId, startWithApiKey(""));
    }
}
