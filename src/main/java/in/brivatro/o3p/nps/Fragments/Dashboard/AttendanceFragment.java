/*
 * Shows one student's attendance as a month calendar. When the view is created, it reads the logo
 * URL and the student ids from shared preferences and resets the static CalendarCollection lists.
 * If the network is up, it starts getStudentAttendance, which queries StudentAttendance over JDBC
 * on a worker thread. Back on the UI thread, the rows are sorted into present, absent and holiday
 * lists by their status letter, and the grid gets its adapter. The previous and next buttons move
 * cal_month one month at a time, refresh the adapter and label, and show or hide themselves by
 * comparing the displayed month with fixed limits.
 */
package in.brivatro.o3p.nps.Fragments.Dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.brivatro.o3p.nps.Adapters_and_View.CalendarAdapter;
import in.brivatro.o3p.nps.CheckNetworkConnection;
import in.brivatro.o3p.nps.ConnectionClass;
import in.brivatro.o3p.nps.ListData;
import in.brivatro.o3p.nps.ProgressWheel.ProgressWheel;
import in.brivatro.o3p.nps.R;
import in.brivatro.o3p.nps.util.CalendarCollection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class AttendanceFragment extends Fragment {
    private ProgressWheel pwOne;
    RelativeLayout progressLayout;
    LinearLayout calendarLayout;
    /**
     * Bundle keys written by newInstance and read back by onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Rows fetched by the task. It is cleared in onPreExecute, filled on the worker thread in
     * doInBackground, and read on the UI thread in displayResult once the task finishes.
     */
    private List<ListData> PAstatus_date= new ArrayList<ListData>();
    ConnectionClass dbConnection = new ConnectionClass();

    private CalendarAdapter cal_adapter;
    /**
     * cal_month is the displayed month and is moved by the buttons. cal_month_copy is a clone
     * taken at creation, so it keeps the starting month as nextMonth's upper limit.
     */
    public GregorianCalendar cal_month, cal_month_copy;
    /**
     * errorFlag is set to 1 by the worker when the connection or query fails; displayResult reads
     * it and resets it to 0. The ids come from preferences and default to 0.
     */
    int errorFlag = 0, admissionId, classId,sectionId;
    SimpleDateFormat dateFormat;

    GridView calendarGrid;
    ImageButton prevButton, nextButton;
    String sessionId;
    View rootView;
    private TextView tv_month;

    public AttendanceFragment() {
        // Required empty public constructor
    }

    public static AttendanceFragment newInstance(String param1, String param2) {
        AttendanceFragment fragment = new AttendanceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_attendance, container, false);
        ImageView schoolLogo = (ImageView) rootView.findViewById(R.id.imageView_verticalLogo);

        //Load School Logo
        SharedPreferences sharedpreferences_LoadLogo = getActivity().getSharedPreferences("schoolImages", Context.MODE_PRIVATE);
        // If "vertical_logo" is not stored, the literal "null" is passed to Glide; when the load
        // fails, the bundled drawable is shown instead.
        String url_logo = sharedpreferences_LoadLogo.getString("vertical_logo", "null");
        Glide.with(getActivity())
                .load(url_logo)
                .error(R.drawable.nw_vertical_logo)
                .into(schoolLogo);
        ////////Student Details////////
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Student_Details", Context.MODE_PRIVATE);
        // Missing keys give 0 or null. doInBackground skips the query only when all three of
        // admission, class and session are absent.
        admissionId = sharedPreferences.getInt("ADMID", 0);
        classId = sharedPreferences.getInt("ClassId", 0);
        sessionId = sharedPreferences.getString("SesId", null);
        sectionId = sharedPreferences.getInt("SectionId", 0);


        /*************Initialization******************/
        pwOne = (ProgressWheel) rootView.findViewById(R.id.progressBarTwo);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_AttendanceFragment_ProgressBar);
        calendarLayout = (LinearLayout) rootView.findViewById(R.id.LinearLayout_AttendanceFragment_CalendarView);
        // These lists are static, so they are replaced with new empty ones each time the view is
        // built; otherwise entries from an earlier view would stay and be added again by the task
        // and countSundays.
        CalendarCollection.date_collection_arr_present = new ArrayList<CalendarCollection>();
        CalendarCollection.date_collection_arr_sunday = new ArrayList<CalendarCollection>();
        CalendarCollection.date_collection_arr_holiday = new ArrayList<CalendarCollection>();
        CalendarCollection.date_collection_arr_absent = new ArrayList<CalendarCollection>();


        //************Check Network********************//
        if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {

            // This task starts before calendarGrid is assigned further down. That is fine because
            // onPostExecute runs on the UI thread only after onCreateView has returned. Without a
            // connection, no task runs and the grid never gets an adapter.
            new getStudentAttendance().execute(new String[0]);
        } else {
            showAlertDialog("No Internet Connection", true);
        }

        /*********count of sundays********/
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            // The Sundays between these two fixed bounds go into the Sunday list. A ParseException
            // is only printed, which leaves that list empty.
            Date startDate = dateFormat.parse("2016-06-30");
            Date endDate = dateFormat.parse("2017-04-29");
            countSundays(startDate, endDate);
        } catch (ParseException e) {

            e.printStackTrace();
        }


        /*************Work with calandar days****************/

        cal_month = (GregorianCalendar) GregorianCalendar.getInstance();
        // Cloning keeps the creation-time month unchanged while cal_month is moved by the buttons.
        cal_month_copy = (GregorianCalendar) cal_month.clone();
        // Only the present list is handed to the adapter; the other lists are reached as static
        // fields of CalendarCollection.
        cal_adapter = new CalendarAdapter(getActivity(), cal_month, CalendarCollection.date_collection_arr_present);
        tv_month = (TextView) rootView.findViewById(R.id.tv_month);
        tv_month.setText(android.text.format.DateFormat.format("MMMM yyyy", cal_month));
        Log.e("cal_month_copy",String.valueOf(android.text.format.DateFormat.format("MMMM yyyy", cal_month_copy)));

        prevButton = (ImageButton) rootView.findViewById(R.id.ib_prev);
        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                previousMonth();
                refreshCalendar();
                // After stepping back, a later month exists to return to, so next is shown again.
                nextButton.setVisibility(View.VISIBLE);

            }
        });
        nextButton = (ImageButton) rootView.findViewById(R.id.Ib_next);
        // The view opens on the current month, so next starts hidden.
        nextButton.setVisibility(View.INVISIBLE);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nextMonth();
                refreshCalendar();

            }
        });

        calendarGrid = (GridView) rootView.findViewById(R.id.gv_calendar);
        return rootView;
    }

    /**
     * Called after cal_month has been moved: the adapter rebuilds its days, the grid redraws, and
     * the header shows the new month.
     */
    public void refreshCalendar() {

        cal_adapter.refreshDays();
        cal_adapter.notifyDataSetChanged();
        tv_month.setText(android.text.format.DateFormat.format("MMMM yyyy", cal_month));
        Log.e("cal_month",String.valueOf(android.text.format.DateFormat.format("MMMM yyyy", cal_month)));
    }

    /**
     * Walks one day at a time from start to end inclusive, since the loop breaks only once start
     * passes end. Each Sunday is stored as a yyyy-MM-dd string. For example, a start on a Sunday
     * with an end 14 days later counts 3. The method relies on the dateFormat field, which
     * onCreateView sets just before calling it.
     */
    public void countSundays(Date start, Date end) {

        Calendar startCal = Calendar.getInstance();
        startCal.setTime(start);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(end);
        int sundaycount = 0;
        while (true) {
            if (startCal.getTimeInMillis() > endCal.getTimeInMillis()) {
                break;
            } else {

                if (startCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    ++sundaycount;
                    CalendarCollection.date_collection_arr_sunday.add(new CalendarCollection(
                            dateFormat.format(startCal.getTime()),
                            "Sunday"));

                }
            }
            startCal.add(Calendar.DATE, 1);
        }
        System.out.println("Sunday Count = " + sundaycount);
    }

    /**
     * Raw AsyncTask: onPreExecute shows the spinner, doInBackground loads rows into PAstatus_date,
     * and onPostExecute hands the status text to displayResult.
     */
    public class getStudentAttendance extends AsyncTask {


        /**
         * Becomes the task's result; each branch of doInBackground sets it before returning.
         */
        String statusMessage = "";
        Boolean hasRows = false;

        @Override
        protected void onPreExecute() {
            // The calendar is hidden while loading. Clearing the list stops a second run from
            // doubling the rows.
            calendarLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            pwOne.startSpinning();
            PAstatus_date.clear();
            Log.e("Pref_Result","AdmId:"+admissionId+"\n"+"ClassId:"+classId+"\n"+"SesId:"+sessionId+"\n");
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The query still runs if only one or two ids are missing, binding 0 or null for them.
            if (admissionId == 0 && classId == 0 && (sessionId == null || sessionId.equalsIgnoreCase(""))) {
                statusMessage = "AdmId = 0 && ClassId = 0 && SesId = 0";
            } else {
                // Try-with-resources closes the connection on both the normal and the exception
                // path; a null from CONN() is handled as a separate failure.
                try (Connection dbCon = dbConnection.CONN()) {
                    if (dbCon == null) {
                        statusMessage = "Error in connection with SQL server";
                        errorFlag = 1;
                    } else {
                        statusMessage = "Connection with SQL server";

                        // The three placeholders are all bound with setString, so the integer ids
                        // are converted with String.valueOf first.
                        String query_PAStatus = "Select Dates , AttStatus From StudentAttendance Where [AdmID] = ?"
                                + " AND  SesID = ?"
                                + " and ClassID = ?"
                                + " ";

                        PreparedStatement statement_PAStatus = dbCon.prepareStatement(query_PAStatus);
                        statement_PAStatus.setString(1, String.valueOf(admissionId));
                        statement_PAStatus.setString(2, sessionId);
                        statement_PAStatus.setString(3, String.valueOf(classId));
                        ResultSet result_PAStatus = statement_PAStatus.executeQuery();

                        // The first next() both tests for emptiness and moves to row one; the
                        // do-while then reads that row before advancing, so no row is skipped.
                        if (result_PAStatus.next() == false) {
                            hasRows = false;
                        } else {
                            do {
                                ListData listData = new ListData();
                                listData.setDates_PA(result_PAStatus.getString("Dates"));
                                listData.setStatus_PA(result_PAStatus.getString("AttStatus"));
                                PAstatus_date.add(listData);
                                hasRows = true;
                            } while (result_PAStatus.next());
                        }
                        result_PAStatus.close();
                    }
                } catch (Exception e) {
                    hasRows = false;
                    statusMessage = "Exceptions";
                    Log.e("Exception_MSSQL", e.toString());
                    errorFlag = 1;
                }
            }
            return statusMessage;
        }

        @Override
        protected void onPostExecute(Object result) {
            // The cast holds because doInBackground returns statusMessage, a String, on every
            // path.
            displayResult((String) result);
        }

        protected void displayResult(String result) {
            // If the fragment was detached while the task ran, it returns before touching views or
            // resources.
            if (getActivity() == null) return;
            // The adapter is attached only after loading. The present entries below are added to
            // the same list object the adapter was built with.
            calendarGrid.setAdapter(cal_adapter);
            pwOne.stopSpinning();
            progressLayout.setVisibility(View.GONE);
            calendarLayout.setVisibility(View.VISIBLE);


            // On error, the flag is reset for the next run and a snackbar is shown; the status
            // lists are left untouched.
            if (errorFlag == 1) {
                errorFlag = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        getActivity().getResources().getString(R.string.exception),
                        Snackbar.LENGTH_LONG)
                        .setAction("Dismiss", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        })
                        .show();
            } else {

                /*********
                 * finding present and absent, holiday date status
                 ********/
                for (int pr = 0; pr < PAstatus_date.size(); pr++) {
                    // Status letters are matched case-insensitively, so "P" and "p" both count as
                    // present. Each row can match at most one of the three letters, and rows with
                    // any other status are ignored.
                    if (PAstatus_date.get(pr).getStatus_PA().equalsIgnoreCase("p")) {
                        CalendarCollection.date_collection_arr_present
                                .add(new CalendarCollection(PAstatus_date.get(pr).getDates_PA(), "Present"));

                    }
                    if (PAstatus_date.get(pr).getStatus_PA().equalsIgnoreCase("a")) {
                        CalendarCollection.date_collection_arr_absent
                                .add(new CalendarCollection(PAstatus_date.get(pr).getDates_PA(), "Absent"));
                    }
                    if (PAstatus_date.get(pr).getStatus_PA().equalsIgnoreCase("h")) {
                        CalendarCollection.date_collection_arr_holiday
                                .add(new CalendarCollection(PAstatus_date.get(pr).getDates_PA(), "Holiday"));
                    }
                }

            }
        }
    }

    /**
     * Shows the message on the activity's content view. Tapping "Dismiss" runs an empty listener,
     * and Snackbar closes itself after any action click.
     */
    public void showAlertDialog(String message, boolean flag) {
        Snackbar.make(getActivity().findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_LONG)
                .setAction("Dismiss", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .show();
    }

    protected void nextMonth() {
        // At the last month of the year, wrap to the first month of the next year on day 1.
        // Otherwise MONTH is bumped from day 1, so a 31st cannot roll past a shorter month.
        // Example: December 2016 becomes January 2017.
        cal_month.set(GregorianCalendar.DAY_OF_MONTH, 1);
        if (cal_month.get(GregorianCalendar.MONTH) == cal_month
                .getActualMaximum(GregorianCalendar.MONTH)) {

                cal_month.set((cal_month.get(GregorianCalendar.YEAR) + 1),
                        cal_month.getActualMinimum(GregorianCalendar.MONTH), 1);

        } else {
            cal_month.set(GregorianCalendar.MONTH,
                    cal_month.get(GregorianCalendar.MONTH) + 1);
        }

        // Both months are formatted as "MMMM yyyy" and parsed back, so each becomes the first of
        // its month at midnight and the day and time no longer affect the comparison.
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM yyyy");
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = sdf2.parse(String.valueOf(android.text.format.DateFormat.format("MMMM yyyy", cal_month_copy)));
            d2 = sdf2.parse(String.valueOf(android.text.format.DateFormat.format("MMMM yyyy", cal_month)));
            Log.e("d1",String.valueOf(d1));
            Log.e("d2",String.valueOf(d2));


        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);

        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);
        // hide "next" once the current month is reached
        if (!c1.after(c2)) {
            nextButton.setVisibility(View.INVISIBLE);

        }
        // Moving forward always leaves an earlier month to go back to.
        prevButton.setVisibility(View.VISIBLE);
    }

    protected void previousMonth() {
        // Same wrap as nextMonth in reverse: from the first month (index 0), this gives the last
        // month (index 11) of the year before, set on day 1.
        cal_month.set(GregorianCalendar.DAY_OF_MONTH, 1);
        if (cal_month.get(GregorianCalendar.MONTH) == cal_month
                .getActualMinimum(GregorianCalendar.MONTH)) {
            cal_month.set(
                    (cal_month.get(GregorianCalendar.YEAR) - 1),
                    cal_month.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            cal_month.set(GregorianCalendar.MONTH,
                    cal_month.get(GregorianCalendar.MONTH) - 1);
        }
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM yyyy");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d1 = null;
        Date d2 = null;
        try {
            // The lower limit is a fixed month put through the same format-and-parse step as the
            // displayed month, so both are first-of-month dates.
            d1 = sdf2.parse(String.valueOf(android.text.format.DateFormat.format("MMMM yyyy", sdf.parse("2016-07-01"))));
            d2 = sdf2.parse(String.valueOf(android.text.format.DateFormat.format("MMMM yyyy", cal_month)));
            Log.e("d1_p",String.valueOf(d1));
            Log.e("d2_p",String.valueOf(d2));


        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);

        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);
        // Prev is hidden only when the limit is after the displayed month. When the two are equal
        // it stays visible, so one more step back is allowed before it hides.
        if (c1.after(c2)) {
            prevButton.setVisibility(View.INVISIBLE);
        } else {
            prevButton.setVisibility(View.VISIBLE);
        }
    }
}
