/*
 * Lets a parent rate the school on seven RatingBars and stores the ratings as one PairedFeedback
 * row, showing any earlier submission instead. onCreateView loads the logo and binds the bars.
 * When online, it runs getParentFeedbackFromServer, which fetches a saved row, fills the bars and
 * hides the submit button if any rating is above 0. The button copies the bars into the rating
 * fields, requires each to be at least half a star and runs submitParentFeedback to insert them.
 * Each task loads admissionId, classId and sessionId from preferences in onPreExecute on the UI
 * thread, before its background step reads these shared fields.
 */
package in.brivatro.o3p.nps.Fragments;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import in.brivatro.o3p.nps.CheckNetworkConnection;
import in.brivatro.o3p.nps.ConnectionClass;
import in.brivatro.o3p.nps.ProgressWheel.ProgressWheel;
import in.brivatro.o3p.nps.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ParentFeedback extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View rootView;
    RatingBar ratingAppRating;
    RatingBar ratingAwareness;
    RatingBar ratingMotivation;
    RatingBar ratingFacilities;
    RatingBar ratingSports;
    RatingBar ratingActivities;
    RatingBar ratingAcademics;
    Button submitButton;
    /**
     * Filled from the "Student_Details" preferences in each task's onPreExecute; they are 0 when
     * the keys are missing.
     */
    int admissionId, classId;
    String sessionId;
    RelativeLayout progressLayout;
    /**
     * Raised by either task's background step and cleared when that task shows its result.
     */
    int errorFlag=0;
    ConnectionClass connectionClass = new ConnectionClass();
    /**
     * Hold the ratings last read from the bars on a click or last loaded from the server. Both
     * paths write these fields, so the later writer wins.
     */
    float appRating=0, awarenessRating=0, motivationRating=0, facilitiesRating=0, sportsRating=0, activitiesRating=0,academicsRating=0;
    private String mParam1;
    private String mParam2;
    private ProgressWheel pwOne;

    public ParentFeedback() {
    }

    public static ParentFeedback newInstance(String param1, String param2) {
        ParentFeedback fragment = new ParentFeedback();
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
        rootView = inflater.inflate(R.layout.fragment_parent_feedback, container,
                false);

        // Row Parent Feedback Starts
        final ImageView imageView_VerticalLogo;

        imageView_VerticalLogo = (ImageView) rootView.findViewById(R.id.imageView_verticalLogo);

        final SharedPreferences prefs = getActivity().getSharedPreferences("schoolImages", getActivity().MODE_PRIVATE);
        // The literal text "null" is the fallback when no logo URL was saved; a failed load shows
        // nw_vertical_logo.
        String schoolVerticalLogo = prefs.getString("vertical_logo", "null");

        Glide.with(this.getActivity()) // pass context
                .load(schoolVerticalLogo) // pass logo link
                .error(R.drawable.nw_vertical_logo) // show error drawable if loading fails
                .into(imageView_VerticalLogo);

        ratingAcademics = (RatingBar) rootView.findViewById(R.id.ratingBar_Academics);
        ratingAppRating = (RatingBar) rootView.findViewById(R.id.ratingBar_App_Rating);
        ratingAwareness = (RatingBar) rootView.findViewById(R.id.ratingBar_Awareness);
        ratingMotivation = (RatingBar) rootView.findViewById(R.id.ratingBar_Motivation);
        ratingFacilities = (RatingBar) rootView.findViewById(R.id.ratingBar_Facilities);
        ratingSports = (RatingBar) rootView.findViewById(R.id.ratingBar_Sports);
        ratingActivities = (RatingBar) rootView.findViewById(R.id.ratingBar_Activities);
        submitButton = (Button) rootView.findViewById(R.id.button_submitFeedback);
        // Visible by default; the load task hides it once a saved rating is found.
        submitButton.setVisibility(View.VISIBLE);
        // Row Parent Feedback End
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_ParentFeedbackFragment_ProgressBar);
        pwOne = (ProgressWheel) rootView.findViewById(R.id.progressBarTwo);

        // The load runs only when online. Offline, the bars stay empty and the button stays
        // visible.
        if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
            new getParentFeedbackFromServer().execute();
        } else {
            Snackbar snackbar = Snackbar
                    .make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG)
                    .setAction("Dismiss", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
            snackbar.show();
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click reads all seven bars, overwriting any values the load task put into
                // these fields.
                appRating = ratingAppRating.getRating();
                awarenessRating = ratingAwareness.getRating();
                motivationRating = ratingMotivation.getRating();
                facilitiesRating = ratingFacilities.getRating();
                sportsRating = ratingSports.getRating();
                activitiesRating = ratingActivities.getRating();
                academicsRating = ratingAcademics.getRating();
                // A value below 0.5 counts as unrated. For example, six bars at 3 and one at 0
                // shows "Please provide Rating", and nothing is sent.
                if (appRating < 0.5 || awarenessRating < 0.5 || motivationRating < 0.5 || facilitiesRating < 0.5 || sportsRating < 0.5 || activitiesRating < 0.5 || academicsRating < 0.5){
                    Snackbar snackbar = Snackbar
                            .make(getActivity().findViewById(android.R.id.content), "Please provide Rating" , Snackbar.LENGTH_LONG);

                    snackbar.show();
                }
                else {
                    // Connectivity is checked again at click time, since it may have changed since
                    // the view was built.
                    if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                        new submitParentFeedback().execute();
                    } else {
                        Snackbar snackbar = Snackbar
                                .make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG)
                                .setAction("Dismiss", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                });
                        snackbar.show();
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * onPreExecute shows the progress overlay and loads the ids, doInBackground calls
     * submitFeedback, and onPostExecute calls showSubmitResult unless the fragment is detached.
     */
    public class submitParentFeedback extends AsyncTask<String, String, String> {
        String statusMessage = "";
        Boolean success = false;
        /**
         * Read from preferences but only logged.
         */
        int sectionId;

        protected String submitFeedback(String... params) {
            // The database is skipped only when all three ids are missing; success then stays
            // false, and showSubmitResult shows the error Snackbar. One missing id does not stop
            // the insert, and a null sessionId is bound by String.valueOf as the text "null".
            if (admissionId == 0 && classId == 0 && (sessionId == null || sessionId.equalsIgnoreCase(""))) {
                statusMessage = "AdmId = 0 && ClassId = 0 && SesId = 0";
            } else {
                try (Connection connection = connectionClass.CONN()) {
                    // A null connection does not raise errorFlag, but success stays false, so
                    // showSubmitResult still reports an error.
                    if (connection == null) {
                        statusMessage = "Error in connection with SQL server";
                    } else {
                        statusMessage = "Connection with SQL server";
                        // The nine placeholders are bound by position below, so the column order
                        // here must match setString indices 1 to 9.
                        String query = ("INSERT INTO PairedFeedback " +
                                " ([AdmID] " +
                                ",[Academic] " +
                                ",[Activities] " +
                                ",[Sports] " +
                                ",[Motivation] " +
                                ",[Awareness] " +
                                ",[SchoolFacilities] " +
                                ",[AppRating] " +
                                ",[SesID]) VALUES(?,?,?,?,?,?,?,?,?) ");

                        Log.e("Query", query);

                        PreparedStatement mStatement = connection.prepareStatement(query);
                        // Every value is bound as text: admissionId 42 is sent as "42", and a
                        // rating of 3.5f as "3.5".
                        mStatement.setString(1, String.valueOf(admissionId));
                        mStatement.setString(2, String.valueOf(academicsRating));
                        mStatement.setString(3, String.valueOf(activitiesRating));
                        mStatement.setString(4, String.valueOf(sportsRating));
                        mStatement.setString(5, String.valueOf(motivationRating));
                        mStatement.setString(6, String.valueOf(awarenessRating));
                        mStatement.setString(7, String.valueOf(facilitiesRating));
                        mStatement.setString(8, String.valueOf(appRating));
                        mStatement.setString(9, String.valueOf(sessionId));
                        // The returned count of affected rows decides success; any count above 0
                        // marks the insert as done.
                        int insertedRows = mStatement.executeUpdate();
                        if (insertedRows > 0) {
                            success = true;
                        }
                    }
                } catch (Exception exceptions) {
                    success = false;
                    statusMessage = "Exceptions";
                    Log.e("Exception_MSSQL", exceptions.toString());
                    errorFlag = 1;
                }
            }
            return statusMessage;
        }

        protected void showSubmitResult(String result) {
            // Either a raised flag or a missing success shows the exception message. On success
            // the button is hidden, so the same feedback cannot be sent again from this view.
            if (errorFlag == 1 || !success) {
                errorFlag = 0;
                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG)
                        .setAction("Dismiss", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                snackbar.show();
            } else {
                submitButton.setVisibility(View.GONE);
                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Record inserted successfully", Snackbar.LENGTH_LONG);
                snackbar.show();
            }
            // The progress overlay is hidden in every outcome.
            pwOne.stopSpinning();
            progressLayout.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            return submitFeedback(params);
        }

        @Override
        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
            pwOne.startSpinning();
            // AsyncTask finishes onPreExecute on the UI thread before doInBackground starts, so
            // the ids are set before submitFeedback reads them. The defaults are 0 and null.
            SharedPreferences prefs = getActivity().getSharedPreferences("Student_Details", getActivity().MODE_PRIVATE);
            admissionId = prefs.getInt("ADMID", 0);
            classId = prefs.getInt("ClassId", 0);
            sectionId = prefs.getInt("SectionId", 0);
            sessionId = prefs.getString("SesId", null);

            Log.e("Pref_Result", "AdmId:" + admissionId +
                    "\nClassId:" + classId +
                    "\nSectionId:" + sectionId +
                    "\nSesId:" + sessionId + "\n"
            );
        }

        @Override
        protected void onPostExecute(String result) {
            if (getActivity() == null) return;
            showSubmitResult(result);
        }
    }

    /**
     * Follows the same steps as submitParentFeedback but reads instead of inserting: it loads the
     * ids, queries in the background and then fills the bars through showLoadResult.
     */
    public class getParentFeedbackFromServer extends AsyncTask<String, String, String> {
        String statusMessage = "";
        Boolean success = false;
        int sectionId;

        protected String loadFeedback(String... params) {
            if (admissionId == 0 && classId == 0 && (sessionId == null || sessionId.equalsIgnoreCase(""))) {
                statusMessage = "AdmId = 0 && ClassId = 0 && SesId = 0";
            } else {
                try (Connection connection = connectionClass.CONN()) {
                    if (connection == null) {
                        statusMessage = "Error in connection with SQL server";
                        errorFlag = 1;
                    } else {
                        statusMessage = "Connection with SQL server";
                        // Matches on admission and session only; classId takes part only in the
                        // guard above.
                        String query = "Select * From PairedFeedback Where AdmID = ? And SesID = ? ";

                        Log.e("Query", query);

                        PreparedStatement mStatement = connection.prepareStatement(query);
                        mStatement.setString(1, String.valueOf(admissionId));
                        mStatement.setString(2, String.valueOf(sessionId));
                        ResultSet rs = mStatement.executeQuery();

                        // Each matching row overwrites the rating fields, so with several rows the
                        // last one read wins. With no row, the fields keep their earlier values (0
                        // at first) and success stays false.
                        if (rs.next()) {
                            do {
                                appRating = rs.getFloat("AppRating");
                                awarenessRating = rs.getFloat("Awareness");
                                motivationRating = rs.getFloat("Motivation");
                                facilitiesRating = rs.getFloat("SchoolFacilities");
                                sportsRating = rs.getFloat("Sports");
                                activitiesRating = rs.getFloat("Activities");
                                academicsRating = rs.getFloat("Academic");
                                success = true;
                            } while (rs.next());
                        }
                        rs.close();
                    }
                } catch (Exception exceptions) {
                    success = false;
                    statusMessage = "Exceptions";
                    Log.e("Exception_MSSQL", exceptions.toString());
                    errorFlag = 1;
                }
            }
            return statusMessage;
        }

        protected void showLoadResult(String result) {
            // Only errorFlag decides which branch runs. A missing row is not an error and just
            // copies the current field values into the bars.
            if (errorFlag == 1) {
                errorFlag = 0;
                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG)
                        .setAction("Dismiss", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                snackbar.show();
            } else {
                ratingAppRating.setRating(appRating);
                ratingAwareness.setRating(awarenessRating);
                ratingMotivation.setRating(motivationRating);
                ratingFacilities.setRating(facilitiesRating);
                ratingSports.setRating(sportsRating);
                ratingActivities.setRating(activitiesRating);
                ratingAcademics.setRating(academicsRating);
                // Any stored rating above 0 counts as already submitted. If all seven are 0, the
                // button stays visible.
                if (appRating > 0 || awarenessRating > 0 || motivationRating > 0 || facilitiesRating > 0 || sportsRating > 0 || activitiesRating > 0 || academicsRating > 0){
                    submitButton.setVisibility(View.GONE);
                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Feedback Already Submitted", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }else{
                    submitButton.setVisibility(View.VISIBLE);
                }
            }
            pwOne.stopSpinning();
            progressLayout.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            return loadFeedback(params);
        }

        @Override
        protected void onPreExecute() {
            progressLayout.setVisibility(View.VISIBLE);
            pwOne.startSpinning();
            SharedPreferences prefs = getActivity().getSharedPreferences("Student_Details", getActivity().MODE_PRIVATE);
            admissionId = prefs.getInt("ADMID", 0);
            classId = prefs.getInt("ClassId", 0);
            sectionId = prefs.getInt("SectionId", 0);
            sessionId = prefs.getString("SesId", null);

            Log.e("Pref_Result", "AdmId:" + admissionId +
                    "\nClassId:" + classId +
                    "\nSectionId:" + sectionId +
                    "\nSesId:" + sessionId + "\n"
            );
        }

        @Override
        protected void onPostExecute(String result) {
            // If the fragment has been detached, the method returns before touching any view.
            if (getActivity() == null) return;
            showLoadResult(result);
        }
    }
}
