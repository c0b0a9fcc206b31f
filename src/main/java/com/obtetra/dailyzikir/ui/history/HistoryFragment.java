/*
 * Shows the history screen: weekly and monthly totals plus one line per day of the current month,
 * all rebuilt from the record list stored as JSON in SharedPreferences. Each onResume posts
 * loadContent, which resets the lists, refreshes today's date, reads the stored records and finds
 * today's entry. It then fills the summary views through History and writes the month list. A
 * second handler reloads the page at each local midnight while the fragment is resumed, and
 * onPause cancels it. The views and context are set in onCreateView, so no load may run before it.
 */
package com.obtetra.dailyzikir.ui.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obtetra.dailyzikir.R;
import com.obtetra.dailyzikir.ui.home.Record;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class HistoryFragment extends Fragment {

    /**
     * Records are read only from this preferences file and this key, so records stored under any
     * other name are not seen.
     */
    public static final String PREFS_NAME = "Daily Zikir";
    public static final String RECORDLIST = "Records";

    private View root;
    private HistoryViewModel historyViewModel;
    private ViewGroup container;
    private Context context;
    private String msg;
    private Record todayRecord;
    private Calendar today;
    private int todayYear;
    private int todayMonth;
    private int todayDayOfMonth;
    private int dayOfWeek;
    private int todayWeekOfYear;
    private ArrayList<Record> existingRecords;
    private int todayCounter;
    private ArrayList<Record> thisMonthRecords;
    private ArrayList<Record> thisMonthRecordsReversed;
    private History summary;
    private TextView txtThisMonthSummary;
    private TextView txtThisWeekSummary;
    private TextView txtThisYearSummary;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment, and loadContent's work runs there.
     */
    private Handler mHandler = new Handler();
    private ArrayList<Record> recordsToBeSaved;
    private boolean existingRecordsFound = false;
    private Record lastRecord;
    private int lastRecordIndex;
    private int lastRecordYear;
    private int lastRecordMonth;
    private int lastRecordDayOfMonth;
    private int lastRecordDayOfWeek;
    private int lastRecordWeekOfYear;
    private int lastRecordCounter;
    private boolean todayRecordExist = false;
    private int indexOfTodayRecordInRecordsToBeSaved;
    private int todayCounterInRecordToBeSaved;

    /**
     * Holds the pending midnight refresh. onPause removes it and onResume posts it again, so no
     * refresh fires while the fragment is paused.
     */
    final Handler handlerMidnight = new Handler();
    private boolean resumeFlag;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // ViewModelProviders.of(this) scopes the ViewModel to this fragment.
        historyViewModel =
                ViewModelProviders.of(this).get(HistoryViewModel.class);
        root = inflater.inflate(R.layout.fragment_history, container, false);

        // The context is taken once here. getSharedPrefRecords and the midnight Toast both use it,
        // so neither may run before onCreateView.
        context = getActivity();
        msg = "Android: HistoryFragment";

        initialize();

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(msg,"The onResume() event");
        // Every resume rereads the stored records, so changes saved while this screen was away
        // appear.
        loadContent();
        startRepeating();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(msg,"The onPause() event");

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

    // called from onCreateView
    public void initialize(){
        //find all views by id

        txtThisMonthSummary = root.findViewById(R.id.txtThisMonthSummary);
        txtThisWeekSummary = root.findViewById(R.id.txtThisWeekSummary);
    }

    public void loadContent(){
        Log.d(msg, "HistoryFragment: Loading Content");
        // The load is posted with a 50 ms delay rather than run inline, so it happens after
        // onResume returns. A pause within that window does not cancel it, because stopRepeating
        // removes only the midnight runnable.
        mHandler.postDelayed(new Runnable() {
            public void run() {

                // initialize/reset the records
                recordsToBeSaved = new ArrayList<>();
                existingRecords = new ArrayList<>() ;
                thisMonthRecords = new ArrayList<>();
                thisMonthRecordsReversed = new ArrayList<>();

                // construct a calendar for the "current time"
                setTodayCalendar();

                // get records in SharedPref(if any)
                getSharedPrefRecords(); // updates existing records && records to be saved
                // This relies on the fields that setTodayCalendar has just set. If the date were
                // not refreshed first, a load after midnight would search for yesterday's date.
                indexOfTodayRecordInRecordsToBeSaved = checkIfTodayRecordExist(recordsToBeSaved);

                // With no stored entry for today, a new Record with counter 0 is made for today,
                // but it is not added to recordsToBeSaved or stored.
                if(indexOfTodayRecordInRecordsToBeSaved == -1){ // today record not exist
                    todayCounter = 0;
                    todayRecord = new Record(today,todayCounter);
                }else{
                    todayCounter = todayCounterInRecordToBeSaved;
                    todayRecord = recordsToBeSaved.get(indexOfTodayRecordInRecordsToBeSaved);
                }

                // set summary (parse existing records)
                setText();
                // show this month records
                listThisMonthRecords();

            }
        }, 50);

    }

    public void setTodayCalendar(){
        Log.d(msg, "setTodayCalendar()");
        today = Calendar.getInstance();
        todayYear = today.get(Calendar.YEAR);
        todayMonth = today.get(Calendar.MONTH) + 1; // .MONTH returns val from 0-11
        todayDayOfMonth = today.get(Calendar.DAY_OF_MONTH);
        dayOfWeek = today.get(Calendar.DAY_OF_WEEK);
        // WEEK_OF_YEAR follows the default locale's week rules, the same rules History reads from
        // its own Calendar.getInstance().
        todayWeekOfYear = today.get(Calendar.WEEK_OF_YEAR);

        Log.d(msg, "Today is " + todayYear + "-"+ todayMonth + "-"+ todayDayOfMonth);
    }


    public void setText(){

        // loadContent replaces existingRecords with a new list on every load, so the zero branch
        // only shows if setText runs before any load. An empty list also gives History sums of 0.
        if (existingRecords!= null) {
            summary = new History(existingRecords);
            txtThisWeekSummary.setText(String.valueOf(summary.getWeeklySum()));
            txtThisMonthSummary.setText(String.valueOf(summary.getMonthlySum()));
        }
        else{
            txtThisWeekSummary.setText(String.valueOf(0));
            txtThisMonthSummary.setText(String.valueOf(0));
        }

    }


    /**
     * Compares today only with the last stored record, so today's entry is found only when it is
     * at the end of the list, unlike checkIfTodayRecordExist, which scans them all. It appends
     * through getSharedPrefRecords, so recordsToBeSaved must already exist and be empty, or the
     * records are doubled.
     */
    public void checkExistingRecords(){
        // get the "current time"
        today = Calendar.getInstance();

        // initialize todayRecord
        todayRecord = new Record(today, todayCounter);

        // update today's year,month,date, month index, and week index
        todayYear = todayRecord.getYear();
        todayMonth = todayRecord.getMonth();
        todayDayOfMonth = todayRecord.getDayOfMonth();
        dayOfWeek = todayRecord.getDayOfWeek();
        todayWeekOfYear = todayRecord.getWeekOfYear();

        getSharedPrefRecords();

        //  if recordsToBeSaved not empty:
        if(!recordsToBeSaved.isEmpty()){

            Log.d(msg, "checkLastRecord(). These are records found:");
            printRecords(recordsToBeSaved);

            lastRecordIndex = recordsToBeSaved.size()-1;
            lastRecord = recordsToBeSaved.get(lastRecordIndex);

            lastRecordYear = lastRecord.getYear();
            lastRecordMonth = lastRecord.getMonth();
            lastRecordDayOfMonth = lastRecord.getDayOfMonth();
            lastRecordDayOfWeek = lastRecord.getDayOfWeek();
            lastRecordWeekOfYear = lastRecord.getWeekOfYear();
            lastRecordCounter = lastRecord.getCounter();

            //  Comparing today's record with last record
            Log.d(msg, "SharedPref records exist. Comparing today's record with last record");
            // & on booleans evaluates all three tests. The result matches && here because the
            // tests have no side effects.
            if((todayYear== lastRecordYear) & (todayMonth == lastRecordMonth) & (todayDayOfMonth == lastRecordDayOfMonth)){
                // if date == today: todayRecord = lastRecord
                todayRecordExist = true;
                todayRecord = lastRecord;
                todayCounter = todayRecord.getCounter();
                Log.d(msg, "Today's record found in SharedPref. Update today's record = last record");
            }else{
                // today's record does not exist
                todayRecordExist = false;
                todayCounter = todayRecord.getCounter();
                Log.d(msg, "Today's record not found in existingRecords. " +
                        "Today record initiliazed: " +String.valueOf(todayYear)+"-"+String.valueOf(todayMonth)+"-"+ String.valueOf(todayDayOfMonth) + ". Counter= "+ todayCounter);

            }
        }

        else{
            // if existingRecords is empty today's record does not exist
            // today record initialized
            todayCounter = todayRecord.getCounter();
            Log.d(msg, "No records found in SharedPref. Today record initialized:" +String.valueOf(todayYear)+"-"+String.valueOf(todayMonth)+"-"+ String.valueOf(todayDayOfMonth)+
                    ". Counter= "+ todayCounter);
        }
    }

    /**
     * Appends to recordsToBeSaved instead of replacing it, so callers must reset that list first,
     * as loadContent does. existingRecords is replaced only when the key exists; otherwise it
     * keeps its previous value.
     */
    public void getSharedPrefRecords(){
        Log.d(msg, "getSharedPrefRecords()");
        // get records in SharedPreferences
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(settings.contains(RECORDLIST)) { //if records already exist in SharedPreferences
            String json = settings.getString(RECORDLIST, null);
            // Only fields marked @Expose that are not final, transient or static are read from the
            // JSON; other Record fields are not filled from it.
            GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC);
            Gson gson = gsonBuilder.excludeFieldsWithoutExposeAnnotation().create(); // Write out all fields with @Expose annotation.
            Record[] records = gson.fromJson(json, Record[].class);

            List<Record> list = Arrays.asList(records);

            // convert the Records into ArrayList, so that we can write them into existing ArrayList to be saved.
            ArrayList<Record> recordsFound = new ArrayList<Record>(list);
            existingRecordsFound = true;
            existingRecords = recordsFound;
            // write into recordsToBeSaved
            for(int i = 0; i < existingRecords.size();i++){
                Record record = existingRecords.get(i);
                recordsToBeSaved.add(record);
            }
            printRecords(recordsToBeSaved);
        }

    }

    /** Starts the timed runnable */
    public void startRepeating()
    {
        // Fires once at the next local midnight. mToastRunnable posts itself again, giving one
        // refresh per day while the fragment is resumed.
        handlerMidnight.postDelayed(mToastRunnable, getMillisecondsTillNextMidnight());
    }

    /**
     * Each run reloads and posts itself again for the next midnight.
     */
    private Runnable mToastRunnable = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(context, "Page refreshed", Toast.LENGTH_SHORT).show();
            Log.d(msg,"Page refreshed at Midnight");
            loadContent();
            Log.d(msg,"ms till midnight: " + String.valueOf(getMillisecondsTillNextMidnight()));
            // The delay is recomputed after the reload, so each run aims at the following calendar
            // midnight rather than a fixed 24 hours. This also holds on days with a clock shift.
            startRepeating();

        }
    };

    /** Stops the periodical work */
    public void stopRepeating()
    {
        handlerMidnight.removeCallbacks(mToastRunnable);
    }

    /** Get the milliseconds remaining until the next time 00:00:00 */
    public static long getMillisecondsTillNextMidnight()
    {
        // Adding a day before clearing the time rolls over month and year ends. For example, Jan
        // 31 23:30 becomes Feb 1 00:00, which is 30 minutes, or 1,800,000 ms, away.
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0); // next 0 AM
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);

        return midnight.getTimeInMillis() - System.currentTimeMillis();
    }

    public void printRecords(ArrayList<Record> inputRecords) {

        for (int i = 0; i < inputRecords.size(); i++) {
            Record temp = inputRecords.get(i);
            Log.d(msg, "Records #"+ String.valueOf(i) + ": " + String.valueOf(temp.getYear())+"-"+String.valueOf(temp.getMonth())+"-"+String.valueOf(temp.getDayOfMonth())+", counter = "+ String.valueOf(temp.getCounter()));

        }

    }

    /**
     * The scan does not stop at a match, so if there are several entries for today the last index
     * wins and todayCounterInRecordToBeSaved holds that entry's counter. It returns -1 for an
     * empty list or no match and then leaves todayCounterInRecordToBeSaved unchanged.
     */
    public int checkIfTodayRecordExist(ArrayList<Record> inputRecords){

        Log.d(msg,"checkIfTodayRecordExist()");

        int todayRecordIndex = -1; // that means "no today record found"
        Record tempRecord;

        for (int i = 0; i < inputRecords.size(); i++) {
            tempRecord = inputRecords.get(i);

            if ((tempRecord.getYear() == todayYear) & (tempRecord.getMonth() == todayMonth) & (tempRecord.getDayOfMonth() == todayDayOfMonth)) {
                todayRecordIndex = i;
                todayCounterInRecordToBeSaved =tempRecord.getCounter();
                Log.d(msg, "Found todayRecord at (" + todayRecordIndex +"). todayCounterInRecordToBeSaved ="+todayCounterInRecordToBeSaved);
            }

        }

        if (todayRecordIndex == -1){
            Log.d(msg, "Today record not found in recordsToBeSaved");
        }

        return todayRecordIndex;

    }

    public void getThisMonthRecord(){
        int tempYear;
        int tempMonth;
        Record tempRecord;
        int totalThisMonthRecords = 0;

        thisMonthRecords = new ArrayList<>();

        // Precondition: recordsToBeSaved has at least as many entries as existingRecords, as it
        // does after loadContent's reset and copy.
        for(int i = 0; i <existingRecords.size(); i++){

            tempRecord = recordsToBeSaved.get(i);
            tempYear = tempRecord.getYear();
            tempMonth = tempRecord.getMonth();
            if((tempYear == todayYear) & (tempMonth == todayMonth)){
                thisMonthRecords.add(tempRecord);
                Log.d(msg, "This month record #"+ totalThisMonthRecords + ": "+ tempRecord.getDate());
                totalThisMonthRecords++;
            }
        }

        Log.d(msg, "Total Record Found for this month: " + totalThisMonthRecords );
        // Reverses the stored order, so if records are saved oldest first, the newest day is
        // listed at the top.
        Collections.reverse(thisMonthRecords);

        printRecords(thisMonthRecords);

    }

    public void listThisMonthRecords()
    {

        Record tempRecord;
        // thisMonthRecords is rebuilt before drawing, so the text always reflects the most recent
        // load.
        getThisMonthRecord();

        TextView txt_thisMonthRecords = root.findViewById(R.id.txtThisMonthRecords);
        // setTextSize(float) takes scaled pixels, so this is 25 sp.
        txt_thisMonthRecords.setTextSize(25);
        // Emptied first, so a month with no records shows none of the last load's lines.
        txt_thisMonthRecords.setText("");

        for(int i = 0; i <thisMonthRecords.size();i++){

            tempRecord = thisMonthRecords.get(i);
            
            // The first record replaces the emptied text and later ones append.
            if(i == 0){
                // initialize the txt_thisMonthRecords text
                txt_thisMonthRecords.setText(tempRecord.getDate()+"\t\t\t"+String.valueOf(tempRecord.getCounter())+"\n");
            }
            else{
                // append the next record
                txt_thisMonthRecords.append(tempRecord.getDate()+"\t\t\t"+String.valueOf(tempRecord.getCounter())+"\n");

            }
        }

    }
}
