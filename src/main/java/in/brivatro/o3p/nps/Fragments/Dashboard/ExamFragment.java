/*
 * Shows a student's exam results either as a list or as a bar chart of percentages. When the view
 * is created and the network is available, an AsyncTask reads the admission, class and session ids
 * from the "Student_Details" preferences, queries a database view on a background thread, and then
 * copies the rows into examList on the main thread. The list adapter shares examList, and the
 * chart is rebuilt from it each time its label is tapped. Tapping a row opens ExamDetailsFragment
 * with that exam's type id and name. errorFlag carries failure from the background query to the
 * result handler.
 */
package in.brivatro.o3p.nps.Fragments.Dashboard;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import in.brivatro.o3p.nps.Adapters_and_View.ExamTabularAdapter;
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
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ExamFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ExamFragment extends Fragment {
    /**
     * Keys under which newInstance stores the two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Each query gets a fresh connection from CONN(), opened inside try-with-resources so it is
     * closed after the query.
     */
    ConnectionClass connectionClass = new ConnectionClass();
    ListData examData;
    String sessionId;
    RecyclerView recyclerView;
    View rootView;
    private ProgressWheel pwOne;
    RelativeLayout tabularLayout;
    RelativeLayout graphicalLayout;
    RelativeLayout progressLayout;
    TextView graphicalViewLabel;
    TextView tabularViewLabel;
    TextView examNotFoundText;
    RelativeLayout examLayout;
    BarChart barChart;
    ArrayList<BarEntry> barEntries;
    ArrayList<String> examTypeLabels;
    BarDataSet barDataSet;
    BarData barData;
    /**
     * Student Exam Details data types
     **/
    int admissionId;
    /**
     * These per-row fields are overwritten for every fetched row, so after a query they hold the
     * last row's values; showResult logs them on error.
     */
    int classId;
    int examTypeId;
    String examType;
    String maxMarks;
    String marksObtained;
    double percentage;
    //Static Array
    private static int[] examTypeColor;
    /**
     * Set to 1 by the background query on a null connection or any exception, and reset to 0 by
     * showResult after it shows the error.
     */
    int errorFlag = 0;
    /**
     * Shared by the tabular adapter, the chart and the row click handler, so row positions match
     * list order. It is cleared in onPreExecute and filled only in showResult, both on the main
     * thread.
     */
    private List<ListData> examList = new ArrayList<>();
    private ExamTabularAdapter tabularAdapter;
    private String mParam1;
    private String mParam2;

    public ExamFragment() {
        // Required empty public constructor
    }

    public static ExamFragment newInstance(String param1, String param2) {
        ExamFragment fragment = new ExamFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds one bar per entry in examList at x index i, with a parallel label list; the
     * percentage is cast to int, so 78.9 becomes a bar of 78. An empty examList gives an empty
     * chart.
     */
    private void openChart() {

        barEntries = new ArrayList<>();
        examTypeLabels = new ArrayList<>();
        for (int i = 0; i < examList.size(); i++) {

            barEntries.add(new BarEntry((int) examList.get(i).getPercentage(), i));
            examTypeLabels.add(examList.get(i).getExamType());
        }

        barDataSet = new BarDataSet(barEntries, "% Marks in various Exams");
        barData = new BarData(examTypeLabels, barDataSet);
        barDataSet.setColors(ColorTemplate.LIBERTY_COLORS);
        barChart.setData(barData);
        // Bars grow vertically over 3000 ms each time the chart is opened.
        barChart.animateY(3000);
        /** Code to arrange X Axis labels **/
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Zero skipped labels means every exam type gets a label; the -45 degree rotation keeps
        // long names from overlapping.
        xAxis.setLabelsToSkip(0);
        xAxis.setLabelRotationAngle(-45f);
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
        rootView = inflater.inflate(R.layout.fragment_exam, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_examFragment);
        barChart = (BarChart) rootView.findViewById(R.id.chart);

        /** vertical Logo Loading using GLIDE **/
        ImageView verticalImageView = (ImageView) rootView.findViewById(R.id.imageView_verticalLogo);
        // The string "null" is the default when no logo was saved; if loading fails, Glide shows
        // nw_vertical_logo instead.
        SharedPreferences pref = getActivity().getSharedPreferences("schoolImages", getActivity().MODE_PRIVATE);
        Glide.with(getActivity()).load(pref.getString("vertical_logo", "null")).error(R.drawable.nw_vertical_logo).into(verticalImageView);

        /** Progress wheel initialization **/
        pwOne = (ProgressWheel) rootView.findViewById(R.id.progressBarTwo);

        /** Layout Initialization*/
        tabularLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_ExamFragment_TabularView);
        graphicalLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_ExamFragment_GraphicalView);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_ExamFragment_ProgressBar);

        /**TextView Initialization **/
        tabularViewLabel = (TextView) rootView.findViewById(R.id.textView_TabularView);
        graphicalViewLabel = (TextView) rootView.findViewById(R.id.textView_GraphicalView);

        /** Exam Not Available Initializations **/
        examNotFoundText = (TextView) rootView.findViewById(R.id.tvExamDataNotFound);
        examLayout = (RelativeLayout) rootView.findViewById(R.id.r_exam);

        /**Exam Tabular View Adapter **/
        tabularAdapter = new ExamTabularAdapter(examList);

        /** Loading colors array for exam types**/
        examTypeColor = getActivity().getResources().getIntArray(R.array.rainbowSubject);

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(tabularAdapter);

        /** Checking connection with internet  if true then Asynctask executes **/
        if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
            // The empty array is a String[], so it arrives unchanged as params and the String[]
            // cast in doInBackground succeeds.
            new getStudentExamDetails().execute(new String[0]);
        } else {
            // Without a connection the task is never started, so the progress layout stays hidden
            // and only this message appears.
            Snackbar snackbar = Snackbar
                    .make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).setAction("Dismiss", null);
            snackbar.show();
        }

         /** Exam Tabular onclick listener*/
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The touch position indexes examList directly, which is valid because the adapter
                // renders that same list.
                ListData listData = examList.get(position);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ExamDetailsFragment examDetailsFragment = new ExamDetailsFragment();
                Bundle args = new Bundle();
                args.putInt("ETID",listData.getETID());
                args.putString("ExamType",listData.getExamType());
                examDetailsFragment.setArguments(args);

                ft.replace(R.id.container, examDetailsFragment);
                // Adding to the back stack makes Back return to this fragment instead of leaving
                // the screen.
                ft.addToBackStack("fragback");
                ft.commit();

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        /** Tabular View Text OnClick Listener**/
        tabularViewLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                graphicalLayout.setVisibility(View.GONE);
                tabularLayout.setVisibility(View.VISIBLE);
            }
        });
        /** Graphical View Text OnClick Listener**/
        graphicalViewLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                graphicalLayout.setVisibility(View.VISIBLE);
                tabularLayout.setVisibility(View.GONE);
                // The chart data is rebuilt on every tap, so it reflects whatever examList holds
                // at that moment.
                openChart();
            }
        });

        return rootView;
    }

    /**
     * Raw AsyncTask; onPreExecute reads the ids on the main thread, doInBackground runs
     * fetchExamDetails, and onPostExecute hands its message to showResult.
     */
    public class getStudentExamDetails extends AsyncTask {
        String message = "";
        Boolean hasData = false;
        /**
         * Set only when the query returns no rows; showResult uses it to show the not-found
         * layout.
         */
        Boolean noData = false;
        /**
         * Counts fetched rows to pick each row's colour from examTypeColor.
         */
        int index = 0;
        /**
         * Rows are collected here off the main thread and moved into examList only in showResult,
         * so the adapter's list is never changed from the background thread.
         */
        List<ListData> rows = new ArrayList<>();

        /**
         * Fetching Student Exam Details from MSSQL
         **/
        protected String fetchExamDetails(String... args) {

            // The query is skipped only when all three ids are missing. Neither errorFlag nor
            // noData is set then, so showResult takes the data branch with zero rows.
            if (admissionId == 0 && classId == 0 && (sessionId == null || sessionId.equalsIgnoreCase(""))) {
                message = "AdmId = 0 && ClassId = 0 && SesId = 0";
            } else {
                try (Connection connection_MSSQL = connectionClass.CONN()) {
                    if (connection_MSSQL == null) {
                        message = "Error in connection with SQL server";
                        errorFlag = 1;
                    } else {
                        message = "Connection with SQL server";
                        // Rows come ordered by DisOrder. The Code and AdmID columns are selected,
                        // but nothing below reads them.
                        String query_MSSQL = "SELECT ROW_NUMBER() OVER(ORDER BY AdmID) AS Code,AdmID,ETID,Types ,GTotal,Scored,Percentage" +
                                " FROM [vwStudentScoredExamwise] WHERE [AdmID] = ? AND  SesID = ? and ClassID = ? AND isClosed is not null order by DisOrder ";
                        PreparedStatement statement_MSSQL = connection_MSSQL.prepareStatement(query_MSSQL);
                        statement_MSSQL.setString(1, String.valueOf(admissionId));
                        statement_MSSQL.setString(2, sessionId);
                        statement_MSSQL.setString(3, String.valueOf(classId));
                        ResultSet result_MSSQL = statement_MSSQL.executeQuery();

                        // Testing next() before the do-while separates an empty result, which sets
                        // noData, from one or more rows.
                        if (result_MSSQL.next()) {
                            do {
                                examData = new ListData();
                                examTypeId = result_MSSQL.getInt("ETID");
                                examData.setETID(examTypeId);
                                examType = result_MSSQL.getString("Types");
                                examData.setExamType(examType);
                                maxMarks = result_MSSQL.getString("GTotal");
                                examData.setExamMaxMarks(result_MSSQL.getString("GTotal"));
                                marksObtained = result_MSSQL.getString("Scored");
                                examData.setExamMarksObtained(result_MSSQL.getString("Scored"));
                                percentage = result_MSSQL.getDouble("Percentage");
                                examData.setPercentage(result_MSSQL.getDouble("Percentage"));
                                // Colours cycle through the array by row index, so any number of
                                // rows gets a valid colour.
                                examData.setColor(examTypeColor[index % examTypeColor.length]);
                                Log.e("Result_MSSQL_examFrag", result_MSSQL.toString());
                                Log.e("getStuExamDetails_MSSQL", "ExamType:" + examType + "\nMaxMarks:" + maxMarks + "\nMarksObtained:" +
                                        marksObtained + "\nPercentage:" + percentage + "\n");

                                message = "Data Query successfull";
                                rows.add(examData);
                                hasData = true;
                                index++;
                            } while (result_MSSQL.next());
                        } else {
                            noData = true;
                        }
                        result_MSSQL.close();
                    }
                } catch (Exception ex) {
                    hasData = false;
                    message = "Exceptions";
                    Log.e("Exception_MSSQL", ex.toString());
                    errorFlag = 1;
                }
            }

            return message;
        }

        protected void showResult(String result) {
            pwOne.stopSpinning();
            progressLayout.setVisibility(View.GONE);

            if (errorFlag == 1) {
                // Resetting the flag here keeps a later run from reporting a stale error.
                errorFlag = 0;
                Log.e("Pref_Result", "ExamType:" + examType + "\nMaxMarks:" + maxMarks + "\nMarksObtained:" +
                        marksObtained + "\nPercentage:" + percentage + "\n");
                // getActivity() is null if the fragment was detached while the query ran, so the
                // Snackbar is skipped.
                if (getActivity() != null) {
                    Snackbar snackbar = Snackbar
                            .make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).setAction("Dismiss", null);
                    snackbar.show();
                }
            } else {
                // With no rows, the chart label and both views are hidden and only the
                // exam-not-found layout is shown.
                if (noData == true) {
                    graphicalViewLabel.setVisibility(View.GONE);
                    tabularLayout.setVisibility(View.GONE);
                    graphicalLayout.setVisibility(View.GONE);
                    examLayout.setVisibility(View.VISIBLE);
                } else {
                    if(getActivity() != null){
                        // The graphical layout becomes visible, but the chart is drawn only when
                        // its label is tapped; tabularLayout's visibility is left as it was.
                        examList.addAll(rows);
                        tabularAdapter.notifyDataSetChanged();
                        graphicalLayout.setVisibility(View.VISIBLE);
                        graphicalViewLabel.setVisibility(View.VISIBLE);
                    }
                }
            }
        }


        @Override
        protected Object doInBackground(Object[] params) {
            // The result is the status message string, which onPostExecute casts back to String.
            return fetchExamDetails((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the ids read below are set before
            // fetchExamDetails uses them.
            progressLayout.setVisibility(View.VISIBLE);
            examLayout.setVisibility(View.GONE);
            graphicalLayout.setVisibility(View.GONE);
            pwOne.startSpinning();
            // Clearing here keeps rows from an earlier run from being added twice.
            examList.clear();
            SharedPreferences studentDetails = getActivity().getSharedPreferences("Student_Details", getActivity().MODE_PRIVATE);
            admissionId = studentDetails.getInt("ADMID", 0);
            classId = studentDetails.getInt("ClassId", 0);
            // A null default lets the guard in fetchExamDetails detect a missing session id.
            sessionId = studentDetails.getString("SesId", null);
            Log.e("Pref_Result", "AdmId:" + admissionId + "\nClassId:" + classId + "\nSesId:" + sessionId + "\n");
        }
    }
}
