/*
 * Fetches the logged-in student's exam-wise totals, scores and percentages for the current session
 * and class from a SQL Server view and shows them in a RecyclerView. onCreateView wires the views,
 * builds one ExamTabularAdapter over examList and starts getStudentExamDetails at once. The task
 * reads the admission, class and session ids from preferences on the UI thread and collects rows
 * into its own list in the background. It copies them into examList only in onPostExecute, before
 * notifying the adapter. Failures travel through the fragment-level errorFlag, which onPostExecute
 * turns into a snackbar and resets.
 */
package in.brivatro.o3p.nps.Fragments.Dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.brivatro.o3p.nps.Adapters_and_View.ExamTabularAdapter;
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
 * Use the {@link PunchFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PunchFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * These are the Bundle keys shared by newInstance and onCreate; the stored mParam1 and mParam2
     * are not read anywhere else in this class.
     */
    private static final String ARG_PARAM2 = "param2";

    View rootView;
    RelativeLayout progressLayout,noDataLayout,contentLayout,headerLayout;
    private ProgressWheel pwOne;

    ConnectionClass connection = new ConnectionClass();
    /**
     * Set to 1 by the background step on a null connection or any exception; onPostExecute reads
     * it and resets it to 0.
     */
    int errorFlag = 0;

    String sessionId;
    /**
     * These fields and examTypeId are overwritten for each row, so after a run they hold the last
     * row's values, which the error-branch logging prints.
     */
    String examType,marksObtained,maxMarks;
    int admissionId, classId,examTypeId;
    double percentage;
    /**
     * This static array is indexed by row position, starting over once its colours run out.
     */
    private static int[] examTypeColor;

    /**
     * The adapter is built over this exact List object once in onCreateView; the task clears it
     * before running and refills it only in onPostExecute.
     */
    private List<ListData> examList = new ArrayList<>();
    ListData examData;

    ExamTabularAdapter examAdapter;
    TextView headerText;


    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    public PunchFragment() {
        // Required empty public constructor
    }

    public static PunchFragment newInstance(String param1, String param2) {
        PunchFragment fragment = new PunchFragment();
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
        rootView = inflater.inflate(R.layout.fragment_punch, container, false);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_PunchFragment_ProgressBar);
        noDataLayout = (RelativeLayout) rootView.findViewById(R.id.r_punch);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_PunchFragment_Content);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_PunchFragment_Header);
        headerText = (TextView) rootView.findViewById(R.id.textView_PunchFragment_Header);
        pwOne = (ProgressWheel) rootView.findViewById(R.id.progressBarTwo);
        examTypeColor = getActivity().getResources().getIntArray(R.array.rainbowSubject);
        examAdapter = new ExamTabularAdapter(examList);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_punchFragment);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(examAdapter);
        // The task starts on every view creation without checking network availability first.
        new getStudentExamDetails().execute();

        return rootView;
    }

    /** Fetch exam details of student from database */
    public class getStudentExamDetails extends AsyncTask<String, String, String>
    {
        String status = "";
        Boolean hasRows = false;
        Boolean noRows = false;
        int rowIndex = 0;
        /**
         * Rows are gathered here on the background thread and handed to examList only in
         * onPostExecute, so the adapter's list is not changed off the UI thread.
         */
        List<ListData> rows = new ArrayList<>();

        @Override
        protected void onPreExecute()
        {
            progressLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);

            pwOne.startSpinning();

            examList.clear();
            SharedPreferences pref = getActivity().getSharedPreferences("Student_Details", Context.MODE_PRIVATE);
            // Missing preferences default to 0, 0 and null, which doInBackground tests for.
            admissionId = pref.getInt("ADMID",0);
            classId = pref.getInt("ClassId",0);
            sessionId = pref.getString("SesId",null);
            Log.e("Pref_Result","AdmId:"+admissionId+"\nClassId:"+classId+"\nSesId:"+sessionId+"\n");
        }

        @Override
        protected String doInBackground(String... params)
        {
            // The query is skipped only when all three ids are unset; for example, AdmID 0 with
            // ClassId 5 still runs it. When skipped, neither noRows nor errorFlag is set, so
            // onPostExecute takes the content branch with an empty list.
            if((admissionId == 0) && (classId == 0) && (sessionId == null || sessionId.equalsIgnoreCase("")))
            {
                status = "AdmId = 0 && ClassId = 0 && SesId = 0";
            }
            else
            {
                try (Connection con = connection.CONN())
                {
                    if (con == null)
                    {
                        status = "Error in connection with SQL server";
                        errorFlag = 1;
                    }
                    else
                    {
                        status = "Connection with SQL server";

                        // Only closed exams (isClosed not null) for this student, session and
                        // class are returned, ordered by DisOrder; the numbered Code column is not
                        // read below.
                        String query = "SELECT ROW_NUMBER() OVER(ORDER BY AdmID) AS Code,AdmID,ETID,Types ,GTotal,Scored,Percentage" +
                                " FROM [vwStudentScoredExamwise]" +
                                " WHERE [AdmID] = ? AND  SesID = ? and ClassID = ? AND isClosed is not null order by DisOrder ";

                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setInt(1, admissionId);
                        stmt.setString(2, sessionId);
                        stmt.setInt(3, classId);
                        ResultSet rs = stmt.executeQuery();

                        if (rs.next())
                        {
                            do
                            {
                                examData = new ListData();

                                // Exam Information
                                examTypeId = rs.getInt("ETID");
                                examData.setETID(examTypeId);
                                examType = rs.getString("Types");
                                examData.setExamType(examType);
                                maxMarks = rs.getString("GTotal");
                                examData.setExamMaxMarks(rs.getString("GTotal"));
                                marksObtained = rs.getString("Scored");
                                examData.setExamMarksObtained(rs.getString("Scored"));
                                percentage = rs.getDouble("Percentage");
                                examData.setPercentage(rs.getDouble("Percentage"));
                                // Example: with 6 colours, rowIndex 7 gets colour 7 % 6 = 1, the
                                // second one.
                                examData.setColor(examTypeColor[rowIndex % examTypeColor.length]);

                                Log.e("Result_MSSQL_examFrag",rs.toString());
                                Log.e("getStuExamDetails_MSSQL", "ExamType:"+examType+"\nMaxMarks:"+maxMarks+"\nMarksObtained:"+marksObtained+"\nPercentage:"+percentage+"\n");

                                status = "Data Query successfull";

                                rows.add(examData);

                                hasRows = true;
                                rowIndex = rowIndex + 1;
                            }
                            while (rs.next());
                        }
                        else
                        {
                            // noRows is what onPostExecute tests; hasRows is set in the loop but
                            // not read there.
                            noRows = true;
                        }

                        rs.close();
                    }
                }
                catch (Exception se)
                {
                    // Any exception, not only SQLException, ends here and clears hasRows.
                    hasRows = false;
                    status = "Exceptions";
                    Log.e("Exception_MSSQL", se.toString());
                    // This routes onPostExecute to the error branch, which leaves content and
                    // no-data layouts hidden, shows the error and resets the flag.
                    errorFlag = 1;
                }
            }

            // The returned status reaches onPostExecute as msg, which ignores it.
            return status;
        }

        @Override
        protected void onPostExecute(String msg)
        {
            pwOne.stopSpinning();
            progressLayout.setVisibility(View.GONE);
            if (errorFlag == 1)
            {
                errorFlag = 0;
                if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
                Log.e("Pref_Result", "ExamType:"+examType+"\nMaxMarks:"+maxMarks+"\nMarksObtained:"+marksObtained+"\nPercentage:"+percentage+"\n");
            }
            else
            {
                // The no-data branch also hides the header text and header layout; the content
                // branch shows the header text but never changes headerLayout.
                if (noRows)
                {
                    headerText.setVisibility(View.GONE);
                    headerLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                else if(getActivity() != null)
                {
                    // The rows are appended to the list cleared in onPreExecute, and
                    // notifyDataSetChanged redraws the RecyclerView from it; if the fragment is
                    // detached, the rows are dropped.
                    examList.addAll(rows);
                    examAdapter.notifyDataSetChanged();
                    contentLayout.setVisibility(View.VISIBLE);
                    headerText.setVisibility(View.VISIBLE);
                }
            }
        }
    }


}
