/*
 * Robolectric tests of the self-update flow, driven by game requests 7011, 7017 and 7018 through
 * GameRequestsTest.send against the TMSelfUpdateManager singleton. The manager is shared across
 * tests, so setup clears its offered update and teardown turns both failure modes off;
 * offerUpdateForTest and failForTest pick the outcome before each request. Results are read from
 * Engine.calls(), the "TMSelfUpdate" and "zpoww" logs and toast texts, and private manager fields
 * are read by reflection.
 */
package com.tencent.tmgp.zpoww;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.Toast;

import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.TMSelfUpdateManager;
import com.tencent.tmselfupdatesdk.YYBDownloadListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Self-update through msgFunc, with the app store stand-in offering, or not, a new version. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {

    /**
     * A singleton, so state set in one test stays unless reset below.
     */
    private final TMSelfUpdateManager manager = TMSelfUpdateManager.getInstance();
    private ActivityController<ZombiePopper> controller;

    @Before
    public void startGame() {
        // Clears any offer left by an earlier test before the game starts and registers its
        // listeners.
        ReflectionHelpers.setField(manager, "offered", null);
        controller = Robolectric.buildActivity(ZombiePopper.class).setup();
    }

    @After
    public void reset() {
        // Both failure switches go off, so the next test starts with checks and downloads
        // succeeding.
        manager.failForTest(false, false);
    }

    private static List<String> toasts() {
        List<String> texts = new ArrayList<String>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // The shadow keeps the toast text in a private field, read by reflection; the list
            // keeps the order in which toasts were shown.
            texts.add((String) ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        return texts;
    }

    @Test
    public void startInitsWithTheChannelListenersAndSceneAndFollowsTheLifecycle() {
        // setup() already ran the game's create and resume, so the manager holds its channel id,
        // both listeners and the extra Bundle.
        assertEquals("00000000", ReflectionHelpers.getField(manager, "channelId"));
        assertTrue(ReflectionHelpers.getField(manager, "updateListener") instanceof ITMSelfUpdateListener);
        assertTrue(ReflectionHelpers.getField(manager, "yybListener") instanceof YYBDownloadListener);
        assertEquals("MY_SCENE", ((Bundle) ReflectionHelpers.getField(manager, "extra")).getString("scene"));
        assertTrue(Engine.log("TMSelfUpdate").contains("onActivityResume"));

        controller.pause().stop().destroy();
        // destroy is the last lifecycle call logged, and it clears the update listener.
        assertEquals("destroy", Engine.log("TMSelfUpdate").get(Engine.log("TMSelfUpdate").size() - 1));
        assertNull(ReflectionHelpers.getField(manager, "updateListener"));
    }

    @Test
    public void checkTellsTheEngineWhetherAnUpdateIsOffered() {
        // With no offer the check reports 0, and after each offer it reports 1, whatever the
        // version or size.
        GameRequestsTest.send(7011, null);
        manager.offerUpdateForTest(2, "1.1.0", 4000);
        GameRequestsTest.send(7011, null);
        manager.offerUpdateForTest(3, "1.2.0", 9000);
        GameRequestsTest.send(7011, null);
        assertEquals(Arrays.asList("checkSelfUpdateState(0)", "checkSelfUpdateState(1)", "checkSelfUpdateState(1)"), Engine.calls());
    }

    @Test
    public void aFailedCheckShowsItsToastAndTellsTheEngineNothing() {
        manager.failForTest(true, false);
        GameRequestsTest.send(7011, null);
        // A failed check shows its toast and makes no engine call.
        assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
        assertTrue(Engine.calls().isEmpty());
    }

    @Test
    public void downloadReportsProgressThenCompletes() {
        // For 4000 the progress is 1000, 2000, 3000, 4000; for 1 << 20 = 1048576 it is 262144,
        // 524288, 786432, 1048576. Only the last five calls are compared, since the first round's
        // calls remain.
        for (long size : new long[] {4000, 1 << 20}) {
            manager.offerUpdateForTest(2, "1.1.0", size);
            GameRequestsTest.send(7018, null);
            assertEquals(Arrays.asList("selfUpdateProgress(" + size / 4 + ", " + size + ")", "selfUpdateProgress(" + size / 2 + ", " + size + ")",
                    "selfUpdateProgress(" + size * 3 / 4 + ", " + size + ")", "selfUpdateProgress(" + size + ", " + size + ")",
                    "selfUpdateComplete()"), Engine.calls().subList(Engine.calls().size() - 5, Engine.calls().size()));
        }
        // Each download shows the same four state toasts, so two rounds give eight.
        assertEquals(Arrays.asList("等待中", "下载中", "下载成功", "自更新任务成功", "等待中", "下载中", "下载成功", "自更新任务成功"), toasts());
    }

    @Test
    public void aFailedDownloadTellsTheEngineItFailed() {
        manager.offerUpdateForTest(2, "1.1.0", 4000);
        manager.failForTest(false, true);
        GameRequestsTest.send(7018, null);
        // A failed download reports selfUpdateFail twice, and its toast carries error code -17.
        assertEquals(Arrays.asList("selfUpdateFail()", "selfUpdateFail()"), Engine.calls());
        assertEquals(Arrays.asList("等待中", "下载中", "下载失败，errorCode : -17 errorMsg : download failed", "自更新任务失败"), toasts());
    }

    @Test
    public void installOnlyLogs() {
        GameRequestsTest.send(7017, null);
        // Request 7017 only writes a log line and leaves the engine untouched.
        assertTrue(Engine.log("zpoww").contains("sut checkSelfInstoll"));
        assertTrue(Engine.calls().isEmpty());
    }

    @Test
    public void stateBranchesShowTheirToasts() {
        ITMSelfUpdateListener update = ReflectionHelpers.getField(manager, "updateListener");
        // Of states 3 and 42 on the update listener, only 3 shows a toast, the first in the list
        // below; 42 shows none.
        update.onDownloadAppStateChanged(3, 0, "");
        update.onDownloadAppStateChanged(42, 0, "");
        YYBDownloadListener yyb = ReflectionHelpers.getField(manager, "yybListener");
        // States 1 to 5 each show one toast in order, with state 5 adding the error code and
        // message; 42 shows none.
        for (int state : new int[] {1, 2, 3, 4, 5, 42}) {
            yyb.onDownloadYYBStateChanged("com.tencent.android.qqdownloader", state, -1, "net");
        }
        yyb.onDownloadYYBProgressChanged("com.tencent.android.qqdownloader", 10, 100);
        // State 4 and state 2 give the last two toasts; the progress call before them shows none.
        yyb.onCheckDownloadYYBState("com.tencent.android.qqdownloader", 4, 100, 100);
        yyb.onCheckDownloadYYBState("com.tencent.android.qqdownloader", 2, 10, 100);
        assertEquals(Arrays.asList("下载暂停", "应用宝等待中", "应用宝下载中", "应用宝下载暂停", "应用宝下载成功",
                "应用宝下载失败，errorCode : -1 errorMsg : net", "已下载", "未下载"), toasts());
        assertFalse(Engine.log("zpoww").isEmpty());
        // These listeners only log and toast; no engine call is made.
        assertTrue(Engine.calls().isEmpty());
    }
}
