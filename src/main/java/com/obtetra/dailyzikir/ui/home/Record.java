/*
 * One day's counter entry, built from a Calendar and keeping that date split into int fields,
 * along with the count. Only the @Expose fields go into the stored JSON. The Calendar kept in
 * today is therefore lost on reload, and readers use the int fields instead. getDate and
 * getWeekDay format those fields for display.
 */
package com.obtetra.dailyzikir.ui.home;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.obtetra.dailyzikir.R;

import java.util.Calendar;

public class Record {
    Calendar today;

    @Expose
    private int year, month, dayOfMonth, weekOfMonth, weekOfYear, dayOfWeek, counter;

    @Expose
    private String weekDay;

    public Record(Calendar today, int counter) {
        this.today = today;
        dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
        this.counter = counter;
        year = this.today.get(Calendar.YEAR);
        // Stored 1-based to match HomeFragment's todayMonth, so January is 1.
        month = this.today.get(Calendar.MONTH)+1;
        dayOfMonth = this.today.get(Calendar.DAY_OF_MONTH);
        weekOfMonth = this.today.get(Calendar.WEEK_OF_MONTH);
        weekOfYear = this.today.get(Calendar.WEEK_OF_YEAR);
        dayOfWeek = this.today.get(Calendar.DAY_OF_WEEK);
    }

    public String getDate(){
        // Zero-pads month and day to two digits by checking their digit count: month 3 gives "03",
        // while day 12 stays "12".
        int i = String.valueOf(month).length();
        int j = String.valueOf(dayOfMonth).length();
        String monthInString, dayOfMonthInString;

        if (i == 1){
            monthInString = "0"+ String.valueOf(month);
        } else {
            monthInString = String.valueOf(month);
        }

        if (j == 1) {
            dayOfMonthInString = "0" + String.valueOf(dayOfMonth);
        } else {
            dayOfMonthInString = String.valueOf(dayOfMonth);
        }

        return String.valueOf(year) + "-" + monthInString + "-" + dayOfMonthInString;
    }

    public String getWeekDay(Context context){

       // Also stores the localized name in weekDay, which is @Expose, so a record serialized after
       // this call carries that text in its JSON.
       switch(dayOfWeek){
            case Calendar.SUNDAY:
                weekDay = context.getString(R.string.sunday);
                break;

            case Calendar.MONDAY:
                weekDay = context.getString(R.string.monday);
                break;

            case Calendar.TUESDAY:
                weekDay = context.getString(R.string.tuesday);
                break;

            case Calendar.WEDNESDAY:
                weekDay = context.getString(R.string.wednesday);
                break;

            case Calendar.THURSDAY:
                weekDay = context.getString(R.string.thursday);
                break;

            case Calendar.FRIDAY:
                weekDay = context.getString(R.string.friday);
                break;

            case Calendar.SATURDAY:
                weekDay = context.getString(R.string.saturday);
                break;

            default:
                weekDay = context.getString(R.string.error_dateNotFound);
        }

        return weekDay;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }


    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public int getWeekOfMonth() {
        return weekOfMonth;
    }

    public int getWeekOfYear() {
        return weekOfYear;
    }

    public int getDayOfWeek() {
        Log.d("Record.java: Today is :",String.valueOf(dayOfWeek));
        return dayOfWeek;
    }

    public int getCounter() {
        return counter;
    }
}
