/*
 * Shows one student's marks per subject for a single exam type, either as a scrollable list or as
 * a bar chart of percentages. onCreate takes the exam type id and label from the fragment
 * arguments. onCreateView builds the views, binds the list adapter to subjectList and, when a
 * network is available, starts getStudentExamSubjectMarks. That task clears subjectList, reads the
 * student's ids from shared preferences and runs a JDBC query off the main thread into its own
 * rows list. Back on the main thread it copies those rows into subjectList and refreshes the
 * adapter, and the chart is rebuilt from subjectList whenever the graphical view is chosen.
 */
package in.brivatro.o3p.nps.Fragments.Dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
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

import in.brivatro.o3p.nps.Adapters_and_View.ExamDetailsTabularAdapter;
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

public class ExamDetailsFragment extends Fragment{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Loaded from the rainbowSubject resource in onCreateView before the fetch starts; fetchMarks
     * indexes it for every row, so it must be set before the task runs.
     */
    private static int[] examSubjectColor;
    private ProgressWheel pwOne;
    RecyclerView recyclerView;
    RelativeLayout tabularViewLayout,graphicalViewLayout, progressBarLayout;
    TextView graphicalViewLabel,tabularViewLabel,examTypeLabel;
    View rootView;
    BarChart chart ;
    ArrayList<BarEntry> barEntries;
    ArrayList<String> subjectNames;
    BarDataSet dataSet ;
    BarData barData ;
    ExamDetailsTabularAdapter tabularAdapter;

    int admissionId, classId;
    String examType, sessionId;
    /**
     * Backing list shared by the tabular adapter and openChart; the fetch task empties it before
     * querying and refills it only after the query finishes.
     */
    private List<ListData> subjectList = new ArrayList<>();
    ListData currentSubject ;

    ConnectionClass connectionClass = new ConnectionClass();
    /**
     * Kept when the arguments carry no ETID, and one of the four default values that fetchMarks
     * checks before querying.
     */
    int examTypeId=900001;
    /**
     * Set to 1 by fetchMarks when the connection is null or the query throws, then read on the
     * main thread in showResult.
     */
    int errorFlag=0;

