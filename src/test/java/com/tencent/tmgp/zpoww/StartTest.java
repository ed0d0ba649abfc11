package com.tencent.tmgp.zpoww;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: GlobalApplication, then ZombiePopper through onCreate, onStart and onResume. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void gameStartsAndResumesWithItsGlView() {
        ActivityController<ZombiePopper> controller = Robolectric.buildActivity(ZombiePopper.class).setup();
        ZombiePopper game = controller.get();

        assertTrue(game.getApplication() instanceof GlobalApplication);
        assertTrue(game.findViewById(R.id.zp_gl_surfaceview) instanceof Cocos2dxGLSurfaceView);
        assertEquals(game, ZombiePopper.getInstance());
        assertTrue(Engine.log("zpoww").contains("sut initSelfUpdate : 00000000"));
        assertTrue(Engine.log("Cocos2d-x").contains("onResume - Lock Screen false"));
    }
}
