/*
 * Logs a parent in against a remote SQL database and routes them to the next screen. A tap on the
 * login button or image runs LoginMethod, which clears the local student table, checks the typed
 * mobile and password, and starts DoLogin. DoLogin queries the student view on a background thread
 * and copies every matching student into the local database. Its completion step decides between
 * one and several students, saves preferences, then starts setRegId. setRegId writes the stored
 * registration id against the mobile number and opens either the child picker or the main screen.
 * Both tasks share errorFlag, mobile and the student flags held in fields.
 */
package in.brivatro.o3p.nps.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import in.brivatro.o3p.nps.Activity.ForgotPssword;
import in.brivatro.o3p.nps.Activity.GetChildren;
import in.brivatro.o3p.nps.Activity.MainActivity;
import in.brivatro.o3p.nps.CheckNetworkConnection;
import in.brivatro.o3p.nps.ConnectionClass;
import in.brivatro.o3p.nps.Database.DatabaseOperations;
import in.brivatro.o3p.nps.ProgressWheel.ProgressWheel;
import in.brivatro.o3p.nps.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LoginFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * One instance serves both tasks; each CONN() call inside a try-with-resources block gives a
     * connection that is closed when the block ends.
     */
    ConnectionClass connectionClass = new ConnectionClass();
    private String mParam1;
    private String mParam2;
    /**
     * DoLogin overwrites the student fields for each result row, so after a query they hold the
     * values of the last row returned.
     */
    String mobile, password, studentName, course, photo, prefix, sessionId, schoolLogoUrl, verticalLogoUrl;
    /**
     * All of these ints act as 0/1 flags. errorFlag is set by either background task and cleared
     * by whichever completion step reports it.
     */
    int admissionId, classId, sectionId, errorFlag = 0, usernameValid = 0, passwordValid = 0, loginOk = 0, authenticated = 0;
    /**
     * Set in DoLogin's completion step from the local row count and read later by setRegId to pick
     * the next screen; a count of zero leaves both as they were.
     */
    boolean hasSingleStudent, hasMultipleStudents, transport;
    RelativeLayout progressLayout;
    View rootView;
    EditText usernameInput, passwordInput;
    ImageView schoolLogoView, verticalLogoView;
    Button loginButton;
    String centreName, statusMessage, regId, savedStudentName;
    int updatedRows = 0;
    boolean regSuccess;
    ImageView loginImage;
    TextView forgotPasswordView;
    private ProgressWheel pwOne;
    CheckBox rememberCheckBox;

    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments go into a Bundle rather than fields so that they survive the fragment being
     * recreated; onCreate reads them back.
     */
    public static LoginFragment newInstance(String param1, String param2) {
        LoginFragment fragment = new LoginFragment();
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
        rootView = inflater.inflate(R.layout.fragment_login, container, false);

        usernameInput = (EditText) rootView.findViewById(R.id.editText_LoginFragment_Username);
        passwordInput = (EditText) rootView.findViewById(R.id.editText_Loginfragment_Password);
        loginButton = (Button) rootView.findViewById(R.id.button_LoginFragment_Login);
        loginImage = (ImageView) rootView.findViewById(R.id.imageView_LoginFragment_Login);
        schoolLogoView = (ImageView) rootView.findViewById(R.id.imageView_login_schoolLogo);
        verticalLogoView = (ImageView) rootView.findViewById(R.id.imageView_verticalLogo);

        // When a key is absent the URL becomes the literal text "null", and the bundled drawable
        // given to error() is shown if the load fails.
        SharedPreferences schoolImages = getActivity().getSharedPreferences("schoolImages", Context.MODE_PRIVATE);

        schoolLogoUrl = schoolImages.getString("school_logo", "null");
        verticalLogoUrl = schoolImages.getString("vertical_logo", "null");
        Glide.with(getActivity()).load(schoolLogoUrl).error(R.drawable.o3logo).into(schoolLogoView);
        Glide.with(getActivity()).load(verticalLogoUrl).error(R.drawable.nw_vertical_logo).into(verticalLogoView);

        rememberCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox_LoginFragment_Remember);

        forgotPasswordView  = (TextView) rootView.findViewById(R.id.textView_LoginFragment_ForgotPassword);

        progressLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_LoginFragment_ProgressBar);
        // Hidden until DoLogin's onPreExecute shows it; DoLogin's completion step hides it again.
        progressLayout.setVisibility(View.GONE);
        pwOne = (ProgressWheel) rootView.findViewById(R.id.progressBarTwo);

        // The button and the image start the same login path.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginMethod();
            }
        });

        loginImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginMethod();
            }
        });

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), ForgotPssword.class);
                startActivity(in);
            }
        });

        return rootView;
    }

    /**
     * Runs on the UI thread. The local table is emptied before any validation, so stored student
     * rows are lost even when the input is then rejected.
     */
    public void LoginMethod() {

        //<begin>----- flush data if any present
        DatabaseOperations DOP = new DatabaseOperations(getActivity());
        DOP.TruncateTable(DOP);
        DOP.close();
        //<end>-----flush data if any present

        //validate user input text fields
        if (usernameInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(),"Username cannot be left empty", Toast.LENGTH_SHORT).show();
            usernameValid=0;
        } else if (usernameInput.getText().toString().trim().length() > 2) {
            // The trimmed username needs at least 3 characters: "ab" has length 2 and drops to the
            // else branch with usernameValid = 0.
            usernameValid=1;
        } else {
            Toast.makeText(getActivity(),"Password requires min 3 characters", Toast.LENGTH_SHORT).show();
            usernameValid=0;
        }

        if (passwordInput.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(),"Password cannot be left empty", Toast.LENGTH_SHORT).show();
            passwordValid=0;
        } else if (passwordInput.getText().toString().trim().length() > 1) {
            // The trimmed password needs at least 2 characters; only a single character reaches
            // the else branch. Both checks always run, so two toasts can appear together.
            passwordValid=1;
        } else {
            Toast.makeText(getActivity(),"Password requires min 3 characters", Toast.LENGTH_SHORT).show();
            passwordValid=0;
        }

        // The remote login only starts when both flags are 1 and a network connection is reported;
        // any failed check also shows the "No User Found" toast and clears loginOk and
        // authenticated.
        if (usernameValid == 1 && passwordValid == 1) {
            if(!CheckNetworkConnection.isConnectionAvailable(getActivity())){
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        getActivity().getResources().getString(R.string.no_Internet),
                        Snackbar.LENGTH_LONG).setAction("Dismiss", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).show();
            }else{
                // doInBackground never reads its params, so the empty string passed here has no
                // effect.
                new DoLogin().execute("");
            }
        } else {
            Toast.makeText(getActivity(),"No User Found!!!!!!", Toast.LENGTH_SHORT).show();
            loginOk = 0;
            authenticated = 0;
            return;
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
     * so all view access stays in the first and last. Results travel through message, succeeded
     * and the outer fragment's fields.
     */
    public class DoLogin extends AsyncTask<String,String,String> {
        String message ="";
        Boolean succeeded = false;
        String currentSession = "";

        @Override
        protected void onPreExecute() {
            // Show progress bar while logging in
            progressLayout.setVisibility(View.VISIBLE);
            // The inputs are copied into fields here because doInBackground must not read the
            // EditTexts.
            mobile = usernameInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Current_Session", Context.MODE_PRIVATE);
            // If no session was ever saved, the query's third parameter becomes the text "Session
            // not found".
            currentSession = sharedPreferences.getString("current_Session", "Session not found");

            Log.e("curr_SesId",currentSession);
        }

        @Override
        protected String doInBackground(String... params) {
            // Repeats LoginMethod's emptiness check against the copied values.
            if (password.trim().equals("") || mobile.trim().equals("")) {
                message = "Please enter User Id and Password";
            } else {
                // A null connection sets errorFlag, which makes the completion step show the
                // exception snackbar instead of "Wrong Credentials".
                try (Connection con = connectionClass.CONN()) { // Connect to database.
                    if (con == null) {
                        message = "Error in connection with SQL server";
                        errorFlag = 1;
                    } else {
                        // Parameters are bound by position, so the setString order below must
                        // follow the ? order: mobile, password, session. Only rows with Status = 1
                        // match.
                        String query = "select * from vwStudentDetails where MobileFathers=? and PasswordFathers =? And SesID  =? AND Status = 1";
                        Log.e("Login_Query",query);
                        PreparedStatement stmt = con.prepareStatement(query);
                        stmt.setString(1, mobile);
                        stmt.setString(2, password);
                        stmt.setString(3, currentSession);
                        ResultSet rs = stmt.executeQuery();
                        message = "Connection with SQL server";
                        // Every row returned is one student linked to this parent; the do/while
                        // handles the first row, already fetched by rs.next() in the if, and then
                        // any further rows.
                        if (rs.next()) {
                                do {
                                    studentName = rs.getString("sName");
                                    course = rs.getString("Course");
                                    photo = rs.getString("sPhoto");
                                    admissionId = rs.getInt("AdmID");
                                    // If Prifix is null, trim() throws a NullPointerException,
                                    // which the catch below turns into the error path.
                                    prefix = rs.getString("Prifix").trim();
                                    classId = rs.getInt("ClassID");
                                    sectionId = rs.getInt("SectionID");
                                    sessionId = rs.getString("SesID");
                                    centreName = rs.getString("centreName");
                                    transport = rs.getBoolean("isTransport");

                                    // An absent or empty photo is stored as the string "null", the
                                    // same text used as the default for missing URLs elsewhere in
                                    // this class.
                                    if (rs.getString("sPhoto") == null || rs.getString("sPhoto").isEmpty()) {
                                        photo = "null";
                                    }

                                    // put student details to DB First
                                    DatabaseOperations DOP = new DatabaseOperations(getActivity());
                                    DOP.putStudentData(DOP, studentName, course, photo, admissionId, sectionId,classId,sessionId, transport,prefix);
                                    DOP.close();

                                    Log.e("Result_MSSQL_login",
                                            "Student_Name:"+prefix+" "+studentName+
                                            "\nStudent_Class:"+course+
                                            "\nStudent_Image:" + photo +
                                            "\naDMID:"+admissionId+
                                            "\nclassId:" + classId +
                                            "\nsesId:" + sessionId +
                                            "\nCenterName:"+centreName+
                                            "\nisTransport:"+transport);

                                    message = "Login successfull";
                                    succeeded = true;
                                }
                                while (rs.next());
                        } else {
                            message = "Invalid Credentials";
                            succeeded = false;
                        }
                        rs.close();
                    }
                } catch (SQLException | NullPointerException e) {
                    succeeded = false;
                    message = "Exceptions";
                    Log.e("Exception_MSSQL", e.toString());
                    errorFlag = 1;
                }
            }
            return message;
        }

        @Override
        protected void onPostExecute(final String result) {
            // The fragment can be detached while the query runs; without this check getActivity()
            // below would be null.
            if (getActivity() == null) return;
            progressLayout.setVisibility(View.GONE);
            // errorFlag is reset before returning so the next attempt does not start from a stale
            // error.
            if(errorFlag == 1){
                errorFlag=0;
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        getActivity().getResources().getString(R.string.exception),
                        Snackbar.LENGTH_LONG).setAction("Dismiss", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).show();
                return;
            } else if (succeeded) {
                loginOk = 1;
                authenticated = 1;

                // The fields are read again here, so the stored mobile is whatever the box holds
                // when the query finishes.
                mobile = usernameInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();

                DatabaseOperations DOP = new DatabaseOperations(getActivity());
                // The local row count decides the route. With exactly 1 row the student fields
                // equal that row and are saved to preferences. With 2 or more only the multiple
                // flag is set, and no student details are saved here.
                Cursor CR = DOP.getStudentData(DOP);
                CR.moveToFirst();
                if((CR.getCount() == 1)){

                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Student_Details", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("Student_Name", studentName);
                    editor.putString("Student_Class", course);
                    editor.putString("Student_Image", photo);
                    editor.putInt("ADMID", admissionId);
                    editor.putInt("ClassId", classId);
                    editor.putInt("SectionId", sectionId);
                    editor.putString("SesId", sessionId);
                    editor.putString("Prefix", prefix);
                    editor.putString("CentreName", centreName);
                    // Bus id and name are written as fixed values, not taken from the query.
                    editor.putInt("BusId",1);
                    editor.putString("BusName","Bus No.1");
                    editor.putBoolean("isTransport",transport);

                    editor.apply();

                    hasSingleStudent = true;
                    hasMultipleStudents = false;
                }else if(CR.getCount() > 1){
                    hasMultipleStudents = true;
                    hasSingleStudent = false;
                }
                CR.close();
                DOP.close();

                // put username to shared preferences
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LoginDetailsPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("Parent_Mobile", mobile);
                editor.apply();

                // A ticked box stores 1111 under Checked_Remember_me and an unticked one stores 1.
                if(rememberCheckBox.isChecked()){
                    SharedPreferences sharedPreference = getActivity().getSharedPreferences("LoginDetailsPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor Editor = sharedPreference.edit();
                    Editor.putString("Parent_Mobile", mobile);
                    Editor.putInt("Checked_Remember_me",1111);
                    Editor.apply();
                }else{
                    SharedPreferences sharedPreference = getActivity().getSharedPreferences("LoginDetailsPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor Editor = sharedPreference.edit();
                    Editor.putInt("Checked_Remember_me",1);
                    Editor.apply();
                }
            } else{
                Toast.makeText(getActivity(),"Wrong Credentials", Toast.LENGTH_SHORT).show();
                loginOk = 0;
                authenticated = 0;
                return;
            }
            // Without a connection the user stays on this screen, logged in but not moved on,
            // because navigation only happens in setRegId.
            if(!CheckNetworkConnection.isConnectionAvailable(getActivity())){
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        getActivity().getResources().getString(R.string.no_Internet),
                        Snackbar.LENGTH_LONG).setAction("Dismiss", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).show();
            }else{
                // Runs only after a successful login, so the student flags it reads are already
                // decided.
                new setRegId().execute();
            }
        }
    }
    /**
     * Stores the registration id for this parent on the server and then moves to the next screen.
     * It relies on mobile, hasSingleStudent and hasMultipleStudents as set by DoLogin.
     */
    protected class setRegId extends AsyncTask<Void, Void, Void> {
        int admId;

        @Override
        protected void onPreExecute() {
            // For multiple students Student_Details was not written in this login, so these values
            // come from whatever that file already held.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Student_Details", Context.MODE_PRIVATE);
            savedStudentName = sharedPreferences.getString("Student_Name",null);
            admId = sharedPreferences.getInt("ADMID", 0);

            SharedPreferences sharedPreference = getActivity().getSharedPreferences("FireBase_RegistrationId", Context.MODE_PRIVATE);
            regId = sharedPreference.getString("regId",null);

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Failure either leaves statusMessage at the connection error or, through the catch,
            // sets errorFlag; only the latter stops navigation.
            try (Connection con = connectionClass.CONN()) { // Connect to database.
                if (con == null) {
                    statusMessage = "Error in connection with SQL server";
                } else {
                    // Every StudentDetails row with this father's mobile gets the same DevicesID.
                    String query = "Update StudentDetails SET DevicesID = ? where MobileFathers=? ";
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, regId);
                    stmt.setString(2, mobile);
                    updatedRows = stmt.executeUpdate();
                    Log.e("rs_SetRegId_Loginfrag", String.valueOf(updatedRows));
                    statusMessage = "Connection with SQL server";
                    // regSuccess becomes true only when exactly one row changes; a parent with two
                    // children updates 2 rows and leaves it unchanged. Navigation below does not
                    // read it.
                    if (updatedRows == 1) {
                        regSuccess = true;
                    }
                }
            } catch (Exception e) {
                regSuccess = false;
                statusMessage = "Exceptions";
                Log.e("Exception_MSSQL",e.toString());
                // errorFlag is the same field DoLogin uses, and the completion step below clears
                // it.
                errorFlag=1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (getActivity() == null) return;

            // After an error the snackbar is shown and the user stays on the login screen.
            if(errorFlag == 1){
                errorFlag=0;
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        getActivity().getResources().getString(R.string.exception),
                        Snackbar.LENGTH_LONG).setAction("Dismiss", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).show();
            }else{
                // The multiple-student check comes first. Each branch finishes the host activity,
                // so Back does not return to login.
                if (hasMultipleStudents) {
                    Intent intent = new Intent(getActivity(), GetChildren.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                } else if (hasSingleStudent) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                } else {
                    // Neither flag set means no student row was counted, so the screen is left as
                    // it is.
                    return;
                }
            }

        }
    }
}
