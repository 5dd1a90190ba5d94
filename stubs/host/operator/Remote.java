/*
 * Stands in for the box and its remote: under Robolectric (the host here) it starts the operator's API stand-in,
 * fills MyPref as sign-in would, creates PlayChannelActivity and sends it one command a line from standard input,
 * printing after each line what the screen shows and what the player plays.
 *
 * Usage: java -cp <test classpath> operator.Remote <prefs file> [mqtt port]
 * Commands: 0-9 UP DOWN LEFT RIGHT CENTER BACK | click <view id> | swipe left|right |
 *           tap <channelRecyclerView|genreRecyclerView> <row> | wait <seconds> | show | quit
 */
package operator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;

import com.altarex.icondrm.activity.PlayChannelActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Remote {
    private static final String END = "quit";
    private static final Map<String, Integer> KEYS = Map.of("UP", KeyEvent.KEYCODE_DPAD_UP,
            "DOWN", KeyEvent.KEYCODE_DPAD_DOWN, "LEFT", KeyEvent.KEYCODE_DPAD_LEFT,
            "RIGHT", KeyEvent.KEYCODE_DPAD_RIGHT, "CENTER", KeyEvent.KEYCODE_DPAD_CENTER, "BACK", KeyEvent.KEYCODE_BACK);
    private static long lastTick = System.currentTimeMillis();
    private PlayChannelActivity activity;
    private int toastsSeen;

    public static void main(String[] args) {
        System.setProperty("remote.prefs", args.length > 0 ? args[0] : "stubs/data/subscriber.properties");
        System.setProperty("remote.mqtt", args.length > 1 ? args[1] : "1883");
        Result result = JUnitCore.runClasses(Remote.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Fills the MyPref preferences from a properties file, as sign-in would. */
    public static void signIn(Context context, String prefsFile) throws IOException {
        Properties values = new Properties();
        try (FileReader reader = new FileReader(prefsFile)) {
            values.load(reader);
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
        values.stringPropertyNames().forEach(key -> editor.putString(key, values.getProperty(key)));
        editor.commit();
    }

    /**
     * Runs the main looper for a while of real time, its clock and frames keeping pace with real time (a step at
     * most 100 ms), so that replies from other threads and layouts are handled as on a device.
     */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            tick();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        tick();
    }

    private static void tick() {
        long now = System.currentTimeMillis();
        long step = Math.max(0, Math.min(now - lastTick, 100));
        lastTick = now;
        advance(step);
    }

    /** Moves the app's clock on a frame (16 ms) at a time, running what falls due, frames included. */
    public static void advance(long millis) {
        for (long left = millis; left > 0; left -= 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 16)));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void session() throws Exception {
        // frames (layout, animations) run as the clock moves, and do not move it
        ShadowChoreographer.setPaused(true);
        ApiServer server = new ApiServer("stubs/data/operator.json");
        ApiClient.baseUrl = server.baseUrl();
        ApiClient.mqttBroker = "tcp://127.0.0.1:" + System.getProperty("remote.mqtt");
        signIn(RuntimeEnvironment.getApplication(), System.getProperty("remote.prefs"));
        activity = Robolectric.buildActivity(PlayChannelActivity.class).setup().get();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line.trim());
                }
            } catch (IOException ignored) {
                // end of input
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        settle(1000);
        show();
        while (!activity.isFinishing()) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            if (line == null) {
                tick();
                continue;
            }
            if (line.equals(END)) {
                break;
            }
            if (!line.isEmpty()) {
                System.out.println("> " + line);
                command(line.split("\\s+"));
                settle(300);
                show();
            }
        }
        server.stop();
    }

    private void command(String[] words) {
        String name = words[0];
        if (name.matches("[0-9]")) {
            press(activity, KeyEvent.KEYCODE_0 + Integer.parseInt(name));
        } else if (KEYS.containsKey(name.toUpperCase())) {
            press(activity, KEYS.get(name.toUpperCase()));
        } else if (name.equals("click") && words.length > 1) {
            View view = find(words[1]);
            if (view != null) {
                view.performClick();
            }
        } else if (name.equals("swipe") && words.length > 1) {
            swipeVideo(activity, words[1].equals("left"));
        } else if (name.equals("tap") && words.length > 2 && find(words[1]) instanceof RecyclerView) {
            tap((RecyclerView) find(words[1]), Integer.parseInt(words[2]));
        } else if (name.equals("wait") && words.length > 1) {
            advance((long) (Double.parseDouble(words[1]) * 1000));
        } else if (!name.equals("show")) {
            System.out.println("unknown command: " + String.join(" ", words));
        }
    }

    /** A remote's key, down and up, through the activity as the box sends it. */
    public static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** A swipe across the middle of the video: left (right to left) or right. */
    public static void swipeVideo(PlayChannelActivity activity, boolean left) {
        int width = activity.surfaceView.getWidth();
        swipe(activity.surfaceView, left ? width * 0.8f : width * 0.2f, left ? width * 0.2f : width * 0.8f,
                activity.surfaceView.getHeight() / 2f);
    }

    /** A finger put down at fromX, moved to toX and lifted; fromX == toX is a tap. */
    private static void swipe(View view, float fromX, float toX, float y) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 80, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** Scrolls a row of a list into view, as a user would, and taps it. */
    public static void tap(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        if (child == null) {
            return;
        }
        list.scrollTo(0, Math.max(0, child.getBottom() - list.getHeight()));
        float x = child.getLeft() + child.getWidth() / 2f;
        swipe(list, x, x, child.getTop() - list.getScrollY() + child.getHeight() / 2f);
    }

    private View find(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return id == 0 ? null : activity.findViewById(id);
    }

    private void show() {
        StringBuilder screen = new StringBuilder("-- screen --\n");
        describe(activity.findViewById(android.R.id.content), screen);
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            screen.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        if (activity.mMediaPlayer == null) {
            screen.append("player: none\n");
        } else {
            screen.append("player: ").append(activity.mMediaPlayer.isPlaying() ? "playing " : "stopped ")
                    .append(activity.mMediaPlayer.getMedia().getUri()).append('\n');
        }
        System.out.print(screen);
        System.out.flush();
    }

    private void describe(View view, StringBuilder screen) {
        if (!view.isShown()) {
            return;
        }
        String name = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? activity.getResources().getResourceEntryName(view.getId()) : null;
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            screen.append(name).append(':');
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                screen.append(i == list.getSelectedItemPosition() ? " [>" : " [")
                        .append(rowText(list.getAdapter().getView(i, null, list)).trim()).append(']');
            }
            screen.append('\n');
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            screen.append(name).append(':');
            for (int i = 0; i < list.getChildCount(); i++) {
                screen.append(" [").append(rowText(list.getChildAt(i)).trim()).append(']');
            }
            screen.append('\n');
        } else if (view instanceof TextView) {
            if (name != null) {
                screen.append(name).append(": ").append(((TextView) view).getText()).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            if (name != null) {
                screen.append('[').append(name).append("]\n");
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), screen);
            }
        } else if (name != null) {
            screen.append('[').append(name).append("]\n");
        }
    }

    private static String rowText(View row) {
        if (row instanceof TextView) {
            return ((TextView) row).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
            text.append(rowText(((ViewGroup) row).getChildAt(i)));
        }
        return text.toString();
    }
}
