/*
 * Seeds stored records and opens the History tab, then checks this week's and this month's totals
 * and this month's list, newest first, with each line being the date, three tabs, the count and a
 * newline. It then leaves and reopens History, replaces the stored data with a record from last
 * year only, advances the clock past midnight and expects one toast and an empty list.
 */
package com.obtetra.dailyzikir.ui.history;

import static com.obtetra.dailyzikir.ui.home.HomeFragmentTest.select;
import static com.obtetra.dailyzikir.ui.home.HomeFragmentTest.store;
import static com.obtetra.dailyzikir.ui.home.HomeFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obtetra.dailyzikir.MainActivity;
import com.obtetra.dailyzikir.R;
import com.obtetra.dailyzikir.ui.home.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    /**
     * idleFor also advances the looper clock by 50 ms, so work posted with a short delay runs
     * before the views are read, and not only tasks that are due now.
     */
    private static void openHistory(MainActivity activity) {
        select(activity, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void showsThisWeekAndMonthTotalsAndThisMonthNewestFirst() {
        Calendar now = Calendar.getInstance();
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        Calendar firstOfMonth = Calendar.getInstance();
        firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        // The record from last year, with 100, must fall outside both totals.
        Record today = new Record(now, 5);
        Record first = new Record(firstOfMonth, 10);
        // The first of the month counts in this month alone where it falls in an earlier week.
        boolean otherWeek = first.getWeekOfYear() != today.getWeekOfYear();
        // For example, if today is the 20th and the 1st lay in an earlier week, the week total is
        // 5 and the month total is 5 + 10 = 15. Otherwise only today is stored, which also keeps a
        // single record when today is the 1st.
        if (otherWeek) {
            store(new Record(lastYear, 100), first, today);
        } else {
            store(new Record(lastYear, 100), today);
        }

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        openHistory(activity);
        assertEquals("5", text(activity, R.id.txtThisWeekSummary));
        assertEquals(otherWeek ? "15" : "5", text(activity, R.id.txtThisMonthSummary));
        assertEquals(today.getDate() + "\t\t\t5\n" + (otherWeek ? first.getDate() + "\t\t\t10\n" : ""),
                text(activity, R.id.txtThisMonthRecords));

        // Only the History screen on show refreshes at midnight; one that was left stops its run.
        // A reload with no record this month empties the list.
        select(activity, 0);
        // This is a second History instance; the first was left when Home was selected.
        openHistory(activity);
        // The stored data is replaced after this instance has loaded, so only the midnight reload
        // can see it.
        store(new Record(lastYear, 100));
        ShadowToast.reset();
        // The extra 100 ms puts the clock past midnight.
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(HistoryFragment.getMillisecondsTillNextMidnight() + 100));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("", text(activity, R.id.txtThisMonthRecords));
    }
}
