/*
 * Robolectric tests of how the player activity handles the BACK key and its lifecycle, driven
 * through helpers inherited from PlayerTestBase. They check that BACK first closes the menu, then
 * returns to the previous channel, and exits only on a second BACK pressed soon enough. They also
 * check that pausing releases the player and resuming replays, and that only end and error events
 * rebuild the player.
 */
package com.altarex.icondrm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class BackAndLifecycleTest extends PlayerTestBase {
    @Test
    public void backClosesMenuThenReturnsToPreviousChannelThenExits() throws Exception {
        start("subscriber");
        // DOWN from channel 1 tunes channel 12, which gives BACK a previous channel to return to.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // This first BACK only closes the menu; the stream stays on 12.
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.menuLayout.getVisibility());
        assertEquals("udp://@239.1.1.12:1234", playing());
        press(KeyEvent.KEYCODE_BACK);
        assertEquals("udp://@239.1.1.1:1234", playing());
        assertEquals("1", activity.channelNumberView.getText().toString());
        // Returning to the previous channel also arms the exit, and the toast asks for a second
        // BACK.
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // A security manager whose checkExit throws turns the activity's System.exit into a
        // catchable exception, so the JVM running the tests keeps going; checkPermission is
        // overridden to allow everything else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            press(KeyEvent.KEYCODE_BACK);
            fail("the second BACK should exit");
        } catch (SecurityException expected) {
            // The activity must exit with status 0.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Removed in finally, so later tests run without this manager even when the assert
            // above fails.
            System.setSecurityManager(null);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAfterTwoSecondsReturnsAgainInsteadOfExiting() throws Exception {
        start("subscriber");
        // Waiting 5000 ms first lets the menu hide on its own, as menuButtonTogglesProfile relies
        // on, so the BACK below goes straight to the previous channel.
        idleFor(5000);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_BACK);
        // Waiting 2000 ms closes the window for a second BACK, so the next press swaps channels
        // back to 12 instead of exiting.
        idleFor(2000);
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isFinishing());
        assertEquals("udp://@239.1.1.12:1234", playing());
    }

    @Test
    public void pauseStopsResumeAndPlayerEventsReplay() throws Exception {
        start("subscriber");
        MediaPlayer player = activity.mMediaPlayer;
        controller.pause();
        assertNull(playing());
        // pause releases both the player and its media, so nothing plays until resume builds them
        // again.
        assertTrue(player.isReleased());
        assertTrue(player.getMedia().isReleased());
        controller.resume();
        assertEquals("udp://@239.1.1.1:1234", playing());
        // Each of these two events must replace the player with a new one that plays the same
        // stream.
        for (int type : new int[] {MediaPlayer.Event.EndReached, MediaPlayer.Event.EncounteredError}) {
            MediaPlayer before = activity.mMediaPlayer;
            activity.mPlayerListener.onEvent(new MediaPlayer.Event(type));
            assertNotSame(before, activity.mMediaPlayer);
            assertEquals("udp://@239.1.1.1:1234", playing());
        }
        MediaPlayer before = activity.mMediaPlayer;
        // 0x102 is neither EndReached nor EncounteredError, so the player must stay the same
        // object.
        activity.mPlayerListener.onEvent(new MediaPlayer.Event(0x102));
        assertSame(before, activity.mMediaPlayer);
    }
}
