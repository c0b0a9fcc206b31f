/*
 * Shows the zikir text for the current weekday with a tap counter, and keeps one counter record
 * per calendar day as a JSON array in shared preferences. On resume, loadContent reads the stored
 * array into recordsToBeSaved and looks for an entry matching today's year, month and day. It
 * shows that entry's count, or zero when there is none. The add, minus and reset buttons change
 * todayCounter and todayRecord together. On pause, updateRecord writes the list back and the
 * midnight callback is removed; while the page stays open, a handler run at each local midnight
 * saves the ending day and reloads for the new date.
 */
package com.obtetra.dailyzikir.ui.home;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.obtetra.dailyzikir.MainActivity;
import com.obtetra.dailyzikir.R;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener{

    private HomeViewModel homeViewModel;
    /**
     * Name of the preferences file, and the single key under which the whole record list is stored
     * as one JSON array string.
     */
    public static final String PREFS_NAME = "Daily Zikir";
    public static final String RECORDLIST = "Records";

    //Views
    private View root, viewRefreshAtMidnight;
    private TabLayout tabLayout;
    private TextView txtCurrentDay, txtCounter, txtTodaysZikir, txtZikirMeaning, txtTransliteration;
    private ImageView imgAdd,imgMinus, imgReset;

    private Context context;

    //Global variables
    private static final String TAG = MainActivity.class.getSimpleName();
    private String msg;

    private boolean resumeFlag, resetSharedPrefNeeded, todayRecordExist, existingRecordsFound;

    @Expose
    private int todayYear, todayMonth, todayDayOfMonth, todayWeekOfYear, todayCounter;
    /**
     * indexOfTodayRecordInRecordsToBeSaved is -1 when the loaded list has no entry for today;
     * todayCounterInRecordToBeSaved holds that entry's stored count, set by
     * checkIfTodayRecordExist, and updateRecord compares it with todayCounter to skip a write when
     * the count is unchanged.
     */
    private int dayOfWeek, indexOfTodayRecordInRecordsToBeSaved, todayCounterToBeSaved, todayCounterInRecordToBeSaved, lastRecordWeekOfYear, lastRecordDayOfWeek, lastRecordYear, lastRecordMonth, lastRecordDayOfMonth, lastRecordIndex;

    private Calendar today, midnightAlarm;
    /**
     * todayRecord is the record on screen; the button handlers change its counter, and
     * updateRecord puts this same object into the saved list.
     */
    private Record todayRecord, lastRecord;

    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    /**
     * recordsToBeSaved holds the stored records, plus today's when it is added; the stored value
     * is replaced as a whole on each write, never merged.
     */
    private ArrayList recordsToBeSaved, existingRecords;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment; the
     * runnable updates views, so that has to be the main thread.
     */
    final private Handler mHandler = new Handler();
    private Runnable mToastRunnable = new Runnable(){
        @Override
        public void run() {
            Toast.makeText(context,"Page refreshed",Toast.LENGTH_SHORT).show();
            Log.d(msg,"Page refreshed at Midnight");
            // Order matters here. The ending day's count is saved before loadContent moves to the
            // new date and looks up a record for it. getSharedPrefRecords appends to the list, so it
            // is emptied first, as onResume does, or the stored records would be held twice.
            updateRecord();
            recordsToBeSaved.clear();
            loadContent();
            Log.d(msg, "ms till midnight: "+ String.valueOf(getMillisecondsTillNextMidnight()));
            startRepeating();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        root = inflater.inflate(R.layout.fragment_home, container, false);
        TextView txt = root.findViewById(R.id.txt_history);
        // context is taken from the host activity here and is used later for SharedPreferences and
        // the Toast, so it must be set before onResume calls loadContent.
        context = getActivity();

        msg = "Android: HomeFragment";
        Log.d(msg,"The onCreateView() event");
        initialize();

        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(msg,"The onResume() event");
        // New lists on each resume, because getSharedPrefRecords only appends; reusing the old
        // list would hold each stored record twice.
        recordsToBeSaved = new ArrayList<Record>();
        existingRecords = new ArrayList<Record>();
        loadContent();
        // Scheduled after the content loads, so the delay is measured from the same moment the
        // date was read.
        startRepeating();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(msg,"The onPause() event");
        // Saving comes before the callback is removed, so a count changed since resume is written
        // even when the page is left before midnight.
        updateRecord();
        resumeFlag = true;
        stopRepeating();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(msg,"The onStop() event");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(msg,"The onDestroy() event");
    }



    @Override
    public void onClick(View v) {
        // One listener for all three buttons, set in initialize; the view id picks the action.
        switch(v.getId()){
            case R.id.imgAdd:
                addCounter(v);
                break;

            case  R.id.imgMinus:
                subtractCounter(v);
                break;

            case R.id.imgReset:
                resetCounter(v);
                break;
        }

    }

    /**
     * This method is to initialize views and essential objects once, when the view is created.
     */
    public void initialize(){
        //Instantiate views, modules and etc.
        txtCurrentDay = root.findViewById(R.id.txtCurrentDay);
        txtCounter = root.findViewById(R.id.txtCounter);
        txtTodaysZikir = root.findViewById(R.id.txtTodaysZikr);
        txtZikirMeaning = root.findViewById(R.id.txtZikirMeaning);
        txtTransliteration = root.findViewById(R.id.txtTransliteration);

        imgAdd = root.findViewById(R.id.imgAdd);
        imgMinus = root.findViewById(R.id.imgMinus);
        imgReset = root.findViewById(R.id.imgReset);

        imgAdd.setOnClickListener(this);
        imgMinus.setOnClickListener(this);
        imgReset.setOnClickListener(this);

        // resetSharedPrefNeeded is set to false here; resumeFlag starts false and onPause sets it
        // to true.
        resumeFlag = false;
        resetSharedPrefNeeded = false;

        //Instantiate calendars
        todayCounter = 0;
        // A placeholder record for the current date with a count of zero, so todayRecord is not
        // null before loadContent runs; loadContent replaces it or updates its count.
        setTodayCalendar();
        todayRecord = new Record(today,todayCounter);
    }

    /**
     * This method is to set the current date and time to a calendar object - today,
     * and refresh the date fields of today from it.
     */
    public void setTodayCalendar(){
        Log.d(msg, "setTodayCalendar()");
        today = Calendar.getInstance();
        todayYear = today.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so January (0) becomes 1; Record stores month the same way,
        // which lets checkIfTodayRecordExist compare the two directly.
        todayMonth = today.get(Calendar.MONTH)+1;
        todayDayOfMonth = today.get(Calendar.DAY_OF_MONTH);
        dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
        todayWeekOfYear = today.get(Calendar.WEEK_OF_YEAR);

        Log.d(msg, "Today is " + todayYear + "-" + todayMonth + "-" + todayDayOfMonth);
    }

    /**
     * Each call adds one pending run; stopRepeating removes every pending run of this runnable, so
     * onPause calls it and no run fires on a paused page.
     */
    public void startRepeating(){
        // This posts a delayed run, timed for the next local midnight. The runnable posts itself
        // again, so a page left open refreshes at each midnight.
        mHandler.postDelayed(mToastRunnable, getMillisecondsTillNextMidnight());
    }
    public void stopRepeating(){
        mHandler.removeCallbacks(mToastRunnable);
    }

    /**
     * This method is to load or refresh the content on the page
     */
    public void loadContent(){
        Log.d(msg,"loadContent() starts");
        setTodayCalendar();
        getSharedPrefRecords();
        // This must follow getSharedPrefRecords, since it searches the list just loaded and also
        // sets todayCounterInRecordToBeSaved.
        indexOfTodayRecordInRecordsToBeSaved = checkIfTodayRecordExist(recordsToBeSaved);

        //Case1: If today record is not found, display new record with counter = 0
        if(indexOfTodayRecordInRecordsToBeSaved == -1){
            // A new record is built from the just-refreshed today calendar, so after midnight it
            // carries the new date.
            todayCounter = 0;
            todayRecord = new Record(today,todayCounter);
        } else {
            //Case2: If today record is found, display record of today with the saved counter at todayCounterInRecordToBeSaved
            todayCounter = todayCounterInRecordToBeSaved;
            todayRecord.setCounter(todayCounter);
        }

        // setTxtCounter also reloads todayCounter from the record, which keeps the field and the
        // display equal.
        setTxtCurrentDay(todayRecord);
        setTxtZikr(todayRecord);
        setTxtCounter(todayRecord);

        Log.d(msg,"loadContent() ends");
    }

    /**
     * Builds tomorrow at 00:00:00.000 local time and subtracts the current time. Example: at
     * 23:30:00 the result is 30 × 60 × 1000 = 1,800,000 ms. Adding a day to DAY_OF_MONTH rolls
     * over into the next month or year at their ends.
     */
    public static long getMillisecondsTillNextMidnight() {
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH,1);
        midnight.set(Calendar.HOUR_OF_DAY,0);
        midnight.set(Calendar.MINUTE,0);
        midnight.set(Calendar.SECOND,0);
        midnight.set(Calendar.MILLISECOND,0);
        return (midnight.getTimeInMillis() - System.currentTimeMillis());
    }

    /**
     * This method is to update a record for today.
     */
    public void updateRecord(){
        Log.d(msg, "updateRecord()");
        // Three cases. With an empty list, or a list with no entry for today, todayRecord is
        // appended and the list is written. With today's entry present, the list is rewritten only
        // when the count differs from the one loaded.
        if(!recordsToBeSaved.isEmpty()){
            if(indexOfTodayRecordInRecordsToBeSaved != -1) {
                //If today record exist
                if(todayCounter != todayCounterInRecordToBeSaved){
                    Log.d(msg, "Today record exist. To update counter value");
                    // The stored entry is replaced in place, then the preferences file is cleared
                    // and the whole list is written back.
                    recordsToBeSaved.set(indexOfTodayRecordInRecordsToBeSaved,todayRecord);
                    resetSharePrefRecord();
                    addNewRecordsToSharedPref(recordsToBeSaved);
                    // Emptied after each write, so the next call with nothing reloaded takes the
                    // empty-list branch.
                    recordsToBeSaved.clear();
                } else {
                    Log.d(msg, "Today record exist. No change on counter value");
                }
            } else {
                Log.d(msg, "Today record not exist. To add new record for today");
                // Appended at the end, so in the written array today's record follows all earlier
                // ones.
                recordsToBeSaved.add(todayRecord);
                addNewRecordsToSharedPref(recordsToBeSaved);
                recordsToBeSaved.clear();
            }
        } else {
            Log.d(msg, "recordsToBeSaved record not exist. To add new record for today");
            recordsToBeSaved.add(todayRecord);
            addNewRecordsToSharedPref(recordsToBeSaved);
            recordsToBeSaved.clear();
        }
    }

    /**
     * This method is to set text for Day of the week the in text view object.
     */
    public void setTxtCurrentDay(Record todayRecord){
        // getDayOfWeek gives Calendar.SUNDAY (1) through Calendar.SATURDAY (7); any other value
        // blanks the label.
        switch(todayRecord.getDayOfWeek()){
            case Calendar.SUNDAY:
                txtCurrentDay.setText(R.string.sunday);
                break;

            case Calendar.MONDAY:
                txtCurrentDay.setText(R.string.monday);
                break;

            case Calendar.TUESDAY:
                txtCurrentDay.setText(R.string.tuesday);
                break;

            case Calendar.WEDNESDAY:
                txtCurrentDay.setText(R.string.wednesday);
                break;

            case Calendar.THURSDAY:
                txtCurrentDay.setText(R.string.thursday);
                break;

            case Calendar.FRIDAY:
                txtCurrentDay.setText(R.string.friday);
                break;

            case Calendar.SATURDAY:
                txtCurrentDay.setText(R.string.saturday);
                break;

            default:
                txtCurrentDay.setText("");
        }
    }

    public void setTxtZikr(Record todayRecord){
        // One zikir per weekday: the Arabic text, its transliteration and its translation are
        // chosen together from string resources by the record's day.
        switch(todayRecord.getDayOfWeek()){
            case Calendar.SUNDAY:
                txtTodaysZikir.setText(R.string.zikir_sunday_arabic);
                txtTransliteration.setText(R.string.zikir_sunday_transliteration);
                txtZikirMeaning.setText(R.string.zikir_sunday_translation);
                break;

            case Calendar.MONDAY:
                txtTodaysZikir.setText(R.string.zikir_monday_arabic);
                txtTransliteration.setText(R.string.zikir_monday_transliteration);
                txtZikirMeaning.setText(R.string.zikir_monday_translation);
                break;

            case Calendar.TUESDAY:
                txtTodaysZikir.setText(R.string.zikir_tuesday_arabic);
                txtTransliteration.setText(R.string.zikir_tuesday_transliteration);
                txtZikirMeaning.setText(R.string.zikir_tuesday_translation);
                break;

            case Calendar.WEDNESDAY:
                txtTodaysZikir.setText(R.string.zikir_wednesday_arabic);
                txtTransliteration.setText(R.string.zikir_wednesday_transliteration);
                txtZikirMeaning.setText(R.string.zikir_wednesday_translation);
                break;

            case Calendar.THURSDAY:
                txtTodaysZikir.setText(R.string.zikir_thursday_arabic);
                txtTransliteration.setText(R.string.zikir_thursday_transliteration);
                txtZikirMeaning.setText(R.string.zikir_thursday_translation);
                break;

            case Calendar.FRIDAY:
                txtTodaysZikir.setText(R.string.zikir_friday_arabic);
                txtTransliteration.setText(R.string.zikir_friday_transliteration);
                txtZikirMeaning.setText(R.string.zikir_friday_translation);
                break;

            case Calendar.SATURDAY:
                txtTodaysZikir.setText(R.string.zikir_saturday_arabic);
                txtTransliteration.setText(R.string.zikir_saturday_transliteration);
                txtZikirMeaning.setText(R.string.zikir_saturday_translation);
                break;

            default:
                txtTodaysZikir.setText("");
                txtTransliteration.setText("");
                txtZikirMeaning.setText("");
        }

    }

    public void setTxtCounter(Record todayRecord){
        //To load value of counter from today record
        todayCounter = todayRecord.getCounter();
        txtCounter.setText(String.valueOf(todayCounter));
    }

    public void addCounter(View view){
        // The field, the record and the text change together, so a later updateRecord sees the new
        // count.
        todayCounter +=1;
        todayRecord.setCounter(todayCounter);
        txtCounter.setText(String.valueOf(todayCounter));

    }

    public void subtractCounter(View view){
        // The count does not go below zero: at 0 a tap leaves it at 0 and only rewrites the text.
        if(todayCounter > 0) {
            todayCounter -=1;
            txtCounter.setText(String.valueOf(todayCounter));
        } else {
            todayCounter = 0;
            txtCounter.setText(String.valueOf(todayCounter));
        }
        //To update the counter of todayRecord
        todayRecord.setCounter(todayCounter);
    }
    public void resetCounter(View view){
        // Sets the count to zero in memory only; it reaches storage at the next updateRecord.
        todayCounter = 0;
        todayRecord.setCounter(todayCounter);
        txtCounter.setText(String.valueOf(todayCounter));
    }

    //Load and save SHARED PREFERENCE
    public void getSharedPrefRecords(){
        Log.d(msg,"getSharedPrefRecords()");
        // MODE_PRIVATE keeps the file readable only by this app.
        SharedPreferences sharedPref = this.context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        if (sharedPref.contains(RECORDLIST)) {

            String jsonString = sharedPref.getString(RECORDLIST, null);

            GsonBuilder builder = new GsonBuilder();
            // Same builder settings as addNewRecordsToSharedPref: only @Expose fields are read and
            // written, so Record's Calendar field is neither stored nor restored, and loaded
            // records rely on their int fields.
            builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
            builder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = builder.create();

            // Arrays.asList returns a fixed-size view, so it is copied into a resizable list.
            List<Record> recordList = Arrays.asList(gson.fromJson(jsonString, Record[].class));
            existingRecords = new ArrayList<>(recordList);
            existingRecordsFound = true;

            // Appends rather than replaces, which is why callers empty recordsToBeSaved first.
            for (int i=0;i< existingRecords.size();i++) {
                Record item = (Record) existingRecords.get(i);
                recordsToBeSaved.add(item);
            }
            printRecords(recordsToBeSaved);
        }
    }

    public void addNewRecordsToSharedPref(List records){
        Log.d(msg,"addNewRecordsToSharedPref(): Saving records..");
        printRecords((ArrayList) records);
        SharedPreferences sharedPref = this.context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();

        String json = gson.toJson(records);
        editor.putString(RECORDLIST,json);
        // commit writes synchronously before returning, so the list is stored by the time onPause
        // finishes.
        editor.commit();
        Log.d(msg,"Jason string saved: "+json);
    }

    public void printRecords(ArrayList records){
        //Print records
        for(int i=0;i < records.size(); i++) {
            Record item = (Record) records.get(i);
            Log.d(msg, "Records #" + String.valueOf(i) + ": " + String.valueOf(item.getYear()) + "-" + String.valueOf(item.getMonth()) + "-" + String.valueOf(item.getDayOfMonth()) + ", counter = " + String.valueOf(item.getCounter()));
        }
    }

    public void resetSharePrefRecord(){
        Log.d(msg, "resetSharedPrefRecord()");
        SharedPreferences sharedPref = this.context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // clear removes every key in this preferences file, not only RECORDLIST; the caller writes
        // the full list straight after.
        editor.clear();
        editor.commit();
    }

    /**
     * This method is to check if today record exist in the records recordsToBeSaved, the arraylist to be stored locally.
     * Return the index of the record if it exist, otherwise return -1;
     */
    public int checkIfTodayRecordExist(ArrayList recordsToBeSaved){
        Log.d(msg, "checkIfTodayRecordExist()");
        int indexOfItem=-1;
        // Matches on year, month and day only. The loop does not stop at a match, so if two
        // entries share today's date, the later index and its count win; entries at 2 and 5 give
        // 5.
        for(int i=0;i < recordsToBeSaved.size();i++){
            Record item = (Record) recordsToBeSaved.get(i);
            //To compare today's date with records saved

            if (   item.getYear() == todayYear
                    && item.getMonth() == todayMonth
                    && item.getDayOfMonth() == todayDayOfMonth)
            {
                todayCounterInRecordToBeSaved = item.getCounter();
                indexOfItem = i;
                Log.d(msg,"Found todayRecord at ("+i+"). todayCounterInRecordToBeSaved =" + todayCounterInRecordToBeSaved);
            }
        }

        if(indexOfItem == -1)
            Log.d(msg,"Today record not found in recordsToBeSaved");

        return indexOfItem;
    }

}
