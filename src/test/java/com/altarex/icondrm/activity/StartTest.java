package com.altarex.icondrm.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends PlayerTestBase {
    @Test
    public void startShowsProfileAndPlaysFirstChannelSorted() throws Exception {
        start("subscriber");
        assertEquals("demo", activity.tvuname.getText().toString());
        assertEquals("Demo Subscriber", activity.tvname.getText().toString());
        assertEquals(View.VISIBLE, activity.menuLayout.getVisibility());
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < activity.categoryListView.getAdapter().getCount(); i++) {
            numbers.append(((app.model.ChannelInfo) activity.categoryListView.getAdapter().getItem(i)).number).append(' ');
        }
        assertEquals("1 3 4 5 6 7 8 9 12 ", numbers.toString());
        assertEquals("udp://@239.1.1.1:1234", playing());
        assertEquals("Cinema Plus", activity.channelNameView.getText().toString());
    }
}
