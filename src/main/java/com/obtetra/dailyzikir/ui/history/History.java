/*
 * Totals the counters of saved daily records for the current year, month and week, all measured
 * against the moment the object is built. The constructor takes a snapshot of the calendar fields,
 * zeroes the three sums and runs countSum once. After that, the getters only read the stored
 * totals.
 */
package com.obtetra.dailyzikir.ui.history;

import android.util.Log;

import com.obtetra.dailyzikir.ui.home.Record;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class History<T> {

    private String msg = "Android: History";
    private Calendar today;
    private ArrayList<Record> records;
    private int thisYear;
    private int thisMonth;
    private int todayDayOfMonth;
    private int todayDayOfWeek;
    private int thisWeekOfYear;
    private int todayYear;
    private int todayMonth;
    private int todayWeekOfYear;
    private int todayCounter;
    private int weeklySum;
    private int monthlySum;
    private int yearlySum;

    /**
     * The list is held by reference but read only during construction, so later changes to it
     * never change the sums.
     */
    public History(ArrayList<Record> records){
        this.records = records;
        this.today = Calendar.getInstance();
        this.thisYear = today.get(Calendar.YEAR);
        this.thisMonth = today.get(Calendar.MONTH) +1;
        this.todayDayOfMonth = today.get(Calendar.DAY_OF_MONTH);
        this.todayDayOfWeek = today.get(Calendar.DAY_OF_WEEK);
        this.thisWeekOfYear = today.get(Calendar.WEEK_OF_YEAR);

        Log.d(msg, "Today's date: " + this.thisYear + "-"+this.thisMonth + "-"+ this.todayDayOfMonth + "Week:"+this.thisWeekOfYear);
        weeklySum = 0;
        monthlySum = 0;
        yearlySum = 0;
        countSum();
    }

    public int getTodayCounter(){
        return this.todayCounter;
    }

    /**
     * The sums are only added to here and are reset only in the constructor, so a second call
     * counts every record again on top of the first pass.
     */
    public void countSum(){
        int year, month, week, counter;

        // counting the weeklySum, monthlySum, and yearlySum
        for(int i = 0; i < records.size(); i++){
            Record tempRecord = records.get(i);
            year = tempRecord.getYear();
            week = tempRecord.getWeekOfYear();
            month = tempRecord.getMonth();
            counter = tempRecord.getCounter();
            // Month only counts inside the current year, so the same month from last year is left
            // out.
            if(year == this.thisYear){
                yearlySum = yearlySum + counter;
                // Record months are compared with the 1-based thisMonth, which is why the week
                // check below subtracts 1 before building a GregorianCalendar.
                if(month == this.thisMonth){
                    monthlySum = monthlySum + counter;
                }
            }
            // The week is matched on WEEK_OF_YEAR for a record less than 7 days from today, so a
            // week spanning two months or two years counts records from both.
            long daysApart = (today.getTimeInMillis() - new GregorianCalendar(year, month - 1,
                    tempRecord.getDayOfMonth()).getTimeInMillis()) / (24 * 60 * 60 * 1000L);
            // daysApart is the number of whole days from the record's midnight to now, truncated.
            // For example, a Monday record seen on Wednesday at 15:00 is about 2.6 days back and
            // counts as 2. The 7-day limit keeps out a record with the same week number from
            // another year.
            if(week == this.thisWeekOfYear && Math.abs(daysApart) < 7){
                weeklySum = weeklySum + counter;
            }
        }

        Log.d(msg,"Total this week: "+ weeklySum);
        Log.d(msg,"Total this month:"+ monthlySum);
        Log.d(msg,"Total this year:" + yearlySum);
    }

    public int getWeeklySum(){return weeklySum;}
    public int getMonthlySum(){return monthlySum;}
    public int getYearlySum(){return yearlySum;}

}
