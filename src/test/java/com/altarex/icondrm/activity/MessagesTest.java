/*
 * Robolectric tests of the operator messages the player activity receives over MQTT, each
 * published to the F_Print topic on a broker process started anew for every test. A message is one
 * comma-separated line built by message(). Its type chooses the overlay: the OSD box, scrolling
 * text, fingerprint, both at once, or a list update. Target, channel, flag and device filter it or
 * shape its text. The tests also check how long each overlay stays, that a message still showing
 * is stored and shown again at the next start, and that malformed lines are dropped.
 */
package com.altarex.icondrm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.api.ApiClient;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import operator.Remote;

/** Operator messages through a real broker: Debian's mosquitto on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends PlayerTestBase {
    private Process broker;

    @Before
    public void startBroker() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is closed again so the
        // broker can bind that port.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File config = File.createTempFile("mosquitto", ".conf");
        config.deleteOnExit();
        // The listener binds only to loopback, and allow_anonymous lets both the activity and
        // publish() connect without credentials.
        Files.writeString(config.toPath(), "listener " + port + " 127.0.0.1\nallow_anonymous true\n");
        broker = new ProcessBuilder("/usr/sbin/mosquitto", "-c", config.getPath()).redirectErrorStream(true).start();
        // JUnit runs this @Before method before each test body, so the activity started there
        // connects to this broker.
        ApiClient.mqttBroker = "tcp://127.0.0.1:" + port;
        // Polls up to 100 times, 50 ms apart (about 5 s in all), until the broker accepts a
        // connection; if it never does, the loop simply ends.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(50);
            }
        }
    }

    @After
    public void stopBroker() throws Exception {
        // waitFor makes sure the process has ended before the next test starts its own broker.
        broker.destroy();
        broker.waitFor();
    }

    /**
     * Builds a 22-field line in which only type, text, target, channel, flag and device vary. The
     * fixed fields include the 10 and 20 that the fingerprint test reads back as margins, and the
     * #FFFF00 that the OSD test reads back as the text colour.
     */
    private static String message(String type, String text, String target, String channel, int flag, String device) {
        return type + "," + text + "," + target + ",10,20,3000,1,200,#000000,DejaVuSans.ttf," + channel + ",v," + flag
                + ",#FFFFFF,18,2,1000," + device + ",#FFFF00,24,DejaVuSans.ttf,#202040";
    }

    private void publish(String payload) throws Exception {
        // A fresh client is used for each message, with in-memory persistence so nothing is
        // written to disk.
        MqttClient client = new MqttClient(ApiClient.mqttBroker, MqttClient.generateClientId(), new MemoryPersistence());
        client.connect();
        client.publish("F_Print", new MqttMessage(payload.getBytes()));
        client.disconnect();
        client.close();
    }

    private void publishAndAwait(String payload, View shown) throws Exception {
        publish(payload);
        // Delivery is asynchronous, so this waits for the overlay to become visible; the assert
        // after it fails the test if it never did.
        await(() -> shown.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, shown.getVisibility());
    }

    /**
     * Reads what the activity stored for a message on screen: the whole payload while it shows,
     * "0" once it is cleared, and the empty default if nothing was ever stored.
     */
    private String saved() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                .getString("prefmesvalues", "");
    }

    @Test
    public void osdToAllShowsBlocksKeysAndHides() throws Exception {
        start("subscriber");
        publishAndAwait(message("osd", "Welcome", "all", "0", 0, "mobile"), activity.llOsd);
        assertEquals("Welcome", activity.osdText.getText().toString());
        assertEquals(Color.parseColor("#FFFF00"), activity.osdText.getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.osdOk.getVisibility());
        // While the OSD is up, DOWN and RIGHT are swallowed: the channel stays 1 and the category
        // list stays closed.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("udp://@239.1.1.1:1234", playing());
        assertEquals(View.GONE, activity.categoryLayout.getVisibility());
        // After 3000 ms the box hides and keys work again, so DOWN now tunes channel 12.
        idleFor(3000);
        assertEquals(View.GONE, activity.llOsd.getVisibility());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("udp://@239.1.1.12:1234", playing());

        publishAndAwait(message("osd", "Press OK", "all", "0", 0, "mobile"), activity.llOsd);
        // Center dismisses the box at once, without waiting out the 3000 ms.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, activity.llOsd.getVisibility());
    }

    @Test
    public void scrollingTextShowsAtTopOrBottomWithFingerprintLabel() throws Exception {
        start("subscriber");
        // Each case gives the type, the flag, the suffix added to the text and the RelativeLayout
        // rule that must be set. Flag 0 adds 1001 and flag 1 adds FP10010001; tscroll sits at the
        // top, while bscroll and fscroll sit at the bottom.
        String[][] cases = {{"tscroll", "0", "1001", "" + RelativeLayout.ALIGN_PARENT_TOP},
                {"bscroll", "1", "FP10010001", "" + RelativeLayout.ALIGN_PARENT_BOTTOM},
                {"fscroll", "0", "1001", "" + RelativeLayout.ALIGN_PARENT_BOTTOM}};
        for (String[] scroll : cases) {
            publishAndAwait(message(scroll[0], "Pay your bill", "demo", "0", Integer.parseInt(scroll[1]), "mobile"),
                    activity.llScrolltext);
            assertEquals("Pay your bill " + scroll[2], activity.scrollText.getText().toString());
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.llScrolltext.getLayoutParams();
            assertEquals(RelativeLayout.TRUE, params.getRules()[Integer.parseInt(scroll[3])]);
            idleFor(3000);
            assertEquals(View.GONE, activity.llScrolltext.getVisibility());
        }
    }

    @Test
    public void fingerprintShowsChosenTextAtItsPlaceAndRepeats() throws Exception {
        start("subscriber");
        // Each case gives the flag, the device and the expected text. Flag 0 shows 1001 on mobile
        // and sn10010001 on stb; flag 1 shows FP100100 on stb and FP10010001 on mobile.
        String[][] cases = {{"0", "mobile", "1001"}, {"0", "stb", "sn10010001"}, {"1", "stb", "FP100100"},
                {"1", "mobile", "FP10010001"}};
        for (String[] fin : cases) {
            publishAndAwait(message("fin", "x", "all", "0", Integer.parseInt(fin[0]), fin[1]), activity.llFinger);
            assertEquals(fin[2], activity.fingText.getText().toString());
            RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) activity.llFinger.getLayoutParams();
            assertEquals(10, place.leftMargin);
            assertEquals(20, place.topMargin);
            // Timeline for each case: shown for 3000 ms, hidden for 1000 ms, shown for 3000 ms
            // again, then still hidden 5000 ms later.
            idleFor(3000);
            assertEquals(View.GONE, activity.llFinger.getVisibility());
            idleFor(1000);
            assertEquals(View.VISIBLE, activity.llFinger.getVisibility());
            idleFor(3000);
            assertEquals(View.GONE, activity.llFinger.getVisibility());
            idleFor(5000);
            assertEquals(View.GONE, activity.llFinger.getVisibility());
        }
        // fin_random ignores the given 10 and 20 and places the box inside the video area, at most
        // 15 px short of its right edge and 10 px short of its bottom edge.
        publishAndAwait(message("fin_random", "x", "demo", "0", 0, "mobile"), activity.llFinger);
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) activity.llFinger.getLayoutParams();
        assertTrue(place.leftMargin >= 0 && place.leftMargin <= activity.videoLayoutParams.width - 15);
        assertTrue(place.topMargin >= 0 && place.topMargin <= activity.videoLayoutParams.height - 10);
    }

    @Test
    public void forcedShowsOsdAndFingerprintTogether() throws Exception {
        start("subscriber");
        publishAndAwait(message("forced_manual", "Forced", "all", "0", 0, "mobile"), activity.llFinger);
        assertEquals(View.VISIBLE, activity.llOsd.getVisibility());
        assertEquals("Forced", activity.osdText.getText().toString());
        assertEquals("1001", activity.fingText.getText().toString());
        // Both overlays are gone after the fingerprint's full cycle: 3000 ms shown, 1000 ms
        // hidden, 3000 ms shown again.
        idleFor(3000 + 1000 + 3000);
        assertEquals(View.GONE, activity.llFinger.getVisibility());
        assertEquals(View.GONE, activity.llOsd.getVisibility());
    }

    @Test
    public void messageForAnotherUserOrChannelShowsNothing() throws Exception {
        start("subscriber");
        // The target "someone" and the channel "News One" do not match the running subscriber and
        // channel, so none of the three may show.
        publish(message("osd", "Not you", "someone", "0", 0, "mobile"));
        publish(message("tscroll", "Other channel", "demo", "News One", 0, "mobile"));
        publish(message("fin", "x", "someone", "0", 0, "mobile"));
        // An absence cannot be awaited, so a fixed pause gives delivery time before the checks.
        Remote.settle(500);
        assertEquals(View.GONE, activity.llOsd.getVisibility());
        assertEquals(View.GONE, activity.llScrolltext.getVisibility());
        assertEquals(View.GONE, activity.llFinger.getVisibility());
        publishAndAwait(message("tscroll", "This channel", "demo", "Cinema Plus", 0, "mobile"), activity.llScrolltext);
    }

    @Test
    public void channelUpdateReloadsTheList() throws Exception {
        start("subscriber");
        Object before = activity.categoryListView.getAdapter();
        // An update with target chupdate and flag 1 makes the activity load the channel list
        // again, which shows up as a new adapter object.
        publish(message("update", "x", "chupdate", "0", 1, "mobile"));
        await(() -> activity.categoryListView.getAdapter() != before);
        assertNotSame(before, activity.categoryListView.getAdapter());
        // The reloaded list again has 9 rows, and saved() reads "0", so the update is not kept for
        // the next start.
        assertEquals(9, activity.categoryListView.getAdapter().getCount());
        assertEquals("0", saved());
        // number entry still finds the channel's place in the reloaded list
        press(KeyEvent.KEYCODE_1);
        press(KeyEvent.KEYCODE_2);
        idleFor(5000);
        // Channel 12 is the ninth of the nine rows, so its zero-based position is 8.
        assertEquals(8, activity.currPosition);
    }

    @Test
    public void messageStillShowingIsShownAgainAtNextStart() throws Exception {
        start("subscriber");
        String payload = message("osd", "Remember me", "all", "0", 0, "mobile");
        publishAndAwait(payload, activity.llOsd);
        // While the message shows, the raw payload is stored unchanged.
        assertEquals(payload, saved());
        controller.pause().stop().destroy();
        // The activity keeps LibVLC in a static field; clearing it makes the next start create a
        // new one instead of reusing the destroyed activity's instance.
        PlayChannelActivity.mLibVLC = null;
        start("subscriber");
        assertEquals(View.VISIBLE, activity.llOsd.getVisibility());
        assertEquals("Remember me", activity.osdText.getText().toString());
        idleFor(3000);
        // Once the OSD hides on its own, the stored value becomes "0", so the third start shows
        // nothing.
        assertEquals("0", saved());
        controller.pause().stop().destroy();
        PlayChannelActivity.mLibVLC = null;
        start("subscriber");
        assertEquals(View.GONE, activity.llOsd.getVisibility());
    }

    @Test
    public void malformedMessagesAreIgnored() throws Exception {
        start("subscriber");
        publish("osd,Too short,all");
        // Puts text in place of the 10, so that number fails to parse; neither line may show
        // anything or change the stored empty value.
        publish(message("osd", "Bad number", "all", "0", 0, "mobile").replace(",10,20,", ",ten,20,"));
        Remote.settle(500);
        assertEquals(View.GONE, activity.llOsd.getVisibility());
        assertEquals("", saved());
    }
}
