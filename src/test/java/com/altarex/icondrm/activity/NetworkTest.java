/*
 * Checks how the player activity reacts to connectivity broadcasts. connectivityChanged sends
 * CONNECTIVITY_ACTION and lets the main looper settle. The one test switches the shadow
 * ConnectivityManager's default network off and on. It expects the no-internet panel to appear, to
 * close on its OK button and to come back on the next offline broadcast. Once the network returns,
 * the panel should hide and a new player should play the same stream again.
 */
package com.altarex.icondrm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.videolan.libvlc.MediaPlayer;

import operator.Remote;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends PlayerTestBase {
    private void connectivityChanged() throws InterruptedException {
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Without this settle, the broadcast could still be queued on the main looper when the
        // next assertion reads the panel's visibility.
        Remote.settle(50);
    }

    @Test
    public void lostConnectionShowsPanelAndRegainedOneHidesItAndReplays() throws Exception {
        start("subscriber");
        ShadowConnectivityManager network =
                shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setDefaultNetworkActive(false);
        connectivityChanged();
        assertEquals(View.VISIBLE, activity.noInternetLayout.getVisibility());
        activity.internetOk.performClick();
        assertEquals(View.GONE, activity.noInternetLayout.getVisibility());

        // Still offline, a fresh broadcast shows the panel again even though OK had hidden it.
        connectivityChanged();
        assertEquals(View.VISIBLE, activity.noInternetLayout.getVisibility());
        network.setDefaultNetworkActive(true);
        MediaPlayer before = activity.mMediaPlayer;
        connectivityChanged();
        assertEquals(View.GONE, activity.noInternetLayout.getVisibility());
        assertNotSame(before, activity.mMediaPlayer);
        assertEquals("udp://@239.1.1.1:1234", playing());
    }
}
