/*
 * Drives the Home tab through MainActivity. It checks the counter buttons, the saving of today's
 * record to SharedPreferences when Home is left, and the midnight refresh. It also provides store,
 * select and text for the other test classes. Records are written with Gson restricted to fields
 * marked with @Expose, and stored() reads the same JSON back as an array of objects with fields
 * such as "counter" and "dayOfMonth".
 */
package com.obtetra.dailyzikir.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obtetra.dailyzikir.MainActivity;
import com.obtetra.dailyzikir.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /** Stores records as the app does, under "Daily Zikir" / "Records". */
    public static void store(Record... records) {
        // Only Record fields annotated with @Expose are serialized, which gives the shape the app
        // stores.
        String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .toJson(Arrays.asList(records));
        // commit() writes synchronously, so the records are stored before a test starts the
        // activity.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(HomeFragment.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(HomeFragment.RECORDLIST, json).commit();
    }

    /** Selects a tab as a user would and lets the fragment switch run. */
    public static void select(MainActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        // idle runs every task due on the main looper, including the fragment transaction that the
        // tab selection posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JsonArray stored() {
        // A missing key reads as "[]", so stored() returns an empty array rather than failing.
        return JsonParser.parseString(RuntimeEnvironment.getApplication()
                .getSharedPreferences(HomeFragment.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(HomeFragment.RECORDLIST, "[]")).getAsJsonArray();
    }

    public static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String counter(MainActivity activity) {
        return text(activity, R.id.txtCounter);
    }

    private static void click(MainActivity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).performClick();
        }
    }

    /**
     * Minus at zero leaves the count at 0. Reset then minus also stays at 0.
     */
    @Test
    public void countsUpDownAndResetsNeverBelowZero() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        click(activity, R.id.imgMinus, 1);
        assertEquals("0", counter(activity));
        click(activity, R.id.imgAdd, 3);
        assertEquals("3", counter(activity));
        click(activity, R.id.imgMinus, 1);
        assertEquals("2", counter(activity));
        click(activity, R.id.imgReset, 1);
        assertEquals("0", counter(activity));
        click(activity, R.id.imgMinus, 1);
        assertEquals("0", counter(activity));
    }

    @Test
    public void leavingHomeSavesTodayAfterEarlierDaysAndComingBackShowsIt() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A record from an earlier day does not carry over, so the new activity starts today at 0.
        store(new Record(yesterday, 7));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("0", counter(activity));

        click(activity, R.id.imgAdd, 3);
        select(activity, 1);
        // Leaving Home gives two records: yesterday's 7 stays first and today's 3 is appended
        // after it.
        JsonArray records = stored();
        assertEquals(2, records.size());
        assertEquals(7, records.get(0).getAsJsonObject().get("counter").getAsInt());
        JsonObject today = records.get(1).getAsJsonObject();
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), today.get("dayOfMonth").getAsInt());
        assertEquals(3, today.get("counter").getAsInt());

        select(activity, 0);
        // Returning to Home shows today's saved count.
        assertEquals("3", counter(activity));
        click(activity, R.id.imgMinus, 1);
        select(activity, 1);
        // Saving again updates today's record in place, 3 - 1 = 2, instead of adding a third
        // record.
        assertEquals(2, stored().size());
        assertEquals(2, stored().get(1).getAsJsonObject().get("counter").getAsInt());
    }

    @Test
    public void midnightSavesAndReloadsWithoutDoublingRecords() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Leaving and returning stores a record with 2 before the midnight run starts.
        click(activity, R.id.imgAdd, 2);
        select(activity, 1);
        select(activity, 0);

        // The clock advances 1 ms past midnight, so the scheduled refresh fires.
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(HomeFragment.getMillisecondsTillNextMidnight() + 1));
        assertEquals("Page refreshed", ShadowToast.getTextOfLatestToast());
        assertEquals("2", counter(activity));

        click(activity, R.id.imgAdd, 1);
        select(activity, 1);
        // After one more click the single stored record holds 3, so the midnight save and reload
        // did not add a duplicate record.
        assertEquals(1, stored().size());
        assertEquals(3, stored().get(0).getAsJsonObject().get("counter").getAsInt());
    }
}
