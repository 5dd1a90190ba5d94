package com.altarex.icondrm.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.model.ChannelInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Map;
import java.util.function.BooleanSupplier;

import operator.ApiServer;
import operator.Remote;

/** Starts the API stand-in on loopback and the activity as the app joins it, signed in as a subscriber. */
public abstract class PlayerTestBase {
    protected ApiServer server;
    protected ActivityController<PlayChannelActivity> controller;
    protected PlayChannelActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer("stubs/data/operator.json");
        ApiClient.baseUrl = server.baseUrl();
        // Statics carry over from one test to the next, so each is reset before every test.
        ApiClient.channelId = "0";
        PlayChannelActivity.mLibVLC = null;
        // frames (layout, animations) run as the clock moves, and do not move it
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected PlayChannelActivity start(String subscriber) throws Exception {
        Remote.signIn(RuntimeEnvironment.getApplication(), "stubs/data/" + subscriber + ".properties");
        controller = Robolectric.buildActivity(PlayChannelActivity.class).setup();
        activity = controller.get();
        // Waits up to five seconds for the dialog to close, then 200 ms more for work queued
        // behind it.
        await(() -> !activity.progressDialog.isShowing());
        Remote.settle(200);
        return activity;
    }

    /**
     * Gives up without failing after five seconds of real time, so the caller's own assertion
     * reports the failure.
     */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Remote.settle(10);
        }
    }

    protected static void idleFor(long millis) {
        Remote.advance(millis);
    }

    protected void press(int keyCode) {
        Remote.press(activity, keyCode);
        // one frame, so that what the key showed is laid out
        idleFor(17);
    }

    /** The channel numbers the remote's channel list holds, in order. */
    protected String listedNumbers() {
        StringBuilder numbers = new StringBuilder();
        ListAdapter rows = activity.categoryListView.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            numbers.append(((ChannelInfo) rows.getItem(i)).number).append(' ');
        }
        // trim drops the last space, and an empty list gives an empty string.
        return numbers.toString().trim();
    }

    /** Waits for the API stand-in to hold count channel logs, and gives the last. */
    protected Map<String, String> lastLog(int count) throws InterruptedException {
        await(() -> server.channelLogs.size() >= count);
        // Also fails when more logs than count arrived, which catches an extra report.
        assertEquals(count, server.channelLogs.size());
        return server.channelLogs.get(count - 1);
    }

    /** Taps a row of a shown RecyclerView, after letting it lay out. */
    protected static void tapRow(RecyclerView list, int row) throws InterruptedException {
        Remote.settle(50);
        Remote.tap(list, row);
    }

    /**
     * Null both when there is no player and when it is stopped.
     */
    protected String playing() {
        return activity.mMediaPlayer != null && activity.mMediaPlayer.isPlaying()
                ? activity.mMediaPlayer.getMedia().getUri().toString() : null;
    }
}
