/*
 * Loads a class section's timetable for today, the next day and the previous day from a SQL Server
 * view, and lets the user switch between them by tapping three day labels. onCreateView reads the
 * saved section and session ids and, when online, starts a chain of six AsyncTasks. For each day,
 * one task fetches the nine subject slots and the next fetches the nine period times from the row
 * whose days column is null; that second task then merges both into the day's ListData list. Each
 * task starts the next from its onPostExecute, in the order today, next day, previous day. The
 * tasks share the fragment's fields, and the progress wheel is hidden by the step that ends the
 * chain.
 */
package in.brivatro.o3p.nps.Fragments.Dashboard;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import in.brivatro.o3p.nps.Adapters_and_View.TimeTableAdapter;
import in.brivatro.o3p.nps.CheckNetworkConnection;
import in.brivatro.o3p.nps.ConnectionClass;
import in.brivatro.o3p.nps.ListData;
import in.brivatro.o3p.nps.ProgressWheel.ProgressWheel;
import in.brivatro.o3p.nps.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class TimeTableFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * One list of rows for each day, handed to TimeTableAdapter. Each is cleared in onPreExecute
     * and filled only in the onPostExecute of that day's timing task, so it stays empty until its
     * part of the chain has finished.
     */
    ArrayList<ListData> todayPeriods = new ArrayList<>();
    ArrayList<ListData> nextDayPeriods = new ArrayList<>();
    ArrayList<ListData> previousDayPeriods = new ArrayList<>();

    // timetable period currently being built
    ListData currentPeriod;
    /**
     * weekdayLabel shows todayDay and the other two labels show nextDay and previousDay. The label
     * with the accent background marks which of the three lists the ListView is showing.
     */
    TextView weekdayLabel;
    TextView previousLabel,nextLabel,noDataText;
    ListView timeTableList;
    /**
     * Holds the three-letter value of the days column of today's row, or a placeholder text when
     * no row matched.
     */
    String todayDay;
    RelativeLayout timeTableLayout, progressLayout;
    private ProgressWheel pwOne;

    // time table lists(three lists one for each day)
    private static String[] timeTableSubject,timeTableSubjectPreviousDay,timeTableSubjectNextDay;
    /**
     * Static, so every instance of this fragment shares these arrays. Each holds the nine values
     * p1 to p9 read from one row, and a subject array and its time array are paired by index: slot
     * i of the subjects goes with slot i of the times.
     */
    private static String [] timeTableTime, timeTableTimePreviousDay, timeTableTimeNextDay;

    /**
     * Taken from the days column of the matched row, or set to "Sun" or "sun" when no row matched.
     * The timing tasks compare these case-insensitively with "sun" to decide whether to fill
     * placeholder times.
     */
    String previousDay, nextDay;
    /**
     * Loaded from the rainbow array resource and indexed by slot position. It therefore needs an
     * entry for every slot index that holds a non-recess subject, up to index 8.
     */
    private static int[] timeTableColor;

    /**
     * Set by a failed query or a missing connection in any of the six tasks, and
     * cleared by the onPostExecute methods that check it and by the one that stops on missing times.
     */
    int errorFlag = 0; // error  detect flag (0 - no error)

    // connection parameter
    ConnectionClass connectionClass = new ConnectionClass();
    View rootView;

    /**
     * Both ids are read in onCreateView and bound to every query, the session id as the first
     * parameter and the section id as the second, passed as its decimal text.
     */
    String sessionId; // session id
    int sectionId; // <-- student section id

    public TimeTableFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the two strings into the arguments bundle under the ARG keys, where onCreate reads
     * them back. Arguments set this way are kept by the framework when it recreates the fragment.
     */
    public static TimeTableFragment newInstance(String param1, String param2) {
        TimeTableFragment fragment = new TimeTableFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the two argument strings into fields when arguments were supplied. With no bundle,
     * both fields stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Binds the views, reads the student ids, styles today's label as selected and wires the three
     * label listeners. It then starts the first task only if a connection is available, so offline
     * the list stays empty and no task runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_time_table, container, false);
        // Glide shows the bundled drawable when the stored logo fails to load. An absent key
        // yields the text "null" rather than a null reference.
        ImageView verticalLogo = (ImageView)rootView.findViewById(R.id.imageView_verticalLogo);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("schoolImages",getActivity().MODE_PRIVATE);
        Glide.with(getActivity())
                .load(sharedPreferences.getString("vertical_logo", "null"))
                .error(R.drawable.nw_vertical_logo)
                .into(verticalLogo);

            // casting
            weekdayLabel = (TextView) rootView.findViewById(R.id.textView_TimeTableFragment_Weekday);
            previousLabel = (TextView) rootView.findViewById(R.id.textView_TimeTableFragment_Previous);
            nextLabel = (TextView) rootView.findViewById(R.id.textView_TimeTableFragment_Next);
            noDataText = (TextView) rootView.findViewById(R.id.textView_no_data);
            timeTableLayout = (RelativeLayout) rootView.findViewById(R.id.r_timetable);
            timeTableList = (ListView) rootView.findViewById(R.id.listView_TimeTableFragment_TimeTableList);
            // progressbar
            progressLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_TimeTableFragment_ProgressBar);
            // Hidden until getTimeTable.onPreExecute shows it for the whole chain.
            progressLayout.setVisibility(View.GONE);

            pwOne = (ProgressWheel) rootView.findViewById(R.id.progressBarTwo);

        // fetching student details from Shared Preferences
        SharedPreferences preferences = getActivity().getSharedPreferences("Student_Details", getActivity().MODE_PRIVATE);
        // With no stored value, the section id is 0 and is sent to the query as "0". The session
        // id is null in that case.
        sectionId = preferences.getInt("SectionId", 0);
        sessionId = preferences.getString("SesId", null);
        Log.e("TimetablePeriod_section", String.valueOf(sectionId));
        Log.e("TimetablePeriod_sesID", String.valueOf(sessionId));

            // time table bar colors
        timeTableColor = this.getActivity().getResources().getIntArray(R.array.rainbow);
            // Today's label starts highlighted because the last step of the chain binds the
            // ListView to today's list.
            previousLabel.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            previousLabel.setTextColor(getResources().getColor(R.color.colorBlack));
            weekdayLabel.setBackgroundColor(getResources().getColor(R.color.color_00bbce));
            weekdayLabel.setTextColor(getResources().getColor(R.color.colorWhite));
            nextLabel.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            nextLabel.setTextColor(getResources().getColor(R.color.colorBlack));
            weekdayLabel.setTypeface(null, Typeface.BOLD);

            // show's the next day time table
            nextLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each listener restyles all three labels, so only the tapped one has the
                    // accent background with white bold text and the other two go back to white
                    // with black normal text.
                    previousLabel.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    previousLabel.setTextColor(getResources().getColor(R.color.colorBlack));
                    weekdayLabel.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    weekdayLabel.setTextColor(getResources().getColor(R.color.colorBlack));
                    nextLabel.setBackgroundColor(getResources().getColor(R.color.color_00bbce));
                    nextLabel.setTextColor(getResources().getColor(R.color.colorWhite));
                    nextLabel.setTypeface(null, Typeface.BOLD);
                    previousLabel.setTypeface(null, Typeface.NORMAL);
                    weekdayLabel.setTypeface(null, Typeface.NORMAL);
                    // The adapter needs a Context, which is unavailable once the fragment is
                    // detached, so the list is left unchanged in that case.
                    if (getActivity() != null) {
                        // A fresh adapter is built on every tap. If the next-day steps have not
                        // finished yet, the list shown is empty or partly filled.
                        timeTableList.setAdapter(new TimeTableAdapter(getActivity(), nextDayPeriods));
                    }
                }
            });

            // show's the previous day time table
            previousLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previousLabel.setBackgroundColor(getResources().getColor(R.color.color_00bbce));
                    previousLabel.setTextColor(getResources().getColor(R.color.colorWhite));
                    weekdayLabel.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    weekdayLabel.setTextColor(getResources().getColor(R.color.colorBlack));
                    nextLabel.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    nextLabel.setTextColor(getResources().getColor(R.color.colorBlack));
                    previousLabel.setTypeface(null, Typeface.BOLD);
                    weekdayLabel.setTypeface(null, Typeface.NORMAL);
                    nextLabel.setTypeface(null, Typeface.NORMAL);
                    // Same guard as the next-day listener, here binding the previous day's list.
                    if (getActivity() != null) {
                        timeTableList.setAdapter(new TimeTableAdapter(getActivity(), previousDayPeriods));
                    }
                }
            });

            // show's today's time table
            weekdayLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Rebinds today's list, which getTimeTableTime fills.
                    if (getActivity() != null) {
                        timeTableList.setAdapter(new TimeTableAdapter(getActivity(), todayPeriods));
                    }

                    previousLabel.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    previousLabel.setTextColor(getResources().getColor(R.color.colorBlack));
                    weekdayLabel.setBackgroundColor(getResources().getColor(R.color.color_00bbce));
                    weekdayLabel.setTextColor(getResources().getColor(R.color.colorWhite));
                    nextLabel.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                    nextLabel.setTextColor(getResources().getColor(R.color.colorBlack));
                    weekdayLabel.setTypeface(null, Typeface.BOLD);
                    previousLabel.setTypeface(null, Typeface.NORMAL);
                    nextLabel.setTypeface(null, Typeface.NORMAL);
                }
            });

        // The only connectivity check before the chain starts. Each later step checks again before
        // starting the step after it.
        if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
            // Executing MSSQL query to fetch today's timetable
            new getTimeTable().execute();

        } else { // no working network or internet
            Toast.makeText(getContext(), "No working Internet connection found", Toast.LENGTH_LONG).show();
        }

        return rootView;
    }

    /**
     * First step of the chain. It reads today's subject row, and on success binds today's list and
     * starts getTimeTableTime.
     */
    public class getTimeTable extends AsyncTask {

        String message = "";
        /**
         * Becomes true only when today's query returned at least one row, and onPostExecute reads
         * it to choose between ending the chain and going on.
         */
        Boolean success = false;

        /**
         * Runs on the UI thread before doInBackground. The wheel started here keeps spinning
         * across the later tasks until a step stops it.
         */
        @Override
        protected void onPreExecute() {
            // Progress bar shown before execution of today's timetable
            progressLayout.setVisibility(View.VISIBLE);
            pwOne.startSpinning();
            //surviving clicking on periods again in back end
            todayPeriods.clear();
        }

        @Override
        protected String doInBackground(Object[] params) {

            // try-with-resources closes the connection whether or not the query throws. A null
            // resource is allowed and is simply not closed, which the null check below relies on.
            try (Connection con = connectionClass.CONN()) {

                if (con == null) {
                    message = "Error in connection with SQL server";
                    errorFlag = 1;
                } else {
                    message = "Connection with SQL server";

                    // The days column is matched against today's weekday from the server's clock
                    // and language, cut to three letters ("Monday" becomes "Mon"); the device's
                    // date plays no part.
                    String query = "Select  classes +' '+ Section as classes ,p1,p2,p3,p4,p5,p6,p7,p8,p9, days from vwSndTimeTable "
                             + "where (days= SUBSTRING(DATENAME(WEEKDAY, GETDATE()),1,3))"
                            + " And SesID = ? And SectionID = ? Order By DisOrder,ClassID,SectionID ";

                    // A scroll-insensitive result set is needed so that last() and getRow() can be
                    // used to count the rows.
                    PreparedStatement stmt = con.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                    stmt.setString(1, sessionId);
                    stmt.setString(2, String.valueOf(sectionId));
                    ResultSet rs = stmt.executeQuery();
                    // On an empty result, last() finds no row and getRow() returns 0. With several
                    // rows the cursor stays on the last one, so the values below come from the row
                    // that the ORDER BY places last.
                    rs.last();
                    int rs_Size_Today_subject = rs.getRow();
                    Log.e("RS_Size_Today_subject", String.valueOf(rs_Size_Today_subject));

                    if (rs_Size_Today_subject > 0) {
                        // The matched days value becomes today's label text, set later by
                        // getTimeTableTime.
                        todayDay = rs.getString("days");
                        Log.e("PreviousNext", todayDay);

                        // fetching attributes from result set and storing it timeTableSubject
                        timeTableSubject = new String[]{rs.getString("p1"), rs.getString("p2"), rs.getString("p3"),
                                rs.getString("p4"), rs.getString("p5"), rs.getString("p6"),
                                rs.getString("p7"), rs.getString("p8"), rs.getString("p9")};
                        success = true;
                    } else {
                        // When no row matches, todayDay becomes "No Data Found", every slot is set
                        // to "No Result" and success stays false, so onPostExecute ends the chain
                        // without building a list.
                        todayDay = "No Data Found";
                        if(todayDay.equalsIgnoreCase("sun")) {
                            timeTableSubject = new String[]{"Holiday", "Holiday", "Holiday", "Holiday", "Holiday", "Holiday", "Holiday", "Holiday", "Holiday"};
                        } else {
                            todayDay = "No Data Found";
                            timeTableSubject = new String[]{"No Result", "No Result", "No Result", "No Result", "No Result", "No Result", "No Result", "No Result", "No Result"};
                        }
                    }
                    rs.close();
                }
            } catch (SQLException e) {
                success = false;
                message = "Exceptions";
                Log.e("Exception_MSSQL_ToSub", e.toString());
                errorFlag = 1;
            }
            return message;
        }

        /**
         * Three outcomes. An error stops the wheel and shows a Snackbar; no row stops the wheel
         * but keeps the timetable layout visible; success goes on to the timing query.
         */
        @Override
        protected void onPostExecute(Object o) {
            // Clearing the flag here stops a later run from seeing this failure.
            if (errorFlag == 1) {
                errorFlag = 0;
                pwOne.stopSpinning();
                progressLayout.setVisibility(View.GONE);
                if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            } else if (!success) {
                //nothing to do. No timetable available
                pwOne.stopSpinning();
                progressLayout.setVisibility(View.GONE);
                // The layout is shown with whatever the list already holds. onPreExecute cleared
                // today's list, so it appears empty.
                timeTableLayout.setVisibility(View.VISIBLE);
            } else {
                if(getActivity() != null) {
                    // Today's list is still empty at this point. getTimeTableTime fills it, and
                    // the last step of the chain binds it again.
                    timeTableList.setAdapter(new TimeTableAdapter(getActivity(), todayPeriods));

                    // Executing MSSQL query to fetch today's period timings
                    new getTimeTableTime().execute();
                }
            }
        }

    }

    /**
     * Second step. It reads the period-times row, pairs it with today's subjects into
     * todayPeriods, and then starts the next-day chain.
     */
    public class getTimeTableTime extends AsyncTask {

        String message = "";
        Boolean success = false;

        @Override
        protected void onPreExecute() {
            // Clears today's list again so that repeated runs don't stack duplicate rows.
            todayPeriods.clear();
        }

        @Override
        protected String doInBackground(Object[] params) {

            try (Connection con = connectionClass.CONN()) {

                if (con == null) {
                    message = "Error in connection with SQL server";
                    errorFlag = 1;
                } else {
                    message = "Connection with SQL server";

                    // The row with a null days column holds the period times for the section. The
                    // next-day and previous-day timing tasks run the same query, so all three days
                    // use the same times.
                    String query = "Select  classes +' '+ Section as classes ,p1,p2,p3,p4,p5,p6,p7,p8,p9 from vwSndTimeTable "
                            + "where DAYS IS NULL "
                            + "And SesID =  ? And SectionID = ? Order By DisOrder,ClassID,SectionID ";

                    PreparedStatement stmt = con.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                    stmt.setString(1, sessionId);
                    stmt.setString(2, String.valueOf(sectionId));
                    ResultSet rs = stmt.executeQuery();

                    // check next list or result
                    if (!rs.next()){
                        success = false;
                        // nothing to do
                    } else {
                        rs.last();
                        int rs_Size_Today_time = rs.getRow();
                        Log.e("RS_Size_Today_time", String.valueOf(rs_Size_Today_time));

                        if (rs_Size_Today_time > 0) {
                            // fetching attributes from result set and storing it timeTableTime
                            timeTableTime = new String[]{rs.getString("p1"), rs.getString("p2"), rs.getString("p3"),
                                    rs.getString("p4"), rs.getString("p5"), rs.getString("p6"),
                                    rs.getString("p7"), rs.getString("p8"), rs.getString("p9")};
                            success = true;
                        } else {
                            todayDay = "No Result";
                            if (todayDay.equalsIgnoreCase("sun"))
                                timeTableTime = new String[]{"No Result", "No Result", "No Result", "No Result", "No Result", "No Result", "No Result", "No Result", "No Result"};
                        }
                        rs.close();
                    }
                }
            } catch (Exception e) {
                message = "Exceptions";
                Log.e("Exception_MSSQL_ToTime", e.toString());
                errorFlag = 1;
            }
            return message;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getActivity() == null) return;
            // Covers both no timing row and a failed query. errorFlag is cleared because the chain
            // ends here, and the next step would otherwise read the stale flag.
            if(!success){
                errorFlag = 0;
                pwOne.stopSpinning();
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(getContext(), "No Data Available", Toast.LENGTH_LONG).show();
            } else {
                // Only non-recess subjects get a number. For example, subjects Math, Eng, reccess,
                // Sci, then five nulls give Math 1 with color[0], Eng 2 with color[1], the recess
                // row in dark red with no number, and Sci 3 with color[3].
                int periodNumberCount = 0;
                /*
                 * timeTableSubject and timeTableTime hold today's periods subject and time
                 * we are adding them to todayPeriods with periods number if
                 * they aren't reccess
                 * */
                for (int i = 0; i < timeTableSubject.length; i++) {
                    currentPeriod = new ListData();
                    // Null or empty slots are skipped, so a day can have fewer than nine rows.
                    if(timeTableSubject[i] != null && !timeTableSubject[i].equalsIgnoreCase("")) {
                        // Matched case-insensitively against the exact text "reccess". A recess
                        // row keeps its subject and time but does not advance periodNumberCount.
                        if (timeTableSubject[i].equalsIgnoreCase("reccess")) {
                            currentPeriod.setColor(getActivity().getResources().getColor(R.color.colorDarkRed));
                        } else {
                            periodNumberCount += 1;
                            currentPeriod.setPeriodNumber(periodNumberCount);
                            // The color comes from the slot index, not the period number, so a
                            // subject keeps the same color wherever recess falls.
                            currentPeriod.setColor(timeTableColor[i]);
                        }
                        currentPeriod.setPeriod_Name(timeTableSubject[i]);
                        // Reads the time at the same index as the subject.
                        currentPeriod.setPeriod_Time(timeTableTime[i]);
                        todayPeriods.add(currentPeriod);
                    }
                    // Logs every slot, including empty ones skipped above.
                    Log.e("TimetablePeriod_today",timeTableSubject[i]+"-----"+timeTableTime[i]);
                }

                // Shows the days value from the subject query, such as "Mon".
                weekdayLabel.setText(todayDay);

                // Checks connectivity again before each network step. When offline, the wheel
                // stops and the chain ends with today's list already built.
                if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                    // Executing MSSQL query to fetch next day's timetable
                    new getTimeTableNextDay().execute();

                }else { // no working network or internet
                    pwOne.stopSpinning();
                    progressLayout.setVisibility(View.GONE);
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG)
                            .setAction("Dismiss", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                }

            }
        }
    }

    /**
     * Third step. It reads the subject row for the day after today and always hands on to
     * getTimeTableTimeNextDay when online.
     */
    public class getTimeTableNextDay extends AsyncTask {

        String message = "";
        Boolean success = false;

        @Override
        protected void onPreExecute() {
            //surviving clicking on periods again in back end
            nextDayPeriods.clear();
        }

        @Override
        protected String doInBackground(Object[] params) {

            try (Connection con = connectionClass.CONN()) {

                if (con == null) {
                    message = "Error in connection with SQL server";
                    errorFlag = 1;
                } else {
                    message = "Connection with SQL server";

                    // In SQL Server, adding 1 to a datetime moves it one day forward, so on a
                    // Saturday this matches rows whose days value is "Sun".
                    String query = "Select  classes +' '+ Section as classes ,p1,p2,p3,p4,p5,p6,p7,p8,p9, days from vwSndTimeTable "
                            + "where (days= SUBSTRING(DATENAME(WEEKDAY, (GETDATE() +1)),1,3))"
                            + " And SesID = ? And SectionID = ? Order By DisOrder,ClassID,SectionID ";

                    PreparedStatement stmt = con.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                    stmt.setString(1, sessionId);
                    stmt.setString(2, String.valueOf(sectionId));
                    ResultSet rs = stmt.executeQuery();
                    rs.last();
                    int rs_Size_Next_Subject = rs.getRow();
                    Log.e("RS_Size_Next_Subject", String.valueOf(rs_Size_Next_Subject));

                    if (rs_Size_Next_Subject > 0) {
                        nextDay = rs.getString("days");
                        Log.e("PreviousNext", nextDay);

                        // fetching attributes from result set and storing it timeTableSubjectNextDay
                        timeTableSubjectNextDay = new String[]{rs.getString("p1"), rs.getString("p2"), rs.getString("p3"),
                                rs.getString("p4"), rs.getString("p5"), rs.getString("p6"),
                                rs.getString("p7"), rs.getString("p8"), rs.getString("p9")};
                        success = true;
                    } else {
                        // With no row, the next label reads "Sun" and all nine slots become "No
                        // Result", and the timing task then fills matching placeholder times.
                        nextDay = "Sun"; // Sunday flag

                        if (nextDay.equalsIgnoreCase("sun"))
                            timeTableSubjectNextDay = new String[]{"No Result", "No Result", "No Result", "No Result", "No Result", "No Result", "No Result", "No Result", "No Result"};
                    }
                    rs.close();
                }
            } catch (Exception e) {
                success = false;
                message = "Exceptions";
                Log.e("Exception_MSSQL_NSub", e.toString());
                errorFlag = 1;
            }
            return message;
        }

        /**
         * Checks neither success nor errorFlag, so the timing task always runs while online and
         * handles both.
         */
        @Override
        protected void onPostExecute(Object o) {
            if (getActivity() == null) return;
            if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                // Executing MSSQL query to fetch next day's timetable period timing
                new getTimeTableTimeNextDay().execute();

            }else { // no working network or internet
                pwOne.stopSpinning();
                progressLayout.setVisibility(View.GONE);
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG)
                        .setAction("Dismiss", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            }
        }
    }

    /**
     * Fourth step. It reads the times again and builds nextDayPeriods, then starts the
     * previous-day chain unless errorFlag is set.
     */
    public class getTimeTableTimeNextDay extends AsyncTask {

        String message = "";
        Boolean success = false;

        @Override
        protected void onPreExecute() {
            // Clears the next-day list again so rows from an earlier run are not kept.
            nextDayPeriods.clear();
        }

        @Override
        protected String doInBackground(Object[] params) {

            try (Connection con = connectionClass.CONN()) {

                if (con == null) {
                    message = "Error in connection with SQL server";
                    errorFlag = 1;
                } else {
                    message = "Connection with SQL server";

                    String query = "Select  classes +' '+ Section as classes ,p1,p2,p3,p4,p5,p6,p7,p8,p9 from vwSndTimeTable "
                            + "where DAYS IS NULL "
                            + "And SesID =  ? And SectionID = ? Order By DisOrder,ClassID,SectionID ";

                    PreparedStatement stmt = con.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                    stmt.setString(1, sessionId);
                    stmt.setString(2, String.valueOf(sectionId));
                    ResultSet rs = stmt.executeQuery();
                    // As in the subject tasks, an empty result leaves getRow() at 0 and the else
                    // branch runs.
                    rs.last();
                    int rs_Size_Next_time = rs.getRow();
                    Log.e("RS_Size_Next_time",String.valueOf(rs_Size_Next_time));
                    if (rs_Size_Next_time > 0 ) {
                        // fetching attributes from result set and storing it timeTableTimeNextDay
                        timeTableTimeNextDay = new String[]{rs.getString("p1"), rs.getString("p2"), rs.getString("p3"),
                                rs.getString("p4"), rs.getString("p5"), rs.getString("p6"),
                                rs.getString("p7"), rs.getString("p8"), rs.getString("p9")};

                        success = true;
                    } else {
                        // Fills placeholder times only when nextDay reads "sun" in any case, which
                        // includes the "Sun" fallback set when no next-day subject row was found.
                        if(nextDay.equalsIgnoreCase("sun"))
                            timeTableTimeNextDay = new String[]{"No Result", "No Result", "No Result", "No Result", "No Result", "No Result", "No Result", "No Result", "No Result"};
                    }
                    rs.close();
                }
            } catch (SQLException e) {
                success = false;
                message = "Exceptions";
                Log.e("Exception_MSSQL_NTime", e.toString());
                errorFlag = 1;
            }
            return message;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getActivity() == null) return;
            // The flag may come from this task or the previous one. The chain stops here, so the
            // previous day's list and label are never loaded.
            if (errorFlag == 1) {
                errorFlag = 0;
                pwOne.stopSpinning();
                progressLayout.setVisibility(View.GONE);
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG)
                        .setAction("Dismiss", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            } else {
                int periodNumberCount = 0;
                /*
                 * timeTableTimeNextDay consists list of next day's periods time
                 * we are adding it to nextDayPeriods with periods number if
                 * they aren't reccess
                 * */
                for (int i = 0; i < timeTableTimeNextDay.length; i++) {
                    currentPeriod = new ListData();
                    if(timeTableSubjectNextDay[i] != null && !timeTableSubjectNextDay[i].equalsIgnoreCase("")) {
                        if (timeTableSubjectNextDay[i].equalsIgnoreCase("reccess")) {
                            currentPeriod.setColor(getActivity().getResources().getColor(R.color.colorDarkRed));
                        } else {
                            periodNumberCount += 1;
                            currentPeriod.setPeriodNumber(periodNumberCount);
                            currentPeriod.setColor(timeTableColor[i]);
                        }
                        // Same numbering and coloring rules as today's list: recess rows get dark
                        // red and no period number.
                        currentPeriod.setPeriod_Time(timeTableTimeNextDay[i]);
                        currentPeriod.setPeriod_Name(timeTableSubjectNextDay[i]);
                        nextDayPeriods.add(currentPeriod);
                        Log.e("TimetableNextDay", timeTableSubjectNextDay[i] + "-----" + timeTableTimeNextDay[i]);
                    }
                }

                // Shows the next day's days value, or "Sun" when no row matched.
                nextLabel.setText(nextDay);

                // Connectivity check before the previous-day step.
                if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                    // Executing MSSQL query to fetch previous day's timetable
                    new getTimeTablePreviousDay().execute();

                }else { // no working network or internet
                    pwOne.stopSpinning();
                    progressLayout.setVisibility(View.GONE);
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG)
                            .setAction("Dismiss", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                }
            }
        }
    }

    /**
     * Fifth step. It reads the subject row for the day before today and always hands on to the
     * last timing task while online.
     */
    public class getTimeTablePreviousDay extends AsyncTask {

        String message = "";
        Boolean success = false;

        @Override
        protected void onPreExecute() {
            //surviving clicking on periods again in back end
            previousDayPeriods.clear();
        }

        @Override
        protected String doInBackground(Object[] params) {

            try (Connection con = connectionClass.CONN()) {

                if (con == null) {
                    message = "Error in connection with SQL server";
                    errorFlag = 1;
                } else {
                    message = "Connection with SQL server";

                    // GETDATE() - 1 is the day before, so on a Monday this matches rows whose days
                    // value is "Sun".
                    String query = "Select  classes +' '+ Section as classes ,p1,p2,p3,p4,p5,p6,p7,p8,p9, days from vwSndTimeTable "
                            + "where (days= SUBSTRING(DATENAME(WEEKDAY, (GETDATE() -1)),1,3)) And SesID = ? And SectionID = ? Order By DisOrder,ClassID,SectionID ";

                    PreparedStatement stmt = con.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                    stmt.setString(1, sessionId);
                    stmt.setString(2, String.valueOf(sectionId));
                    ResultSet rs = stmt.executeQuery();
                    rs.last();
                    int rs_Size_prev_sub = rs.getRow();
                    Log.e("RS_Size_prev_sub",String.valueOf(rs_Size_prev_sub));
                    if (rs_Size_prev_sub > 0) {
                        previousDay = rs.getString("days");
                        Log.e("PreviousNext", previousDay);

                        // fetching attributes from result set and storing it timeTableSubjectPreviousDay
                        timeTableSubjectPreviousDay = new String[]{rs.getString("p1"), rs.getString("p2"), rs.getString("p3"),
                                rs.getString("p4"), rs.getString("p5"), rs.getString("p6"),
                                rs.getString("p7"), rs.getString("p8"), rs.getString("p9")};
                        success = true;
                    } else {
                        // The lowercase "sun" fallback is what the timing task compares against
                        // when deciding on placeholder times.
                        previousDay = "sun";

                        if (previousDay.equalsIgnoreCase("sun"))
                            timeTableSubjectPreviousDay = new String[]{"No Result", "No Result", "No Result", "No Result", "No Result", "No Result", "No Result", "No Result", "No Result"};
                    }
                    rs.close();
                }
            } catch (Exception e) {
                success = false;
                message = "Exceptions";
                Log.e("Exception_MSSQL_PSub", e.toString());
                errorFlag = 1;
            }
            return message;
        }

        /**
         * Hands on regardless of success or errorFlag. The last task checks the flag.
         */
        @Override
        protected void onPostExecute(Object o) {
            if (getActivity() == null) return;
            if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                // Executing MSSQL query to fetch previous day's period timings
                new getTimeTableTimePreviousDay().execute();

            }else { // no working network or internet
                pwOne.stopSpinning();
                progressLayout.setVisibility(View.GONE);
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG)
                        .setAction("Dismiss", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            }
        }
    }

    /**
     * Last step. It reads the times, builds previousDayPeriods, and binds today's list to the
     * ListView.
     */
    public class getTimeTableTimePreviousDay extends AsyncTask {

        String message = "";
        Boolean success = false;

        @Override
        protected void onPreExecute() {
            previousDayPeriods.clear();
        }

        @Override
        protected String doInBackground(Object[] params) {

            try (Connection con = connectionClass.CONN()) {

                if (con == null) {
                    message = "Error in connection with SQL server";
                    errorFlag = 1;
                } else {
                    message = "Connection with SQL server";

                    // Same timing-row query as the other two timing tasks.
                    String query = "Select  classes +' '+ Section as classes ,p1,p2,p3,p4,p5,p6,p7,p8,p9 from vwSndTimeTable "
                            + "where DAYS IS NULL "
                            + "And SesID =  ? And SectionID = ? Order By DisOrder,ClassID,SectionID ";

                    PreparedStatement stmt = con.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                    stmt.setString(1, sessionId);
                    stmt.setString(2, String.valueOf(sectionId));
                    ResultSet rs = stmt.executeQuery();
                    rs.last();
                    int rs_Size_prev_time = rs.getRow();
                    Log.e("RS_Size_prev_time",String.valueOf(rs_Size_prev_time));
                    if (rs_Size_prev_time > 0) {
                        // fetching attributes from result set and storing it timeTableTimePreviousDay
                        timeTableTimePreviousDay = new String[]{rs.getString("p1"), rs.getString("p2"), rs.getString("p3"),
                                rs.getString("p4"), rs.getString("p5"), rs.getString("p6"),
                                rs.getString("p7"), rs.getString("p8"), rs.getString("p9")};
                        success = true;
                    } else {
                        // Placeholder times only when previousDay is "sun" in any case, as set by
                        // the fallback in getTimeTablePreviousDay.
                        if (previousDay.equalsIgnoreCase("sun"))
                            timeTableTimePreviousDay = new String[]{"No Result", "No Result", "No Result", "No Result", "No Result", "No Result", "No Result", "No Result", "No Result"};
                    }
                    rs.close();
                }
            } catch (Exception e) {
                success = false;
                message = "Exceptions";
                Log.e("Exception_MSSQL_PTime", e.toString());
                errorFlag = 1;
            }
            return message;
        }

        /**
         * The wheel is stopped before the outcome is checked, because this task ends the chain on
         * every path where the fragment is still attached.
         */
        @Override
        protected void onPostExecute(Object o) {
            if (getActivity() == null) return;
            // changing progress flag to invisible

            pwOne.stopSpinning();
            progressLayout.setVisibility(View.GONE);

            // A failure in either previous-day task shows the Snackbar, and the previous-day list
            // stays empty.
            if (errorFlag == 1) {
                errorFlag = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG)
                        .setAction("Dismiss", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            } else {
                // Same numbering and coloring rules as the other two days.
                int periodNumberCount = 0;
                /*
                 * timeTableSubjectPreviousDay consists list of previous day's periods subject
                 * we are adding it to previousDayPeriods with periods number if
                 * they aren't reccess
                 * */

                for (int i = 0; i < timeTableSubjectPreviousDay.length; i++) {
                    currentPeriod = new ListData();
                    if(timeTableSubjectPreviousDay[i] != null && !timeTableSubjectPreviousDay[i].equalsIgnoreCase("")) {
                        if (timeTableSubjectPreviousDay[i].equalsIgnoreCase("reccess")) {
                            currentPeriod.setColor(getActivity().getResources().getColor(R.color.colorDarkRed));
                        } else {
                            periodNumberCount += 1;
                            currentPeriod.setPeriodNumber(periodNumberCount);
                            currentPeriod.setColor(timeTableColor[i]);
                        }
                        currentPeriod.setPeriod_Name(timeTableSubjectPreviousDay[i]);
                        currentPeriod.setPeriod_Time(timeTableTimePreviousDay[i]);
                        previousDayPeriods.add(currentPeriod);
                        Log.e("TimetablePreviousDay", timeTableSubjectPreviousDay[i] + "-----" + timeTableTimePreviousDay[i]);
                    }
                }

                // After the label is set, today's list is bound, which matches the label
                // highlighted in onCreateView.
                previousLabel.setText(previousDay);

                /*
                 * preparing an array adapter using todayPeriods and set it in
                 * listView
                 */
                timeTableList.setAdapter(new TimeTableAdapter(getActivity(), todayPeriods));

            }

        }
    }
}
