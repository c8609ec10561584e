/*
 * Shows the academic calendar for the student's session as a scrolling list. onCreateView builds
 * the list around the fragment's own academicCalendarList and starts getAcademicCalendar when the
 * network is up. That task has three steps. It first reads the stored student ids on the main
 * thread. It then queries the session's calendar rows in the background into its own rows list.
 * Finally, back on the main thread, it copies those rows into the shared list and refreshes the
 * adapter, or shows a notice. The ids and errorFlag are fragment fields that carry state from one
 * step to the next.
 */
package in.brivatro.o3p.nps.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import in.brivatro.o3p.nps.Adapters_and_View.AcademicCalendarAdapter;
import in.brivatro.o3p.nps.CheckNetworkConnection;
import in.brivatro.o3p.nps.ConnectionClass;
import android.support.v7.widget.DividerItemDecoration;
import in.brivatro.o3p.nps.ListData;
import in.brivatro.o3p.nps.ProgressWheel.ProgressWheel;
import in.brivatro.o3p.nps.R;
import in.brivatro.o3p.nps.RecyclerTouchListener;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AcademicCalendar#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AcademicCalendar extends Fragment {


    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Holds the spinner; it is shown when a load starts and hidden again in every outcome of
     * showCalendarResult.
     */
    RelativeLayout progressLayout;
    private ProgressWheel pwOne;
    /**
     * Made visible only when the query ran without error and returned no rows.
     */
    RelativeLayout calendarLayout;

    View rootView;
    RecyclerView recyclerView;
    AcademicCalendarAdapter adapter;
    ConnectionClass connectionClass = new ConnectionClass();
    /**
     * The one list the adapter is built on; it is cleared before each load and filled only by
     * addAll, so the adapter always sees the same object.
     */
    private List<ListData> academicCalendarList = new ArrayList<>();
    ListData currentItem;
    /**
     * Set to 1 in the background when there is no connection or any exception is thrown;
     * showCalendarResult reads it, resets it to 0 and shows the exception notice instead of the
     * list.
     */
    int errorFlag = 0;


    /**
     * These three are filled from the Student_Details preferences in onPreExecute; a missing key
     * gives 0 for the ints and null for sessionId.
     */
    int admissionId;
    int classId;
    String sessionId;

    /**
     * Colour table from the rainbowSubject resource; it is static, so it is shared by all
     * instances, and it is loaded in onCreateView before the task starts, which loadCalendar
     * relies on when it indexes it.
     */
    private static int[] academicCalendarColor;


    public AcademicCalendar() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AcademicCalendar.
     */
    // TODO: Rename and change types and number of parameters
    public static AcademicCalendar newInstance(String param1, String param2) {
        // Arguments are kept in a Bundle so they come back through getArguments in onCreate, also
        // when the system recreates the fragment.
        AcademicCalendar fragment = new AcademicCalendar();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made with the empty constructor has no arguments, and both fields then stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView =  inflater.inflate(R.layout.fragment_academic_calendar, container, false);

        progressLayout = (RelativeLayout)rootView.findViewById(R.id.relativeLayout_AcademicCalendarFragment_ProgressBar);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view_academicCalendarFragment);
        calendarLayout= (RelativeLayout)rootView.findViewById(R.id.r_calender);

        pwOne = (ProgressWheel)rootView.findViewById(R.id.progressBarTwo);

        ImageView verticalLogo = (ImageView)rootView.findViewById(R.id.imageView_verticalLogo);
        // The logo URL comes from the schoolImages preferences; if the key is absent, the text
        // "null" is passed to Glide and the bundled nw_vertical_logo is shown whenever loading
        // fails.
        SharedPreferences sPrefs = getActivity().getSharedPreferences("schoolImages",Context.MODE_PRIVATE);
        Glide.with(getActivity()).load(sPrefs.getString("vertical_logo","null"))
                .error(R.drawable.nw_vertical_logo)
                .into(verticalLogo);

        // The adapter holds academicCalendarList itself, so later changes to that list show up
        // after notifyDataSetChanged.
        adapter=new AcademicCalendarAdapter(academicCalendarList);
        academicCalendarColor =  getActivity().getResources().getIntArray(R.array.rainbowSubject);



        recyclerView.setHasFixedSize(true);
        // Set a layout manager for the RecyclerView
        LinearLayoutManager mLayoutManager =new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),LinearLayoutManager.VERTICAL));
        //Set a Item Animator to the recyclerView
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Set a adapter to the recyclerView
        recyclerView.setAdapter(adapter);


        // Without a network, no query runs and the list stays empty; only the no-internet notice
        // is shown.
        if (CheckNetworkConnection.isConnectionAvailable(getActivity()))
        {
            new getAcademicCalendar().execute(new String[0]);
        }
        else{
            showAlertDialog(getActivity().getResources().getString(R.string.no_Internet),true);
        }


        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {

            }

            @Override
            public void onLongClick(View view, int position) {

            }


        }));

        return rootView;
    }
    /**
     * A raw AsyncTask, so doInBackground and onPostExecute take Object and cast it; execute is
     * always given an empty String array, which is why the String[] cast in doInBackground holds.
     */
    public class getAcademicCalendar extends  AsyncTask{

        @Override
        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
            pwOne.startSpinning();
            // The list is cleared here, on the main thread before the background step, so a second
            // run does not append duplicates to the list the adapter shows.
            academicCalendarList.clear();

            SharedPreferences spref =getActivity().getSharedPreferences("Student_Details", Context.MODE_PRIVATE);
            admissionId=spref.getInt("ADMID",0);
            classId=spref.getInt("ClassId",0);
            sessionId=spref.getString("SesId", null);


            Log.e("Pref_Result", "AdmId:" + admissionId + "\nClassId:" + classId + "\nSesId:" + sessionId + "\n");
        }

        /**
         * These fields are written by loadCalendar on the background thread and read by
         * showCalendarResult afterwards; AsyncTask runs onPostExecute only after doInBackground
         * returns. Rows are collected in rows, so the adapter's list changes only on the main
         * thread.
         */
        String message = "";
        Boolean hasData = false;
        int index=0;
        List<ListData> rows = new ArrayList<>();

        @Override
        protected String doInBackground(Object[] params) {
            return loadCalendar((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // If the fragment was detached while the query ran, getActivity is null and the result
            // is dropped, because the views and resources used below need the activity.
            if (getActivity() == null) return;
            showCalendarResult((String)o);
        }

        protected String loadCalendar(String... argStrings) {
            // A query is skipped only when all three ids are unset; message records this and
            // hasData stays false, so the no-data notice appears. Only sessionId is used in the
            // query itself.
            if(admissionId==0 && classId==0 && (sessionId == null || sessionId.equalsIgnoreCase(""))){
                 message = "AdmId = 0 && ClassId = 0 && SesId = 0" ;
            }
            else{

            // try-with-resources closes the connection on every path, including exceptions.
            try (Connection connection = connectionClass.CONN()) {
                if (connection == null) {
                    message = "Error in connection with SQL server" ;
                    // A missing connection counts as an error, so the exception notice is shown
                    // rather than the no-data notice.
                    errorFlag = 1;
                }
                else {
                    message = "Connection with SQL server" ;
                    // Only rows of the stored session are selected, in ascending HDates order, so
                    // the list shows them by date.
                    String queryString = "SELECT [Description],[HDates] FROM [AcademicCalendar] Where SesID = ? Order by HDates";
                    Log.e("query",queryString);
                    PreparedStatement statement = connection.prepareStatement(queryString);
                    statement.setString(1, sessionId);
                    ResultSet rs = statement.executeQuery();
                    // The first next() both tests for an empty result and moves to the first row,
                    // which is why the loop below is do-while.
                    if (!rs.next())
                        hasData = false;
                    else {
                        do {
                            currentItem=new ListData();
                            currentItem.setTitle(rs.getString("Description"));

                            // colors from the array are used row by row and start over when they run out
                            currentItem.setColor(academicCalendarColor[index % academicCalendarColor.length]);

                            Date  hdates = null;
                            try {
                                // HDates is read as text; parse stops at the end of the yyyy-MM-dd
                                // pattern, so any trailing time text is ignored.
                                hdates=new SimpleDateFormat("yyyy-MM-dd").parse(rs.getString("HDates"));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // The parsed date is formatted day first, turning year-month-day text
                            // into day-month-year text for the list.
                            String finalDate = new SimpleDateFormat("dd-MM-yyyy").format(hdates);

                            currentItem.setDate(finalDate);
                            Log.e("AcademicCalendar",rs.getString("Description")+"-----"+rs.getString("HDates"));


                            message = "Data Query successfull" ;
                            rows.add(currentItem);
                            hasData = true;
                            // index drives the colour choice above; with a 7-colour array, row
                            // index 9 gets colour 9 % 7 = 2.
                            index++;
                        } while (rs.next());
                    }
                    rs.close();

                }
            } catch (Exception e) {
                // Any failure, even one part way through the rows, marks the run as an error; rows
                // already collected are then never shown, because showCalendarResult returns early
                // on errorFlag.
                message = "Exceptions" ;
                Log.e("Exception_MSSQL", e.toString());
                errorFlag = 1;
            }
        }
            // The message is passed to showCalendarResult, but the outcome there depends only on
            // errorFlag and hasData.
            return message;
        }

        protected void showCalendarResult(String result) {

            // An error takes priority over data; the flag is reset to 0 so the next load starts
            // clear.
            if (errorFlag == 1) {
                showAlertDialog(getActivity().getResources().getString(R.string.exception), false);
                errorFlag = 0;
                pwOne.stopSpinning();
                progressLayout.setVisibility(View.GONE);
                return;// skip rest of this method
            }

            if (!hasData) {
                pwOne.stopSpinning();
                progressLayout.setVisibility(View.GONE);
                calendarLayout.setVisibility(View.VISIBLE);
                Snackbar.make(getActivity().findViewById(android.R.id.content), "No Data Available", Snackbar.LENGTH_LONG)
                        .setAction("Dismiss", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            } else {
                // Rows are appended to the list the adapter already holds, which was emptied in
                // onPreExecute, and then the whole list is redrawn.
                academicCalendarList.addAll(rows);
                adapter.notifyDataSetChanged();
                pwOne.stopSpinning();
                progressLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shows message as a long Snackbar on the activity's content view; the Dismiss action has an
     * empty handler, and tapping it still closes the Snackbar.
     */
    public void showAlertDialog(String message,boolean finishProcess){
        Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setAction("Dismiss", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

}
