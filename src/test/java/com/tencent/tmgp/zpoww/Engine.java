/*
 * Test helper over Robolectric's ShadowLog: calls() gives the message text logged under the
 * engine's tag and log() does the same for any tag. await() idles the main looper and polls every
 * 20 ms for up to ten seconds, then asserts the condition, so work handed back from other threads
 * runs before a test checks it.
 */
package com.tencent.tmgp.zpoww;

import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What reached the engine stand-in: its log lines, "name(arg, ...)". */
public class Engine {

    public static List<String> calls() {
        return log("cocos2dcpp");
    }

    public static List<String> log(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Runs the main looper until the condition holds, for work that other threads hand back. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Checked once more after the loop, so a condition that turned true just at the deadline
        // still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
