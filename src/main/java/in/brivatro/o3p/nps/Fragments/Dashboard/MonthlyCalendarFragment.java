/*
 * Lists the current month's activity-calendar entries for the student's section and session, read
 * from the SQL server once each time the view is created. onCreateView finds the views and starts
 * one getMonthlyCalendar task if a network connection is available. In onPreExecute, the task
 * reads the section and session ids from shared preferences. In doInBackground, it fills
 * calendarItems with date text, details and a cycling color. In onPostExecute, it hides the
 * spinner and shows the list, the no-data text or an error snackbar. The results pass through the
 * fragment's fields calendarItems and errorFlag.
 */
package in.brivatro.o3p.nps.Fragments.Dashboard;

import android.content.Context;
import android.content.SharedPreferences;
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

import com.bumptech.glide.Glide;

import in.brivatro.o3p.nps.Adapters_and_View.MonthlyCalendarAdapter;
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

public class MonthlyCalendarFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View calendarView;
    ListView calendarList;
    TextView noDataText;
    RelativeLayout progressLayout;
    private ProgressWheel pwOne;
    /**
     * Static and shared by all instances. It is reloaded in every onCreateView before the task
     * starts, and doInBackground reads it.
     */
    private static int[] monthlyCalendarColor;
    private String mParam1;
    private String mParam2;
    int sectionId;
    /**
     * doInBackground sets this to 1 on a null connection or an SQLException, and onPostExecute
     * resets it.
     */
    int errorFlag = 0;
    String sessionId;
    /**
     * Filled on the background thread and handed to the adapter in onPostExecute.
     */
    ArrayList<ListData> calendarItems = new ArrayList<>();
    ConnectionClass connectionClass = new ConnectionClass();
    ListData currentItem;

    public MonthlyCalendarFragment() {
        // Required empty public constructor
    }


    public static MonthlyCalendarFragment newInstance(String param1, String param2) {
        MonthlyCalendarFragment fragment = new MonthlyCalendarFragment();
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
        // Inflate the layout for this fragment
        calendarView = inflater.inflate(R.layout.fragment_monthly_calendar, container, false);

        ImageView verticalLogo = (ImageView)calendarView.findViewById(R.id.imageView_verticalLogo);
        SharedPreferences sharedLogo = getActivity().getSharedPreferences("schoolImages", Context.MODE_PRIVATE);
        // Loads the saved vertical_logo URL, with nw_vertical_logo shown when the load fails.
        Glide.with(getActivity()).load(sharedLogo.getString("vertical_logo","null"))
                .error(R.drawable.nw_vertical_logo)
                .into(verticalLogo);

        calendarList = (ListView)calendarView.findViewById(R.id.listView_MonthlyCalendar_list);
        progressLayout = (RelativeLayout)calendarView.findViewById(R.id.relativeLayout_MonthlyCalendarFragment_ProgressBar);
        pwOne = (ProgressWheel)calendarView.findViewById(R.id.progressBarTwo);
        noDataText = (TextView)calendarView.findViewById(R.id.tvCalenderDataNotFound);
        monthlyCalendarColor = this.getActivity().getResources().getIntArray(R.array.rainbowSubject);

        // This is the only fetch started in this class, so the list loads once per view creation.
        if (CheckNetworkConnection.isConnectionAvailable(getActivity())){
            new getMonthlyCalendar().execute();
        }else{
            Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG)
                    .setAction("Dismiss", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }


        return calendarView;
    }

    /**
     * rowIndex and hasRecords belong to each task instance, while the results go into the
     * fragment's calendarItems.
     */
    public class getMonthlyCalendar extends AsyncTask{

        Boolean hasRecords = false;
        String resultMessage = "";
        int rowIndex = 0;

        @Override
        protected void onPreExecute() {

            // Missing keys read as 0 and null. No guard checks them here, so the query runs with
            // whatever values were read.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Student_Details",Context.MODE_PRIVATE);
            sectionId = sharedPreferences.getInt("SectionId",0);
            sessionId = sharedPreferences.getString("SesId",null);
            noDataText.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            pwOne.startSpinning();
            // Cleared before each fetch so earlier entries are not duplicated.
            calendarItems.clear();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // try-with-resources closes the connection; only SQLException is caught here.
            try (Connection conCheck = connectionClass.CONN()) {

                if (conCheck == null) {
                    resultMessage = "Error in connection with SQL server";
                    errorFlag = 1;
                } else {
                    // Keeps rows with Status 1 for the given section and session whose date has
                    // the same month number as the server's current date. They are returned
                    // ordered by date, with the date already converted to text by the server.
                    String query = "Select Convert(Varchar,AcDates,103) As AcDates , Details From vwActivityCalendar  Where Month(ACDates) = Month(GetDate()) And Status=1 And SectionID = ? And SesID = ? Order by AcDates ";
                    resultMessage = "Connection with SQL server";

                    Log.e("query", query);

                    PreparedStatement st = conCheck.prepareStatement(query);
                    // sectionId is bound as text, and sessionId may be null if it was never
                    // stored.
                    st.setString(1, String.valueOf(sectionId));
                    st.setString(2, sessionId);
                    ResultSet rs = st.executeQuery();

                    // The first next() detects an empty result. The do-while then consumes that
                    // row before advancing.
                    if (!rs.next()) {

                        hasRecords = false;
                    } else {

                        do {

                            currentItem = new ListData();
                            currentItem.setMonthlyCalendarDates(rs.getString("AcDates"));
                            currentItem.setDescription(rs.getString("Details"));
                            // implementing the color palette
                            currentItem.setColor(monthlyCalendarColor[rowIndex % monthlyCalendarColor.length]);
                            // Colors cycle by rowIndex. With a four-color array, the fifth row
                            // (rowIndex 4) gets color 0 again.
                            calendarItems.add(currentItem);
                            hasRecords = true;
                            rowIndex++;
                        } while(rs.next());
                    }
                    rs.close();
                }
            } catch (SQLException ex) {
                resultMessage = "Exceptions";
                Log.e("Exception_MSSQL_news", ex.toString());
                errorFlag = 1;
            }
            return resultMessage;
        }
        @Override
        protected void onPostExecute(Object result) {

            // Each branch stops the spinner and hides the progress layout itself. On error the
            // flag is reset and the error is shown instead of a list or the no-data text.
            if(errorFlag == 1){
                errorFlag = 0;
                if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
                pwOne.stopSpinning();
                progressLayout.setVisibility(View.GONE);

            } else {
                // noDataText was hidden in onPreExecute and is shown again only when no row came
                // back.
                if (!hasRecords) {
                    pwOne.stopSpinning();
                    progressLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                } else {

                    // If the fragment has been detached, no adapter is set.
                    if (getActivity() != null) {

                        pwOne.stopSpinning();
                        progressLayout.setVisibility(View.GONE);
                        MonthlyCalendarAdapter adapter = new MonthlyCalendarAdapter(getActivity(), calendarItems);
                        calendarList.setAdapter(adapter);
                    }
                }
            }
        }
    }
}
