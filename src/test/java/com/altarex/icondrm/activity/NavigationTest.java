/*
 * Robolectric tests of remote-key and touch navigation in the player activity. They cover typed
 * channel numbers, cycling the categories and the genre list with LEFT and RIGHT, genre filtering,
 * and picking a channel by list click, key or tap. They also cover the notice for a channel
 * outside the package and the menu button. Each test starts the activity for the same subscriber
 * and checks the stream played, the channel numbers listed and the channel logs through helpers
 * inherited from PlayerTestBase.
 */
package com.altarex.icondrm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends PlayerTestBase {
    /**
     * Renders the open list as "name: numbers", for example "News: 3 12", so one assert covers the
     * category and its channels.
     */
    private String listed() {
        return activity.categoryName.getText() + ": " + listedNumbers();
    }

    @Test
    public void typedNumberTunesAfterFiveSeconds() throws Exception {
        start("subscriber");
        press(KeyEvent.KEYCODE_1);
        press(KeyEvent.KEYCODE_2);
        assertEquals(View.VISIBLE, activity.chanelEditText.getVisibility());
        assertEquals("12", activity.chanelEditText.getText().toString());
        // After 5000 ms with no further digit, the typed 12 tunes by itself, the entry field
        // hides, the log reports chno 12 and the list selection follows to row 8.
        idleFor(5000);
        assertEquals(View.GONE, activity.chanelEditText.getVisibility());
        assertEquals("udp://@239.1.1.12:1234", playing());
        assertEquals("12", lastLog(1).get("chno"));
        assertEquals("All: 1 3 4 5 6 7 8 9 12", listed());
        assertEquals(8, activity.categoryListView.getSelectedItemPosition());
    }

    @Test
    public void centerTunesTypedNumberAtOnceAndUnknownNumberTunesNothing() throws Exception {
        start("subscriber");
        press(KeyEvent.KEYCODE_7);
        // Center tunes the typed 7 at once and clears the field.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("udp://@239.1.1.7:1234", playing());
        assertEquals("Movie Max", activity.channelNameView.getText().toString());
        assertEquals("", activity.chanelEditText.getText().toString());
        // No channel 2 is in the list (1 3 4 5 6 7 8 9 12), so after the timeout nothing changes
        // and the field is only cleared and hidden.
        press(KeyEvent.KEYCODE_2);
        idleFor(5000);
        assertEquals("udp://@239.1.1.7:1234", playing());
        assertEquals("", activity.chanelEditText.getText().toString());
        assertEquals(View.GONE, activity.chanelEditText.getVisibility());
        // Called again after the unknown number, so that number must not have added another
        // channel log.
        lastLog(1);
    }

    @Test
    public void leftAndRightCycleAllCategoriesAndGenres() throws Exception {
        start("subscriber");
        // RIGHT steps from All to News, through two more categories to Family, then to the genre
        // list and back to All; LEFT walks the same ring backwards.
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, activity.categoryLayout.getVisibility());
        assertEquals("News: 3 12", listed());
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("Family: 4 6 8", listed());
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, activity.genreLayout.getVisibility());
        assertEquals(View.GONE, activity.categoryLayout.getVisibility());
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("All: 1 3 4 5 6 7 8 9 12", listed());
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.VISIBLE, activity.genreLayout.getVisibility());
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Family: 4 6 8", listed());
        assertEquals(View.GONE, activity.genreLayout.getVisibility());
    }

    @Test
    public void pickedGenreFiltersCategories() throws Exception {
        start("subscriber");
        // Six LEFT presses from the start end on the genre list, as the next assert checks.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.VISIBLE, activity.genreLayout.getVisibility());
        // Picking genre row 1 closes the genre list and reopens the categories holding only that
        // genre's channels, so Family keeps just channel 6.
        shadowOf(activity.genreListView).performItemClick(1);
        assertEquals(View.GONE, activity.genreLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.categoryLayout.getVisibility());
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Family: 6", listed());
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // RIGHT from Family reaches the genre list again, and tapping row 3 of the touch list
        // leaves Family with only channel 4.
        tapRow(activity.genreRecyclerView, 3);
        assertEquals(View.GONE, activity.genreLayout.getVisibility());
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Family: 4", listed());
    }

    @Test
    public void pickingFromTheListPlaysReportsAndClosesIt() throws Exception {
        start("subscriber");
        // Center with no number typed opens the category list instead of tuning.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, activity.categoryLayout.getVisibility());
        // Row 3 of All (1 3 4 5 …) is channel 5.
        shadowOf(activity.categoryListView).performItemClick(3);
        assertEquals("udp://@239.1.1.5:1234", playing());
        assertEquals(View.GONE, activity.categoryLayout.getVisibility());
        assertEquals("5", lastLog(1).get("chno"));

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The reopened list starts on channel 5's row, so DOWN selects 6 and center plays it.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("udp://@239.1.1.6:1234", playing());
        assertEquals(View.GONE, activity.categoryLayout.getVisibility());
        lastLog(2);

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Row 5 of the touch list is channel 7 (1 3 4 5 6 7 …).
        tapRow(activity.channelRecyclerView, 5);
        assertEquals("udp://@239.1.1.7:1234", playing());
        assertEquals("Movie Max", activity.channelNameView.getText().toString());
        assertEquals(View.GONE, activity.categoryLayout.getVisibility());
        assertEquals("7", lastLog(3).get("chno"));
    }

    @Test
    public void unsubscribedRowShowsNotice() throws Exception {
        start("subscriber");
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Row 6 of All is channel 8, which is outside the subscriber's package, so the notice
        // shows and nothing plays.
        shadowOf(activity.categoryListView).performItemClick(6);
        assertEquals(View.VISIBLE, activity.unsubLayout.getVisibility());
        assertNull(playing());
    }

    @Test
    public void menuButtonTogglesProfile() throws Exception {
        start("subscriber");
        // Waits 5000 ms so the menu starts out hidden, which the next assert checks.
        idleFor(5000);
        assertEquals(View.GONE, activity.menuLayout.getVisibility());
        activity.menuButton.performClick();
        assertEquals(View.VISIBLE, activity.menuLayout.getVisibility());
        activity.menuButton.performClick();
        assertEquals(View.GONE, activity.menuLayout.getVisibility());
    }
}
