/*
 * Checks what the player activity shows and plays right after start, against the loopback API
 * server and the sign-in properties of three accounts. These are an active subscriber, an expired
 * one, and one whose package lacks the first listed channel. Each test calls start, which signs
 * in, waits for the progress dialog to close and settles. It then reads the profile texts, the
 * channel and genre lists, the playing URI and the not-subscribed notice. One test points
 * ApiClient at a server that answers HTML instead of JSON and expects the same expiry notice an
 * expired package gets.
 */
package com.altarex.icondrm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

import app.api.ApiClient;
import app.model.GenreItem;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends PlayerTestBase {
    @Test
    public void startShowsProfileAndPlaysFirstChannelSorted() throws Exception {
        start("subscriber");
        assertEquals("demo", activity.tvuname.getText().toString());
        assertEquals("Demo Subscriber", activity.tvname.getText().toString());
        assertEquals("SN10010001", activity.tvSerialNo.getText().toString());
        assertEquals(View.VISIBLE, activity.menuLayout.getVisibility());
        // The list is expected in ascending channel number, and its first entry, 1, is what plays.
        assertEquals("1 3 4 5 6 7 8 9 12", listedNumbers());
        assertEquals("udp://@239.1.1.1:1234", playing());
        assertEquals("Cinema Plus", activity.channelNameView.getText().toString());
        assertEquals(View.GONE, activity.unsubLayout.getVisibility());
        // After five seconds of app clock, both the channel-name banner and the menu are expected
        // to be hidden again.
        idleFor(5000);
        assertEquals(View.GONE, activity.channelNameDisplay.getVisibility());
        assertEquals(View.GONE, activity.menuLayout.getVisibility());
    }

    @Test
    public void genresFillBothLists() throws Exception {
        start("subscriber");
        ListAdapter rows = activity.genreListView.getAdapter();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            names.append(((GenreItem) rows.getItem(i)).name).append(' ');
        }
        assertEquals("News Movies Sports Kids ", names.toString());
        // Four children, one per genre, because the RecyclerView used here creates a row view for
        // every adapter item up front.
        assertEquals(4, activity.genreRecyclerView.getChildCount());
    }

    @Test
    public void requestedChannelPlaysFirst() throws Exception {
        ApiClient.channelId = "9";
        start("subscriber");
        assertEquals("udp://@239.1.1.9:1234", playing());
        assertEquals("Cricket HD", activity.channelNameView.getText().toString());
        // The requested id is reset to "0" during start, after channel 9 was picked from it.
        assertEquals("0", ApiClient.channelId);
    }

    @Test
    public void expiredPackageShowsNotice() throws Exception {
        start("expired");
        assertEquals("Dear lapsed Your Package Expired", activity.unsubTitle.getText().toString());
        assertEquals("Contact Your City Cable 9000000070", activity.unsubMessage.getText().toString());
        assertEquals(View.VISIBLE, activity.unsubLayout.getVisibility());
        assertNull(playing());
    }

    @Test
    public void unreadableReplyShowsNotice() throws Exception {
        // Port 0 lets the system choose a free loopback port, which is read back through
        // getAddress to build baseUrl.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            byte[] body = "<html>maintenance</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        ApiClient.baseUrl = "http://127.0.0.1:" + broken.getAddress().getPort() + "/";
        // The finally stops the broken server even if start throws, so its port and thread don't
        // outlive the test.
        try {
            start("subscriber");
        } finally {
            broken.stop(0);
        }
        // An unreadable reply is treated like an expired package, addressed to the signed-in
        // username demo.
        assertEquals("Dear demo Your Package Expired", activity.unsubTitle.getText().toString());
        assertEquals(View.VISIBLE, activity.unsubLayout.getVisibility());
        assertNull(playing());
    }

    @Test
    public void unsubscribedFirstChannelShowsNoticeAndPlaysNothing() throws Exception {
        start("basic");
        assertEquals(View.VISIBLE, activity.unsubLayout.getVisibility());
        assertEquals("Channel not subscribed", activity.unsubTitle.getText().toString());
        assertNull(activity.mMediaPlayer);
        // another channel outside the package, picked before anything has played
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // performItemClick(4) picks the fifth row; the channel log below shows that row is channel
        // 6.
        shadowOf(activity.categoryListView).performItemClick(4);
        // lastLog(1) waits for exactly one log, so picking a channel outside the package is still
        // reported to the server.
        assertEquals("6", lastLog(1).get("chno"));
        assertEquals(View.VISIBLE, activity.unsubLayout.getVisibility());
        assertNull(activity.mMediaPlayer);
    }
}
