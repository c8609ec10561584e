/*
 * Shows a student's fee receipts and fee summary by reading stored student ids and querying a SQL
 * server off the main thread. onCreateView wires the views and reads the admission, class and
 * session ids from the "Student_Details" preferences. It starts the inner getFeeDetails task only
 * when the network check passes, and otherwise shows a snackbar. The task runs three queries in
 * doInBackground, keeping receipts in its own list and the fee, fine and concession values in
 * fragment fields. showResult then runs on the main thread and either fills the adapter list and
 * summary texts or reveals the empty layout. The errorFlag field carries a failure from the
 * background thread to the error snackbar in showResult.
 */
package in.brivatro.o3p.nps.Fragments.Dashboard;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.brivatro.o3p.nps.Adapters_and_View.FeeAdapter;
import in.brivatro.o3p.nps.CheckNetworkConnection;
import in.brivatro.o3p.nps.ConnectionClass;
import in.brivatro.o3p.nps.ListData;
import in.brivatro.o3p.nps.ProgressWheel.ProgressWheel;
import in.brivatro.o3p.nps.R;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class FeeFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    RecyclerView recyclerView;
    /**
     * Backing list passed to FeeAdapter; it is cleared in onPreExecute and refilled in showResult,
     * so the adapter always holds this same instance and only needs notifyDataSetChanged.
     */
    private List<ListData> feeList = new ArrayList<>();
    FeeAdapter feeAdapter;

    /**
     * These ids are read from preferences in onCreateView and default to zero when the key is
     * absent; the task skips querying only when both ids are zero.
     */
    int admissionId;
    int classId;
    String sessionId;
    /**
     * Reused as the row being built; each loop pass assigns a fresh object, so the rows stored in
     * the task's list stay distinct.
     */
    ListData currentFeeData;
    RelativeLayout progressLayout;
    ProgressWheel progressWheel;
    View rootView;
    LinearLayout feeDetailsLayout;
    TextView noDataText;
    TextView feeAmountText, sessionText, totalAmountText, concessionText, fineText;
    RelativeLayout feeLayout;

    /**
     * CONN is called once per task run inside try-with-resources, so that connection is closed
     * when doInBackground leaves the try block.
     */
    ConnectionClass connectionHelper = new ConnectionClass();

    /**
     * Written by the background task and read by showResult; totalFees stays null until the
     * total-fee query returns a row, and String.valueOf then shows the text "null".
     */
    String totalFees = null, concessionAmount, fineAmount;
    /**
     * Set to 1 by the background task on a null connection or any exception, and reset to 0 by
     * showResult once the error snackbar is shown, so one failure gives one message.
     */
    int errorFlag = 0;
    
    public FeeFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments bundle so onCreate can read them back, including when
     * the system recreates the fragment from its arguments.
     */
    public static FeeFragment newInstance(String param1, String param2) {
        FeeFragment fragment = new FeeFragment();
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
        rootView = inflater.inflate(R.layout.fragment_fee, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_feeFragment);
        feeDetailsLayout =(LinearLayout) rootView.findViewById(R.id.linearlayout_fee_1);
        ImageView verticalLogo = (ImageView) rootView.findViewById(R.id.imageView_verticalLogo);
        noDataText = (TextView) rootView.findViewById(R.id.textView_no_data);
        feeLayout = (RelativeLayout) rootView.findViewById(R.id.r_fee);
        SharedPreferences schoolImages = getActivity().getSharedPreferences("schoolImages", getActivity().MODE_PRIVATE);
        // If no logo URL is saved, the default "null" string is handed to Glide, which then shows
        // the bundled error drawable, as it does for any failed load.
        Glide.with(getActivity()).load(schoolImages.getString("vertical_logo","null")).error(R.drawable.nw_vertical_logo).into(verticalLogo);

        progressLayout = (RelativeLayout)rootView.findViewById(R.id.relativeLayout_FeeFragment___ProgressBar);

        feeAmountText = (TextView) rootView.findViewById(R.id.textView_FeeFragment_FeeAmount);
        sessionText = (TextView) rootView.findViewById(R.id.textView_FeeFragment_Session);
        totalAmountText = (TextView) rootView.findViewById(R.id.textVIew_FeeFragment_TotalAmount);
        concessionText = (TextView) rootView.findViewById(R.id.textView_FeeFragment_ConcessionAmount);
        fineText = (TextView) rootView.findViewById(R.id.textVIew_Fine);
        progressWheel = (ProgressWheel) rootView.findViewById(R.id.progressBarTwo);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Student_Details", getActivity().MODE_PRIVATE);
        admissionId = sharedPreferences.getInt("ADMID", 0);
        classId = sharedPreferences.getInt("ClassId", 0);
        // The session id is a string, unlike the two int ids, and is shown as-is in the session
        // text before any query runs.
        sessionId = sharedPreferences.getString("SesId", null);
        sessionText.setText(sessionId);

        // The adapter is created before the task starts, so the list it holds is the one
        // showResult later fills.
        feeAdapter = new FeeAdapter(feeList);

        if (getActivity() != null) {
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(feeAdapter);
        }

        Snackbar snackbar;
        // The task runs only when a connection is available; without one the fee views keep their
        // layout defaults and only a snackbar appears, whose empty Dismiss action just closes it.
        if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
            new getFeeDetails().execute();
        } else {
            snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG)
                    .setAction("Dismiss", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
            snackbar.show();
        }
        return rootView;
    }

    /**
     * A non-static inner class, so it can read the ids and write the totals and views of the
     * enclosing fragment; its own fields carry results from doInBackground to showResult.
     */
    public class getFeeDetails extends AsyncTask {
        String status = "";
        Boolean hasData = false;
        float grandTotal = 0;
        /**
         * Rows are collected here on the background thread and copied into feeList only in
         * showResult, so the adapter's list is never changed off the main thread.
         */
        List<ListData> rows = new ArrayList<>();

        @Override
        protected Object doInBackground(Object[] params) {
            // When both ids are zero no query runs, hasData stays false and errorFlag is
            // untouched, so showResult shows the empty layout without an error snackbar.
            if (admissionId == 0 && classId == 0) {
                status = "AdmId = 0 && ClassId = 0";
            } else {
                try (Connection connection = connectionHelper.CONN()) {        //Connection Object
                    if (connection == null) {
                        status = "Error in connection with SQL server";
                        errorFlag = 1;
                    } else {
                        status = "Connection with SQL server";
                        // Each receipt (FCID and pay date) gets one row whose amount is payments
                        // minus concessions plus fines; for example PayAmt 1000, ConAmt 100 and
                        // FineAmt 20 give 920. Convert style 103 formats the date as dd/mm/yyyy.
                        String query = "Select FCID , Convert(varchar,PayDate,103) as PayDate , (Sum(PayAmt)- sum(ConAmt)) + sum(FineAmt) as Amount  From vwFeeCollectionDateewise Where SesID = '" + sessionId + "' And AdmID = '" +
                                admissionId + "' And ClassID = '" + classId + "' Group By FCID , PayDate";
                        Log.e("query_FeePaymentDetails", query);

                        Statement stmt = connection.createStatement();          //Creating statement
                        ResultSet resultSet = stmt.executeQuery(query);         //Executing query

                        // next() both tests for rows and moves to the first one, which is why the
                        // loop below is a do-while: it must read that first row before calling
                        // next() again.
                        if ((resultSet.next()) == false) {
                            hasData = false;
                        } else {
                            do {
                                currentFeeData = new ListData();
                                currentFeeData.setReceiptNo(resultSet.getString("FCID"));
                                currentFeeData.setReceiptDate(resultSet.getString("PayDate"));
                                currentFeeData.setAmount(resultSet.getString("Amount"));

                                // Float.valueOf throws on a null or non-numeric Amount, which
                                // lands in the catch block and hides all results. For example,
                                // amounts 920 and 500.5 give a grandTotal of 1420.5.
                                grandTotal += Float.valueOf(resultSet.getString("Amount"));

                                Log.e("ReceiptNo", resultSet.getString("FCID"));
                                Log.e("ReceiptDate", resultSet.getString("PayDate"));
                                Log.e("Amount", resultSet.getString("Amount"));
                                Log.e("GrandFeeTotal", String.valueOf(grandTotal));
                                status = "Data Query successfull";

                                rows.add(currentFeeData);
                                hasData = true;

                            } while (resultSet.next());

                            // Grouped by AdmID while filtering on a single AdmID, so at most one
                            // row comes back; the loop keeps the last values it reads.
                            String obtainFeeConsessionQuery = "Select AdmID, Sum(ConAmt) AS ConAmt , sum(FineAmt) as FineAmt   From vwFeeCollectionDateewise Where SesID = '" + sessionId + "' And AdmID = '" +
                                    admissionId + "' And ClassID = '" + classId + "' Group By AdmID";
                            Log.e("query_FeeFineConsession", obtainFeeConsessionQuery);
                            Statement stmtFeeFineConsession = connection.createStatement();          //Creating statement
                            ResultSet feeConsession = stmtFeeFineConsession.executeQuery(obtainFeeConsessionQuery);  //Executing query
                            // hasData is reassigned by each later query, so results show only when
                            // the receipt query and this query both return rows and the total-fee
                            // query is not empty.
                            if ((feeConsession.next()) == false) {
                                Log.e("query_FeeFineConsession", "Empty");
                                hasData = false;
                            } else {
                                do {
                                    concessionAmount = feeConsession.getString("ConAmt");
                                    fineAmount = feeConsession.getString("FineAmt");
                                    Log.e("FINE_CONCESSION", String.valueOf(concessionAmount));
                                    Log.e("FINE_CONCESSION", String.valueOf(fineAmount));
                                    hasData = true;
                                } while (feeConsession.next());
                            }

                            // The CASE picks, by AdmTypes and IsHostel, which FeeStructure FGID
                            // groups of this session and class to subtract from Totals, and ISNULL
                            // makes that subtraction zero when no group rows exist. The same CASE
                            // is repeated to produce TotalFees, the column read below; a
                            // combination not listed yields NULL. Only rows with Status 1 and
                            // IsRTE 'No' count.
                            String obtainTotalFeeQuery = "SELECT [AdmID],CASE " +

                                    //Existing
                                    " WHEN AdmTypes='Existing'  and IsHostel = 'No' THEN " +
                                    "(Totals - ((Select ISNULL(Sum(FeeAmount),0)  From   FeeStructure where SesID = '" + sessionId + "' And ClassID = [vwFeeRegistrarBook].ClassID And FGID IN (2,3,4))))  " +
                                    //ReAdmission
                                    " WHEN AdmTypes='Re-Admission'  and IsHostel = 'No'   THEN " +
                                    "(Totals-((Select ISNULL(Sum(FeeAmount),0)    From FeeStructure where SesID =  '" + sessionId + "' And ClassID=[vwFeeRegistrarBook].ClassID And FGID IN (2,4))))" +

                                    //New-Admission
                                    " WHEN AdmTypes='New-Admission' and IsHostel = 'No' THEN " +
                                    "(Totals-((Select ISNULL(Sum(FeeAmount),0)  From FeeStructure  where SesID =  '" + sessionId + "' And ClassID=[vwFeeRegistrarBook].ClassID And FGID IN (3,4))))" +

                                    //Existing, hostel
                                    " WHEN AdmTypes='Existing' and IsHostel = 'Yes'  THEN " +
                                    "(Totals - ((Select ISNULL(Sum(FeeAmount),0)  From  FeeStructure where SesID =  '" + sessionId + "' And ClassID=[vwFeeRegistrarBook].ClassID And FGID IN (2,3)))) " +

                                    //New-Admission
                                    " WHEN AdmTypes='New-Admission' and IsHostel = 'Yes'  THEN " +
                                    "(Totals-((Select ISNULL(Sum(FeeAmount),0)  From FeeStructure Where SesID =  '" + sessionId + "' And ClassID=[vwFeeRegistrarBook].ClassID And FGID IN (3)))) " +

                                    //ReAdmission
                                    " WHEN AdmTypes='Re-Admission'  and IsHostel = 'Yes'  THEN " +
                                    "(Totals-((Select ISNULL(Sum(FeeAmount),0) From FeeStructure where SesID =  '" + sessionId + "' And ClassID=[vwFeeRegistrarBook].ClassID And FGID IN (2)))) " +
                                    "END as [Totals], [TotPaid] , ((CASE " +
                                    //Existing
                                    " WHEN AdmTypes='Existing' and IsHostel = 'No' THEN " +
                                    "(Totals - ((Select ISNULL(Sum(FeeAmount),0) From FeeStructure where SesID =  '" + sessionId + "' And ClassID=[vwFeeRegistrarBook].ClassID And FGID IN (2,3,4)))) " +

                                    //ReAdmission
                                    " WHEN AdmTypes='Re-Admission' and IsHostel = 'No' THEN " +
                                    "(Totals-((Select ISNULL(Sum(FeeAmount),0) From FeeStructure where SesID =  '" + sessionId + "' And ClassID=[vwFeeRegistrarBook].ClassID And FGID IN (2,4))))" +

                                    //New-Admission
                                    " WHEN AdmTypes='New-Admission' and IsHostel = 'No' THEN " +
                                    "(Totals-((Select ISNULL(Sum(FeeAmount),0) From FeeStructure Where SesID =  '" + sessionId + "' And ClassID=[vwFeeRegistrarBook].ClassID And FGID IN (3,4))))" +

                                    //Existing, hostel
                                    " WHEN AdmTypes='Existing' and IsHostel = 'Yes'  THEN  " +
                                    "(Totals - ((Select ISNULL(Sum(FeeAmount),0) From FeeStructure Where SesID =  '" + sessionId + "' And ClassID=[vwFeeRegistrarBook].ClassID And FGID IN (2,3)))) " +

                                    //ReAdmission
                                    " WHEN AdmTypes='Re-Admission' and IsHostel = 'Yes'  THEN " +
                                    "(Totals-((Select ISNULL(Sum(FeeAmount),0)  From FeeStructure where SesID = '" + sessionId + "' And ClassID=[vwFeeRegistrarBook].ClassID And FGID IN (2)))) " +

                                    //New-Admission
                                    " WHEN AdmTypes='New-Admission' and IsHostel = 'Yes' THEN " +
                                    "(Totals-((Select ISNULL(Sum(FeeAmount),0)  From FeeStructure where SesID = '" + sessionId + "' And ClassID=[vwFeeRegistrarBook].ClassID And FGID IN (3))))  " +

                                    "END)) as TotalFees " +
                                    "FROM [vwFeeRegistrarBook] WHERE [ClassID] = '" + classId + "' AND [SesID] = '" + sessionId + "' AND [Status] = 1 And IsRTE= 'No' And AdmID = '" + admissionId + "'";

                            Log.e("query_TotalFee", obtainTotalFeeQuery);
                            Statement stmtTotalFee = connection.createStatement();
                            ResultSet rsTotalFee = stmtTotalFee.executeQuery(obtainTotalFeeQuery);
                            // An empty result leaves totalFees unchanged and sets hasData false,
                            // so the whole fee view falls back to the empty layout even though
                            // receipts were read.
                            if ((rsTotalFee.next()) == false) {
                                Log.e("TotalFees_fee", "Empty");
                                hasData = false;
                            } else {
                                // If several rows match, only the last TotalFees value read is
                                // kept.
                                do {
                                    totalFees = rsTotalFee.getString("TotalFees");
                                    Log.e("TotalFees_fee", String.valueOf(totalFees));
                                } while (rsTotalFee.next());
                                resultSet.close();
                                rsTotalFee.close();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any SQL or parsing failure ends up here, discarding partial results by
                    // clearing hasData and flagging errorFlag so showResult shows the exception
                    // snackbar.
                    hasData = false;
                    status = "Exceptions";
                    Log.e("Exception_MSSQL_fee", e.toString());
                    errorFlag = 1;
                }
            }
            // The status string becomes the task result passed to onPostExecute.
            return status;
        }

        @Override
        protected void onPostExecute(Object o) {
            // doInBackground returns a String on every path, so this cast holds.
            showResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground; clearing feeList here empties the
            // visible list while the queries load.
            progressLayout.setVisibility(View.VISIBLE);
            progressWheel.startSpinning();
            feeList.clear();
        }

        protected void showResult(String result) {
            progressWheel.stopSpinning();
            progressLayout.setVisibility(View.GONE);
            // hasData is false for no rows, an empty follow-up query, a null connection or an
            // exception; errorFlag tells the last two apart from a plain empty result.
            if (!hasData) {
                feeLayout.setVisibility(View.VISIBLE);
                if (errorFlag == 1 && getActivity() != null) {
                    errorFlag = 0;
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
                }
            } else {
                // The rows move into the adapter's list only here, followed by a single
                // notifyDataSetChanged, so the adapter never sees a partly filled list.
                feeList.addAll(rows);
                feeAdapter.notifyDataSetChanged();
                // Fee, fine and concession show the server strings as returned, while the total
                // prints the float sum, for example 1420.5.
                feeAmountText.setText("\u20B9 ".concat(String.valueOf(totalFees)));
                fineText.setText("Fine : \u20B9 ".concat(String.valueOf(fineAmount)));
                concessionText.setText("Concession : \u20B9 ".concat(String.valueOf(concessionAmount)));
                totalAmountText.setText("Total: \u20B9 ".concat(String.valueOf(grandTotal)));
                feeDetailsLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
