/*
 * Starts MainActivity under Robolectric as a user would and checks that Home opens showing today's
 * English weekday, that day's Arabic zikir string resource and a counter of zero. It then switches
 * to History and back and checks which fragment fills the container. The helpers text and select
 * come from HomeFragmentTest.
 */
package com.obtetra.dailyzikir;

import static com.obtetra.dailyzikir.ui.home.HomeFragmentTest.select;
import static com.obtetra.dailyzikir.ui.home.HomeFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtetra.dailyzikir.ui.history.HistoryFragment;
import com.obtetra.dailyzikir.ui.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Starts the app as its host does; this test alone is the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnHomeWithTodaysZikirAndSwitchesTabs() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The weekday is formatted in English so that it can build the resource name, e.g.
        // "Monday" gives "zikir_monday_arabic".
        String day = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());
        int arabic = activity.getResources().getIdentifier(
                "zikir_" + day.toLowerCase(Locale.ROOT) + "_arabic", "string", activity.getPackageName());

        assertEquals(day, text(activity, R.id.txtCurrentDay));
        assertEquals(activity.getString(arabic), text(activity, R.id.txtTodaysZikr));
        // Every character must be a space or lie in the Arabic block U+0600 to U+06FF, so a Latin
        // transliteration would fail.
        assertTrue(text(activity, R.id.txtTodaysZikr).matches("[\\u0600-\\u06FF ]+"));
        assertEquals("0", text(activity, R.id.txtCounter));

        // select idles the main looper, so the replace transaction has run before findFragmentById
        // reads the container.
        select(activity, 1);
        assertTrue(current(activity) instanceof HistoryFragment);
        select(activity, 0);
        assertTrue(current(activity) instanceof HomeFragment);
        // Home is rebuilt as a new fragment on return, so the weekday is checked again.
        assertEquals(day, text(activity, R.id.txtCurrentDay));
    }

    private static Object current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
