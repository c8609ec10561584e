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
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import in.brivatro.o3p.nps.CheckNetworkConnection;
import in.brivatro.o3p.nps.ConnectionClass;
import in.brivatro.o3p.nps.ListData;
import in.brivatro.o3p.nps.ProgressWheel.ProgressWheel;
import in.brivatro.o3p.nps.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TeacherFeedback#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TeacherFeedback extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    private List<ListData> teacherFeedback = new ArrayList<ListData>();
    ConnectionClass connection = new ConnectionClass();
    /**
     * Filled by queryFeedbackDetails and read by showFeedback. Both arrays are assigned together
     * and hold four entries in the same order, so index i of one matches index i of the other.
     * They are static, so each load starts by emptying feedbackTitle, which showFeedback checks:
     * otherwise a student without feedback would be shown the grades loaded for the one before.
     */
    private static String[] feedbackTitle;
    private static int[] feedbackNumber;
    ListData listData;
    RelativeLayout feedbackLayout,progressLayout;
    private ProgressWheel pwOne;
    /**
     * Set from preferences in onPreExecute; 0 means the preference was not found.
     */
    int admissionId,classId;
    String sessionId,studentName;
    ArrayList<BarEntry> barEntries;
    ArrayList<String> xLabels;
    BarDataSet barDataSet;
    BarChart barChart;
    BarData barData;
    View rootView;

    public TeacherFeedback() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TeacherFeedback.
     */
    // TODO: Rename and change types and number of parameters
    public static TeacherFeedback newInstance(String param1, String param2) {
        TeacherFeedback fragment = new TeacherFeedback();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView=inflater.inflate(R.layout.fragment_teacher_feedback, container, false);

        ImageView imageView_verticalLogo=(ImageView)rootView.findViewById(R.id.imageView_verticalLogo);
        SharedPreferences sharedpreferences_scholl_details = getActivity().getSharedPreferences("schoolImages", Context.MODE_PRIVATE);
        Glide.with(getActivity()).load(sharedpreferences_scholl_details.getString("vertical_logo","null")).error(R.drawable.nw_vertical_logo).into(imageView_verticalLogo);

        feedbackLayout=(RelativeLayout)rootView.findViewById(R.id.r_feedback);
        pwOne = (ProgressWheel) rootView.findViewById(R.id.progressBarTwo);
        barChart = (BarChart) rootView.findViewById(R.id.chart);

        // showFeedback appends to these lists, so they are recreated with each new view.
        barEntries = new ArrayList<>();
        xLabels = new ArrayList<>();

        progressLayout=(RelativeLayout)rootView.findViewById(R.id.relativeLayout_TeacherFeedbackFragment_ProgressBar);
        SharedPreferences sharedPreferences=getActivity().getSharedPreferences("Student_Details", Context.MODE_PRIVATE);
        studentName=sharedPreferences.getString("Student_Name",null);
        // The query runs only when a network is available; otherwise only the Snackbar is shown.
        if(CheckNetworkConnection.isConnectionAvailable(getActivity())){
            // An empty String[] is passed so the raw execute hands over a String[]. A plain
            // execute() would supply an Object[], and the cast in doInBackground would throw
            // ClassCastException.
            new getTeacherFeedbackDetails().execute(new String[0]);
        }
        else {
            Snackbar.make(getActivity().findViewById(android.R.id.content),getResources().getString(R.string.no_Internet),Snackbar.LENGTH_LONG).setAction("Dismiss", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
        }
        return rootView;
    }
    /**
     * Raw AsyncTask: preferences are read on the UI thread, the query runs in the background, and
     * the result is drawn in onPostExecute.
     */
    public class getTeacherFeedbackDetails extends AsyncTask {
        String statusMessage = "";
        Boolean success = false;
        int resultCode = 0, errorFlag = 0;


        protected String queryFeedbackDetails(String... params) {
            // The query is skipped only when all three identifiers are unset; if any one is
            // present, it runs.
            if(admissionId==0 && classId==0 && (sessionId==null || sessionId.equalsIgnoreCase(""))){
                statusMessage = "AdmId = 0 && ClassId = 0 && SesId = 0";
            }else {
                try (Connection con = connection.CONN()) {        // Connect to database

                    if (con == null) {
                        statusMessage = "Error in connection with SQL server";
                        errorFlag = 1;
                    } else {
                        statusMessage = "Connection with SQL server";
                        String query = "SELECT [AdmID]\n" +
                                "      ,[SesID]\n" +
                                "      ,[NonAcademicPerformance]\n" +
                                "      ,[Academic]\n" +
                                "      ,[PersonalAttitude]\n" +
                                "      ,[TeamAttitude]\n" +
                                "  FROM [vwStudentPerformance] Where AdmID = ? AND  SesID = ? ";

                        PreparedStatement stmt = con.prepareStatement(query);
                        // AdmID is bound as text, for example 1024 becomes "1024".
                        stmt.setString(1, String.valueOf(admissionId));
                        stmt.setString(2, sessionId);
                        ResultSet rs = stmt.executeQuery();
                        // With no rows, feedbackTitle stays null, as onPreExecute left it, and
                        // statusMessage stays "Connection with SQL server".
                        if (rs.next() == false) {
                            success = false;
                        } else {
                            // Each row overwrites the arrays, so the last row returned is the one
                            // shown.
                            do {
                                feedbackTitle= new String[]{"Non Academic","Academic","Personal Attitude","Team Attitude"};
                                feedbackNumber= new int[]{rs.getInt("NonAcademicPerformance"),rs.getInt("Academic"),rs.getInt("PersonalAttitude"),rs.getInt("TeamAttitude")};

                                Log.e("TeacherFeedback", String.valueOf(rs.getInt("NonAcademicPerformance"))+"\n"
                                        +String.valueOf(rs.getInt("Academic"))+"\n"
                                        +String.valueOf(rs.getInt("PersonalAttitude"))+"\n"
                                        +String.valueOf(rs.getInt("TeamAttitude")));
                                statusMessage = "Data Query successfull";

                                success = true;

                            } while (rs.next());
                        }
                        rs.close();
                    }
                } catch (Exception ex)       // Exception handling
                {
                    // A failed query or column read ends here with errorFlag 1; a missing
                    // connection sets it above.
                    success = false;
                    statusMessage = "Exceptions";
                    errorFlag = 1;
                    Log.e("Exception_MSSQL", ex.toString());
                }
            }
            return statusMessage;
        }

        @Override
        protected void onPreExecute() {              // Called before proceeding to DoInBackground()
            progressLayout.setVisibility(View.VISIBLE);
            pwOne.startSpinning();
            // Emptied so a rerun does not append to the previous entries.
            teacherFeedback.clear();
            feedbackTitle = null;

            // Runs on the UI thread before doInBackground, so the fields are set before
            // queryFeedbackDetails reads them.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Student_Details", Context.MODE_PRIVATE);
            admissionId = sharedPreferences.getInt("ADMID", 0);
            classId = sharedPreferences.getInt("ClassId", 0);
            sessionId = sharedPreferences.getString("SesId", null);
            Log.e("Pref_Result", "AdmId:" + admissionId + "\nClassId:" + classId + "\nSesId:" + sessionId + "\n");
        }

        @Override
        protected Object doInBackground(Object[] params) {     // Queries put here to be executed and queries saved in members.
            // This cast depends on the String[] passed to execute.
            return queryFeedbackDetails((String[]) params);
        }

        @Override
        protected void onPostExecute(Object msg) {    // After doinbackgound, before finishing UI work
            showFeedback((String) msg);
        }

        protected void showFeedback(String msg) {
            pwOne .stopSpinning();
            progressLayout.setVisibility(View.GONE);
            // A failed query or a missing connection shows the error; with no stored scores, the
            // r_feedback layout is made visible instead of filling the chart.
            if (errorFlag == 1 && getActivity() != null) {
                Snackbar.make(getActivity().findViewById(android.R.id.content),getResources().getString(R.string.exception),Snackbar.LENGTH_LONG).show();
            }
            else if(feedbackTitle==null || feedbackTitle.length<=0)
            {
                feedbackLayout.setVisibility(View.VISIBLE);
            }else{
                for (int i = 0; i < feedbackTitle.length; i++) {
                    listData = new ListData();
                    listData.setTitle(feedbackTitle[i]);
                    listData.setFeedbackgrade(feedbackNumber[i]);
                    teacherFeedback.add(listData);

                    // The x-index i ties each bar to xLabels[i]; for example, Academic is bar 1.
                    barEntries.add(new BarEntry(feedbackNumber[i], i));
                    xLabels.add(feedbackTitle[i]);
                }
                barDataSet = new BarDataSet(barEntries, "Teacher Feedback");
                barData = new BarData(xLabels, barDataSet);

                barDataSet.setBarSpacePercent(50);
                barDataSet.setColors(ColorTemplate.LIBERTY_COLORS);
                barChart.setData(barData);
                // Bars grow vertically over 3000 ms.
                barChart.animateY(3000);
                XAxis xAxis = barChart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setDrawGridLines(false);
                // 0 skips no labels, so all four category names are drawn.
                xAxis.setLabelsToSkip(0);
                xAxis.setLabelRotationAngle(-10);
            }
        }
    }
}