    /**
     * Stores the two strings in the arguments bundle, where onCreate reads them back; ETID and
     * ExamType are not set here, so a fragment made this way keeps exam type id 900001 and a null
     * label.
     */
    public static ExamDetailsFragment newInstance(String param1, String param2) {
        ExamDetailsFragment fragment = new ExamDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ExamDetailsFragment() {/*Required empty public constructor*/ }

    /**
     * Each subject becomes one bar: its x index is its list position, its height is its Per value
     * parsed as an integer, and its label is its subject name. For example, a second subject with
     * Per "76" gives BarEntry(76, 1).
     */
    private void openChart(){

        barEntries = new ArrayList<>();
        subjectNames = new ArrayList<>();
        for(int i=0;i<subjectList.size();i++){
            barEntries.add(new BarEntry(Integer.valueOf(subjectList.get(i).getPercent_Subject()),i));
            subjectNames.add(subjectList.get(i).getSubject());
        }

        dataSet = new BarDataSet(barEntries, "% Marks in various Subjects");
                barData = new BarData(subjectNames, dataSet);
                dataSet.setColors(ColorTemplate.LIBERTY_COLORS);
            chart.setData(barData);
            chart.animateY(3000);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Skipping zero labels means every subject name is drawn, and the -45 degree tilt gives
        // neighbouring names more room.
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

        // The same bundle also carries the exam type id and its display label; missing keys fall
        // back to 900001 and null, and with no bundle the field defaults stay.
        Bundle bundle = getArguments();
        if(bundle!=null){
            examTypeId = bundle.getInt("ETID",900001);
            examType = bundle.getString("ExamType",null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exam_details, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_examDetailsFragment);

        ImageView logoView = (ImageView) rootView.findViewById(R.id.imageView_verticalLogo);
        // The logo URL comes from the schoolImages preferences; if loading fails, Glide shows the
        // bundled vertical logo instead.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("schoolImages", Context.MODE_PRIVATE);
        Glide.with(getActivity()).load(sharedPreferences.getString("vertical_logo","null"))
                .error(R.drawable.nw_vertical_logo).into(logoView);
        pwOne = (ProgressWheel) rootView.findViewById(R.id.progressBarTwo);

        tabularViewLayout = (RelativeLayout)rootView.findViewById(R.id.relativeLayout_ExamDetailsFragment_TabularView);
        graphicalViewLayout = (RelativeLayout)rootView.findViewById(R.id.relativeLayout_ExamDetailsFragment_GraphicalView);
        progressBarLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_ExamDetailsFragment_ProgressBar);
        chart = (BarChart) rootView.findViewById(R.id.chart);
        tabularViewLabel = (TextView) rootView.findViewById(R.id.textView_ED_TabularView);
        graphicalViewLabel = (TextView) rootView.findViewById(R.id.textView_ED_GraphicalView);
        examTypeLabel = (TextView) rootView.findViewById(R.id.textView_ExamDetailsTabularHeading_ExamType);

        // subjectList is only cleared and refilled in place, never reassigned, so the list handed
        // to this adapter is the one showResult fills with the fetched rows.
        tabularAdapter = new ExamDetailsTabularAdapter(subjectList);
        // Loaded before the task is started below, because fetchMarks picks each row's colour from
        // this array.
        examSubjectColor = getActivity().getResources().getIntArray(R.array.rainbowSubject);

        examTypeLabel.setText(examType);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if(getActivity()!=null) {
            recyclerView.setAdapter(tabularAdapter);
        }

        // Without a connection the task never starts, so the list stays empty and only a snackbar
        // is shown.
        if(CheckNetworkConnection.isConnectionAvailable(getActivity())) {
            // An empty String[] is passed as the whole varargs array, so doInBackground receives a
            // String[] and its cast succeeds.
            new getStudentExamSubjectMarks().execute(new String[0]);
        }
        else{
            showAlertDialog("No Internet Connection", true);
        }

        tabularViewLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graphicalViewLayout.setVisibility(View.GONE);
                tabularViewLayout.setVisibility(View.VISIBLE);
            }
        });

        graphicalViewLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                graphicalViewLayout.setVisibility(View.VISIBLE);
                tabularViewLayout.setVisibility(View.GONE);
                // Rebuilt on every switch to the graphical view; tapping before the fetch ends
                // charts whatever rows subjectList holds at that moment, possibly none.
                openChart();
            }
        });


        return rootView;
    }

    /**
     * Shows the message as a long snackbar on the activity's content view; the Dismiss action's
     * listener is empty, so tapping it only closes the snackbar.
     */
    public void showAlertDialog(String message, final boolean error){
        Snackbar.make(getActivity().findViewById(android.R.id.content),message,Snackbar.LENGTH_LONG).
                setAction("Dismiss", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    /**
     * Raw AsyncTask that loads the marks: setup on the main thread, the query in the background,
     * and the merge into subjectList back on the main thread. An instance can execute only once,
     * and rows and colorIndex start fresh with each new instance.
     */
    public class getStudentExamSubjectMarks extends AsyncTask{

        String resultMessage="";
        Boolean success = false;
        int colorIndex=0;
        /**
         * Filled on the background thread; only showResult copies it into subjectList, so the
         * adapter's list is changed on the main thread alone.
         */
        List<ListData> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            tabularViewLayout.setVisibility(View.GONE);
            progressBarLayout.setVisibility(View.VISIBLE);
            pwOne.startSpinning();
            // Clearing before the query means a repeated fetch replaces the rows instead of
            // appending to them.
            subjectList.clear();

            // Read the student's admission, class and session ids from sharedPreferences
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Student_Details", Context.MODE_PRIVATE);
            // Missing preferences give 0, 0 and null, the very values fetchMarks' guard tests for.
            admissionId = sharedPreferences.getInt("ADMID",0);
            classId = sharedPreferences.getInt("ClassId",0);
            sessionId = sharedPreferences.getString("SesId",null);
            Log.e("Pref_Result","AdmId:"+admissionId+"\nClassId:"+classId+"\nSesId:"+sessionId+"\n");
        }
        @Override
        protected Object doInBackground(Object[] objects) {
            // Works through the field: fetchMarks sets resultMessage, and that field is what
            // onPostExecute receives.
            fetchMarks((String[]) objects);
            return resultMessage;
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }



        protected String fetchMarks(String... params) {
            // The query is skipped only when all four ids are at their defaults; if any one is
            // set, it runs with the others as they are. When skipped, rows stays empty and
            // errorFlag stays 0, so showResult shows an empty list without a snackbar.
            if(admissionId ==0 && classId ==0 && examTypeId==900001 && (sessionId == null || sessionId.equalsIgnoreCase(""))){
                resultMessage="AdmId = 0 && ClassId = 0 && SesId = 0";
            }
            else {
                // try-with-resources closes the connection on every path, including when the catch
                // block below runs.
                try (Connection con = connectionClass.CONN()) {
                    if (con == null) {
                        resultMessage = "Error in connection with SQL server";
                        errorFlag = 1;
                    } else {
                        resultMessage = "Connection with SQL server";

                                 // The database numbers the rows as Code and computes Per as
                                 // Score*100/Total; for example, Score 38 out of Total 50 gives
                                 // 76.
                                 String query = "SELECT ROW_NUMBER() OVER(ORDER BY AdmID) AS Code , subName as Subject ,mPractical,mTheory,Result,Total,Score,Score*100/Total as Per" +
                                 " FROM [vwStudentwiseExamwiseMarksDetails]" +
                                 " WHERE (([AdmID] = ?) AND  SesID = ? AND ETID = ? And ClassID = ?) Order by Code ";


                        //Run the query against the database.
                        PreparedStatement stmt = con.prepareStatement(query);
                        // All four values are bound as strings through placeholders, in the WHERE
                        // clause order AdmID, SesID, ETID, ClassID.
                        stmt.setString(1, String.valueOf(admissionId));
                        stmt.setString(2, sessionId);
                        stmt.setString(3, String.valueOf(examTypeId));
                        stmt.setString(4, String.valueOf(classId));
                        ResultSet rs = stmt.executeQuery();


                        //Fetch each row from the SQL table
                        /*
                            Fetch the result and save from into the Arraylist
                         */
                        if (!rs.next()) {
                            // No matching rows adds nothing and leaves errorFlag at 0, so an empty
                            // result is shown as an empty list, not as an error.
                            success = false;
                        }else{
                            // The rs.next() in the test above already moved onto the first row, so
                            // the do-while reads it before advancing.
                            do{
                                currentSubject = new ListData();
                                currentSubject.setSubject(rs.getString("Subject"));
                                currentSubject.setExamMarksObtained(rs.getString("Score"));
                                currentSubject.setExamMaxMarks(rs.getString("Total"));
                                currentSubject.setPercent_Subject(rs.getString("Per"));
                                // Colours cycle through the resource array by row number; with a
                                // seven-colour array, the eighth subject (colorIndex 7) gets the
                                // first colour again.
                                currentSubject.setColor(examSubjectColor[colorIndex % examSubjectColor.length]);
                                Log.e("Result_MSSQL_examDFrag",rs.toString());
                                Log.e("getStuSubDetails_MSSQL",
                                        "Subject:"+rs.getString("Subject")+"\n" +
                                                "mPractical:"+rs.getString("mPractical")+"\n" +
                                                "mTheory:"+rs.getString("mTheory")+"\n" +
                                                "Result:"+rs.getString("Result")+"\n" +
                                                "Total:"+rs.getString("Total")+"\n" +
                                                "Score:"+rs.getString("Score")+"\n" +
                                                "Percentage:"+rs.getString("Per")+"\n" +
                                                "");
                                resultMessage = "Data Query successfull";
                                rows.add(currentSubject);
                                success = true;
                                colorIndex++;
                            }while (rs.next());
                        }
                        rs.close();
                    }

                } catch (Exception ex) {
                    success = false;
                    resultMessage = "Exceptions";
                    Log.e("Exception_MSSQL", ex.toString());
                    // showResult shows the error and resets errorFlag.
                    errorFlag = 1;
                }
            }
            return resultMessage;
        }

        /**
         * Called from onPostExecute, so it runs on the main thread; the fetched rows are appended
         * to the list the adapter holds, and notifyDataSetChanged redraws it.
         */
        protected void showResult(String resultMessage){
            progressBarLayout.setVisibility(View.GONE);
            tabularViewLayout.setVisibility(View.VISIBLE);
            subjectList.addAll(rows);
            tabularAdapter.notifyDataSetChanged();
            pwOne.stopSpinning();
            // The snackbar needs the activity; if the fragment is no longer attached, no snackbar
            // appears and the flag is left at 1.
            if (errorFlag == 1 && getActivity() != null) {
                errorFlag = 0;
                showAlertDialog(getActivity().getResources().getString(R.string.exception), true);
            }
        }
    }
}
