/*
 * Shows one student's fee receipts and fee totals, read straight from a SQL server. onCreate loads
 * the student's ids and names from shared preferences, binds the RecyclerView to feeList, and
 * starts getFeeDetails only when a network connection is available. The task's background step
 * runs up to three parameterized queries over one JDBC connection: receipts, concession and fine
 * sums, then the total fee. It leaves results in task fields and in the activity fields
 * concessionAmount, fineAmount and totalFees. Back on the UI thread, it either fills the list and
 * amount views or shows the no-fee layout, plus a snackbar when hasError is set.
 */
package in.brivatro.o3p.nps.Fragments.Dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class FeeActivity extends AppCompatActivity {

    /**
     * Read from the "Student_Details" preferences in onCreate; missing keys leave 0 for the ints
     * and null for the strings.
     */
    int admissionId;
    int classId;
    String sessionId;
    String studentName;
    String className;

    RecyclerView recyclerView;
    FeeAdapter feeAdapter;
    /**
     * The same list object the adapter holds, so it is changed only on the UI thread: cleared in
     * onPreExecute and filled in showFeeDetails.
     */
    private List<ListData> feeList = new ArrayList<>();
    ConnectionClass dbConnection  = new ConnectionClass();

    /**
     * Written on the background thread by fetchFeeDetails and read later by showFeeDetails; each
     * holds the value from the last row its query returned.
     */
    ListData currentReceipt;
    String concessionAmount;
    String fineAmount;
    String totalFees;

    LinearLayout contentLayout;
    TextView feeAmountView;
    TextView sessionView;
    TextView totalAmountView;
    TextView concessionView;
    TextView fineView;

    private ProgressWheel pwOne;
    RelativeLayout progressLayout;

    RelativeLayout noFeeLayout;
    /**
     * Set to 1 by the fetch when the connection is null or a query throws. Cleared after the
     * snackbar is shown, because the field outlives a single task run.
     */
    int hasError=0;
    TextView noDataView;

    TextView studentNameView;
    TextView classNameView;

    /**
     * Needs classNameView, so it may only be called after onCreate has looked that view up.
     */
    public void ActionBarID(String classname) {
        classNameView.setText(classname);
    }

    public void ActionBarTitle(String studentName) {
        studentNameView.setText(studentName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        recyclerView = (RecyclerView)findViewById(R.id.recycler_view_feeFragment);
        contentLayout = (LinearLayout) findViewById(R.id.linearlayout_fee_1);
        ImageView logoVertical = (ImageView) findViewById(R.id.imageView_verticalLogo);

        noDataView = (TextView) findViewById(R.id.textView_no_data);
        SharedPreferences schoolImages = getApplicationContext().getSharedPreferences("schoolImages", Context.MODE_PRIVATE);
        // When "vertical_logo" is absent the fallback string is passed to Glide as the model; if
        // loading fails, Glide shows the bundled error drawable.
        Glide.with(getApplicationContext())
                .load(schoolImages.getString("vertical_logo", "null"))
                .error(R.drawable.nw_vertical_logo)
                .into(logoVertical);
        noFeeLayout = (RelativeLayout) findViewById(R.id.r_fee);

        studentNameView = (TextView) findViewById(R.id.custom_toolbar_TeacherName);
        classNameView = (TextView) findViewById(R.id.custom_toolbar_TeacherID);

        progressLayout = (RelativeLayout) findViewById(R.id.relativeLayout_FeeFragment___ProgressBar);
        feeAmountView = (TextView) findViewById(R.id.textView_FeeFragment_FeeAmount);
        sessionView = (TextView) findViewById(R.id.textView_FeeFragment_Session);
        totalAmountView = (TextView) findViewById(R.id.textVIew_FeeFragment_TotalAmount);
        concessionView = (TextView) findViewById(R.id.textView_FeeFragment_ConcessionAmount);
        fineView = (TextView) findViewById(R.id.textVIew_Fine);
        pwOne = (ProgressWheel) findViewById(R.id.progressBarTwo);

        SharedPreferences studentSession = getApplicationContext().getSharedPreferences("Student_Details", Context.MODE_PRIVATE);
        admissionId = studentSession.getInt("ADMID",0);
        studentName = studentSession.getString("Student_Name",null);
        className = studentSession.getString("Student_Class",null);
        classId = studentSession.getInt("ClassId",0);
        sessionId = studentSession.getString("SesId",null);

        // Called after the toolbar text views are found above; called earlier, the view fields
        // would still be null.
        ActionBarTitle(studentName);
        ActionBarID(className);
        sessionView.setText(sessionId);

        // The adapter is given feeList itself, so later changes to that list followed by
        // notifyDataSetChanged are what refresh the rows.
        feeAdapter = new FeeAdapter(feeList);

        if (getApplicationContext()!= null) {
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(feeAdapter);
        }

        // With no connection, nothing is fetched and this code makes neither the content layout
        // nor the no-fee layout visible.
        if (CheckNetworkConnection.isConnectionAvailable(getApplicationContext())) {
            // The empty String array becomes the params array; doInBackground relies on that type
            // for its cast, and fetchFeeDetails never reads it.
            new getFeeDetails().execute(new String[0]);
        }
    }

    /**
     * A raw AsyncTask, so params and result are Object and are cast by hand. Each run uses a new
     * instance, so grandTotal, rows and hasData start fresh.
     */
    public class getFeeDetails extends AsyncTask{

        String message ="";
        float grandTotal=0.0f;
        Boolean hasData = false;
        List<ListData> rows = new ArrayList<>();

        /**
         * Returns a status message, which showFeeDetails does not read. The outcome is carried by
         * hasData, hasError and the filled fields.
         */
        protected String fetchFeeDetails(String... params) {

            // The fetch is skipped only when both ids are 0. hasError stays unchanged here, so the
            // no-fee layout appears without a new snackbar.
            if (admissionId ==0 && classId ==0) {
                message = "AdmId = 0 && ClassId = 0";
            } else {
                // try-with-resources closes the connection on every path, including exceptions. A
                // null resource is allowed and is simply not closed.
                try (Connection myConn = dbConnection.CONN()) {
                    if (myConn == null) {
                        message = "Error in connection with SQL server";
                        hasError = 1;
                    } else {
                        message = "Connection with SQL server";
                        // One row per receipt (FCID and date): paid minus concession plus fine,
                        // e.g. paid 5000, concession 500, fine 100 gives 4600. Style 103 formats
                        // the date as dd/mm/yyyy.
                        String query_FeePaymentDetails ="Select FCID , Convert(varchar,PayDate,103) as PayDate , (Sum(PayAmt)- sum(ConAmt)) + sum(FineAmt) as Amount " +
                                " From vwFeeCollectionDateewise Where SesID = ? And AdmID = ? And ClassID = ? Group By FCID , PayDate";
                        Log.e("query_FeePaymentDetails", query_FeePaymentDetails);
                        PreparedStatement stmt = myConn.prepareStatement(query_FeePaymentDetails);
                        stmt.setString(1, sessionId);
                        stmt.setString(2, String.valueOf(admissionId));
                        stmt.setString(3, String.valueOf(classId));
                        ResultSet rs = stmt.executeQuery();

                        // next() has already moved onto the first row, which is why the loop below
                        // is do-while: a plain while would skip that row.
                        if (!rs.next()){
                            hasData = false;
                        } else {
                            do {
                                currentReceipt = new ListData();
                                currentReceipt.setReceiptNo(rs.getString("FCID"));
                                currentReceipt.setReceiptDate(rs.getString("PayDate"));
                                currentReceipt.setAmount(rs.getString("Amount"));
                                // Amount comes back as text and is parsed here. A non-numeric or
                                // null value throws and ends in the catch block. Example: receipts
                                // of 4600 and 2500 give grandTotal 7100.0.
                                grandTotal = grandTotal + Float.valueOf(rs.getString("Amount"));
                                Log.e("ReceiptNo", rs.getString("FCID"));
                                Log.e("ReceiptDate", rs.getString("PayDate"));
                                Log.e("Amount", rs.getString("Amount"));
                                Log.e("GrandFeeTotal", String.valueOf(grandTotal));
                                message = "Data Query successfull";
                                // The adapter's list takes these rows on the UI thread, in
                                // showFeeDetails.
                                rows.add(currentReceipt);
                                hasData = true;
                            } while (rs.next());

                            // Runs only when at least one receipt exists. Grouping by AdmID under
                            // an AdmID filter yields at most one row.
                            String query_FeeFineConsession ="Select AdmID, Sum(ConAmt) AS ConAmt , sum(FineAmt) as FineAmt  " +
                                    " From vwFeeCollectionDateewise Where SesID = ? And AdmID = ? And ClassID = ? Group By AdmID";
                            Log.e("query_FeeFineConsession", query_FeeFineConsession);
                            PreparedStatement stmt_fine = myConn.prepareStatement(query_FeeFineConsession);
                            stmt_fine.setString(1, sessionId);
                            stmt_fine.setString(2, String.valueOf(admissionId));
                            stmt_fine.setString(3, String.valueOf(classId));
                            ResultSet rs_fine = stmt_fine.executeQuery();
                            if (rs_fine.next()){
                                do {
                                    concessionAmount = rs_fine.getString("ConAmt");
                                    fineAmount = rs_fine.getString("FineAmt");
                                    Log.e("FINE_CONCESSION", String.valueOf(concessionAmount));
                                    Log.e("FINE_CONCESSION", String.valueOf(fineAmount));
                                    hasData = true;
                                } while (rs_fine.next());
                            } else {
                                Log.e("query_FeeFineConsession","Empty");
                                // No concession or fine row hides the whole result, even though
                                // receipts were already collected into rows.
                                hasData = false;
                            }

                            // The total fee is Totals minus the FeeStructure amounts in the FGID
                            // groups chosen by admission type and hostel flag. ISNULL makes a
                            // missing group subtract 0, and a type/flag pair not listed yields
                            // NULL. Both CASE expressions map the same pairs; only TotalFees is
                            // read.
                            String query_TotalFee = "SELECT [AdmID],CASE  WHEN AdmTypes='Existing'  and IsHostel = 'No' THEN (Totals - ((Select ISNULL(Sum(FeeAmount),0)  From   FeeStructure where SesID = ? And ClassID = [vwFeeRegistrarBook].ClassID And FGID IN (2,3,4))))   WHEN AdmTypes='Re-Admission'  and IsHostel = 'No'   THEN (Totals-((Select ISNULL(Sum(FeeAmount),0)    From FeeStructure where SesID =  ? And ClassID=[vwFeeRegistrarBook].ClassID And FGID IN (2,4)))) WHEN AdmTypes='New-Admission' and IsHostel = 'No' THEN (Totals-((Select ISNULL(Sum(FeeAmount),0)  From FeeStructure  where SesID =  ? And ClassID=[vwFeeRegistrarBook].ClassID And FGID IN (3,4)))) WHEN AdmTypes='Existing' and IsHostel = 'Yes'  THEN (Totals - ((Select ISNULL(Sum(FeeAmount),0)  From  FeeStructure where SesID =  ? And ClassID=[vwFeeRegistrarBook].ClassID And FGID IN (2,3))))  WHEN AdmTypes='New-Admission' and IsHostel = 'Yes'  THEN (Totals-((Select ISNULL(Sum(FeeAmount),0)  From FeeStructure Where SesID =  ? And ClassID=[vwFeeRegistrarBook].ClassID And FGID IN (3))))  WHEN AdmTypes='Re-Admission'  and IsHostel = 'Yes'  THEN (Totals-((Select ISNULL(Sum(FeeAmount),0) From FeeStructure where SesID =  ? And ClassID=[vwFeeRegistrarBook].ClassID And FGID IN (2)))) END as [Totals], [TotPaid] , ((CASE  WHEN AdmTypes='Existing' and IsHostel = 'No' THEN (Totals - ((Select ISNULL(Sum(FeeAmount),0) From FeeStructure where SesID =  ? And ClassID=[vwFeeRegistrarBook].ClassID And FGID IN (2,3,4))))  WHEN AdmTypes='Re-Admission' and IsHostel = 'No' THEN (Totals-((Select ISNULL(Sum(FeeAmount),0) From FeeStructure where SesID =  ? And ClassID=[vwFeeRegistrarBook].ClassID And FGID IN (2,4)))) WHEN AdmTypes='New-Admission' and IsHostel = 'No' THEN (Totals-((Select ISNULL(Sum(FeeAmount),0) From FeeStructure Where SesID =  ? And ClassID=[vwFeeRegistrarBook].ClassID And FGID IN (3,4)))) WHEN AdmTypes='Existing' and IsHostel = 'Yes'  THEN  (Totals - ((Select ISNULL(Sum(FeeAmount),0) From FeeStructure Where SesID =  ? And ClassID=[vwFeeRegistrarBook].ClassID And FGID IN (2,3))))  WHEN AdmTypes='Re-Admission' and IsHostel = 'Yes'  THEN (Totals-((Select ISNULL(Sum(FeeAmount),0)  From FeeStructure where SesID = ? And ClassID=[vwFeeRegistrarBook].ClassID And FGID IN (2))))  WHEN AdmTypes='New-Admission' and IsHostel = 'Yes' THEN (Totals-((Select ISNULL(Sum(FeeAmount),0)  From FeeStructure where SesID = ? And ClassID=[vwFeeRegistrarBook].ClassID And FGID IN (3))))  END)) as TotalFees FROM [vwFeeRegistrarBook] WHERE [ClassID] = ? AND [SesID] = ? AND [Status] = 1 And IsRTE= 'No' And AdmID = ?";
                            Log.e("query_TotalFee", query_TotalFee);
                            PreparedStatement stmt_TotalFees = myConn.prepareStatement(query_TotalFee);
                            // the twelve session placeholders inside both CASE expressions
                            for (int i = 1; i <= 12; i++) {
                                stmt_TotalFees.setString(i, sessionId);
                            }
                            stmt_TotalFees.setString(13, String.valueOf(classId));
                            stmt_TotalFees.setString(14, sessionId);
                            stmt_TotalFees.setString(15, String.valueOf(admissionId));
                            ResultSet rs_TotalFee = stmt_TotalFees.executeQuery();
                            if (rs_TotalFee.next()){
                                do {
                                    // Only the last row's value survives the loop.
                                    totalFees = rs_TotalFee.getString("TotalFees");

                                    Log.e("TotalFees_fee", String.valueOf(totalFees));
                                } while (rs_TotalFee.next());
                                rs.close();
                                rs_TotalFee.close();
                            } else {
                                Log.e("TotalFees_fee","Empty");
                                // No matching registrar row (Status 1, IsRTE 'No' for this
                                // student) means no total, so the screen falls back to the no-fee
                                // layout.
                                hasData = false;
                            }
                        }

                    }
                } catch (Exception e) {
                    // Any failure, whether in the connection, a query, a missing column or number
                    // parsing, lands here.
                    message = "Exceptions";
                    Log.e("Exception_MSSQL_fee", e.toString());
                    // A failed fetch shows the no-fee layout with the error, not partial data.
                    hasData = false;
                    hasError = 1;
                }
            }
            return message;
        }

        /**
         * Runs on the UI thread through onPostExecute, so it may touch views and feeList.
         */
        protected void showFeeDetails(String message) {
            pwOne.stopSpinning();
            progressLayout.setVisibility(View.GONE);

            if (hasData) {
                // Rows are handed over only now, on the UI thread; feeList was emptied in
                // onPreExecute, so repeated runs do not duplicate entries.
                feeList.addAll(rows);
                feeAdapter.notifyDataSetChanged();
                feeAmountView.setText("₹ ".concat(String.valueOf(totalFees)));
                fineView.setText("Fine : ₹ ".concat(String.valueOf(fineAmount)));
                concessionView.setText("Concession : ₹ ".concat(String.valueOf(concessionAmount)));
                // grandTotal is a float, so whole amounts print with a decimal, e.g. "Total: ₹
                // 7100.0".
                totalAmountView.setText("Total: ₹ ".concat(String.valueOf(grandTotal)));
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                noFeeLayout.setVisibility(View.VISIBLE);
                // Reaching the no-fee layout without an error (empty results or zero ids) shows no
                // snackbar.
                if (hasError == 1) {
                    hasError = 0;
                    Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the spinner is up and the list is
            // empty while the queries run.
            progressLayout.setVisibility(View.VISIBLE);
            pwOne.startSpinning();
            feeList.clear();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because execute was given a String array.
            return fetchFeeDetails((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // o is the status string from fetchFeeDetails.
            showFeeDetails((String) o);
        }
    }
}
