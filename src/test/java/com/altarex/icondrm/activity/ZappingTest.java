/*
 * Checks channel changes made by remote keys and by swipes, each of which the activity reports to
 * the loopback server's chlog.php. lastLog(n) waits for the n-th log and asserts that no more have
 * arrived. The channel order 1 3 4 5 6 7 8 9 12 wraps at both ends, so DOWN from 1 gives 12 and UP
 * from 12 gives 1. The last test stops the server, then removes the active network, and expects a
 * different toast for each case.
 */
package com.altarex.icondrm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import operator.Remote;

@RunWith(RobolectricTestRunner.class)
public class ZappingTest extends PlayerTestBase {
    @Test
    public void upAndDownWrapAroundAndReportEachTune() throws Exception {
        start("subscriber");
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("udp://@239.1.1.12:1234", playing());
        assertEquals(Map.of("userid", "1001", "chno", "12", "chname", "News One", "device", "Tv",
                "url", "udp://@239.1.1.12:1234", "appcode", "101"), lastLog(1));
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("udp://@239.1.1.1:1234", playing());
        assertEquals("1", lastLog(2).get("chno"));
        // Six more UPs walk 1→3→4→5→6→7→8, and each tune adds one log, so after this loop there
        // are logs 3 to 8.
        for (int i = 3; i <= 8; i++) {
            press(KeyEvent.KEYCODE_DPAD_UP);
            lastLog(i);
        }
        // channel 8 is not in the package: the notice shows and nothing plays, until a subscribed channel
        assertEquals("8", activity.channelNumberView.getText().toString());
        assertEquals(View.VISIBLE, activity.unsubLayout.getVisibility());
        assertEquals(null, playing());
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("udp://@239.1.1.9:1234", playing());
        assertEquals(View.GONE, activity.unsubLayout.getVisibility());
        assertEquals("9", lastLog(9).get("chno"));
    }

    @Test
    public void swipesPlayNextAndPrevious() throws Exception {
        start("subscriber");
        // A left swipe plays the next channel, 1→3; two right swipes then go back to 1 and wrap
        // round to 12.
        Remote.swipeVideo(activity, true);
        assertEquals("udp://@239.1.1.3:1234", playing());
        assertEquals("3", lastLog(1).get("chno"));
        Remote.swipeVideo(activity, false);
        lastLog(2);
        Remote.swipeVideo(activity, false);
        assertEquals("udp://@239.1.1.12:1234", playing());
        assertEquals("12", lastLog(3).get("chno"));
    }

    @Test
    public void failedOrOfflineReportTellsTheUser() throws Exception {
        start("subscriber");
        server.stop();
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        await(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the next change should end in the offline toast rather than
        // the failure toast.
        shadowOf(manager).setActiveNetworkInfo(null);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        Remote.settle(100);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }
}
