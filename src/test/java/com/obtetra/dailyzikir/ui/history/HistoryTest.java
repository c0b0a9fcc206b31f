package com.obtetra.dailyzikir.ui.history;

import static org.junit.Assert.assertEquals;

import com.obtetra.dailyzikir.ui.home.Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** The rules the History screen rests on (job 7). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Returns the current moment with only the one field changed.
     */
    private static Calendar today(int field, int value) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(field, value);
        return calendar;
    }

    @Test
    public void sumsOnlyThisYearsMonthAndWeekOfYear() {
        Calendar now = Calendar.getInstance();
        // The counts 1, 10, 100 and 1000 are distinct powers of ten, so each sum shows which
        // records it took: week 1 from now only, month 1001 from now plus the other week, year
        // 1101 from every record except last year's.
        Calendar lastYear = today(Calendar.YEAR, now.get(Calendar.YEAR) - 1);
        // The day is set to 15 before the month changes, so it is valid in every month. The month
        // moves six months away, e.g. index 9 becomes 3, and the year stays the same.
        Calendar otherMonth = today(Calendar.DAY_OF_MONTH, 15);
        otherMonth.set(Calendar.MONTH, (now.get(Calendar.MONTH) + 6) % 12);
        Calendar thisMonthOtherWeek = today(Calendar.DAY_OF_MONTH, 1);
        // If the 1st shares today's week, today lies in the month's first week, so the month's
        // last day falls in a later week.
        if (thisMonthOtherWeek.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR)) {
            thisMonthOtherWeek.set(Calendar.DAY_OF_MONTH, now.getActualMaximum(Calendar.DAY_OF_MONTH));
        }

        History history = new History(new ArrayList<>(Arrays.asList(new Record(now, 1),
                new Record(lastYear, 10), new Record(otherMonth, 100), new Record(thisMonthOtherWeek, 1000))));
        assertEquals(1, history.getWeeklySum());
        assertEquals(1001, history.getMonthlySum());
        assertEquals(1101, history.getYearlySum());

        // No records gives totals of 0 and no error.
        History empty = new History(new ArrayList<>());
        assertEquals(0, empty.getWeeklySum());
        assertEquals(0, empty.getMonthlySum());
    }

    @Test
    public void recordDateIsPaddedToTwoDigitsAndWeekDayIsNamed() {
        Calendar calendar = Calendar.getInstance();
        // set(year, month, day) leaves the time of day as it was.
        calendar.set(2024, Calendar.MARCH, 5);
        // Single-digit month and day are zero-padded to two digits, while 11 and 25 stay as they
        // are.
        assertEquals("2024-03-05", new Record(calendar, 0).getDate());
        assertEquals("Tuesday", new Record(calendar, 0).getWeekDay(RuntimeEnvironment.getApplication()));
        calendar.set(2024, Calendar.NOVEMBER, 25);
        assertEquals("2024-11-25", new Record(calendar, 0).getDate());
    }
}
