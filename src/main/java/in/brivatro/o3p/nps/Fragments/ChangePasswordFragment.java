/*
 * Lets a signed-in parent set a new password and then sends them back to sign in again. The button
 * handler checks that both fields match and that the network is up before it starts
 * changePassword. That task hides the form behind a spinner and reads the parent's mobile number
 * from LoginDetailsPrefs. It then updates the password on every student-detail row with that
 * father mobile in the background. Back on the main thread, it restores the form and reports the
 * outcome; on success it clears the stored mobile number and restarts at TabsActivity.
 */
package in.brivatro.o3p.nps.Fragments;

import android.content.Context;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import in.brivatro.o3p.nps.Activity.TabsActivity;
import in.brivatro.o3p.nps.CheckNetworkConnection;
import in.brivatro.o3p.nps.ConnectionClass;
import in.brivatro.o3p.nps.ProgressWheel.ProgressWheel;
import in.brivatro.o3p.nps.R;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ChangePasswordFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChangePasswordFragment extends Fragment {


    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    Button changeButton;
    private ProgressWheel pwOne;
    /**
     * Set to 1 only on the exception path of updatePassword; showUpdateResult resets it, so each
     * run starts from 0.
     */
    int errorFlag = 0;
    LinearLayout formLayout;
    RelativeLayout progressLayout;
    EditText passwordField;
    EditText confirmPasswordField;
    /**
     * The two password fields are read twice: once in the click handler to validate, and again in
     * onPreExecute, so the task uses the text the fields hold when it starts.
     */
    String password;
    String confirmPassword;
    /**
     * The key for the update, read from LoginDetailsPrefs in onPreExecute.
     */
    String parentMobile;

    ConnectionClass connectionClass = new ConnectionClass();

    public ChangePasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChangePasswordFragment.
     */
    // TODO: Rename and change types and number of parameters

    public static ChangePasswordFragment newInstance(String param1, String param2) {
       // Arguments are kept in a Bundle so they come back through getArguments in onCreate, also
       // after the system recreates the fragment.
       ChangePasswordFragment fragment = new ChangePasswordFragment();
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
       View rootView =  inflater.inflate(R.layout.fragment_change_password, container, false);

        passwordField = (EditText)rootView.findViewById(R.id.editText_ChangePasswordFragment_Password);
        confirmPasswordField = (EditText)rootView.findViewById(R.id.editText_ChangePasswordFragment_ConfirmPassword);
        formLayout = (LinearLayout)rootView.findViewById(R.id.linearLayout_ChangePasswordFragment);

        progressLayout = (RelativeLayout)rootView.findViewById(R.id.relativeLayout_ChangePasswordFragment_ProgressBar);
        changeButton = (Button)rootView.findViewById(R.id.button_ChangePasswordFragment_ChangePassword);
        pwOne = (ProgressWheel) rootView.findViewById(R.id.progressBarTwo);

        ImageView verticalLogo = (ImageView)rootView.findViewById(R.id.imageView_verticalLogo);
        SharedPreferences sPrefs = getActivity().getSharedPreferences("schoolImages",Context.MODE_PRIVATE);

        // The logo URL comes from the schoolImages preferences; the bundled nw_vertical_logo is
        // shown whenever loading fails, as it does for the "null" default.
        Glide.with(getActivity()).load(sPrefs.getString("vertical_logo","null"))
                .error(R.drawable.nw_vertical_logo)
                .into(verticalLogo);

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both values are trimmed before they are compared, so leading or trailing spaces
                // never become part of the new password.
                password =passwordField.getText().toString().trim();
                confirmPassword = confirmPasswordField.getText().toString().trim();

                // Only the first field is checked for emptiness; an empty confirm field then fails
                // the equality test below.
                if(password.isEmpty())
                    Toast.makeText(getActivity(),"Kindly Enter Password",Toast.LENGTH_SHORT).show();
                else if(password.equals(confirmPassword)) {

                    if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                        // execute runs onPreExecute at once on this thread, so the form is already
                        // hidden behind the spinner when the match toast appears.
                        new changePassword().execute(new String[0]);
                        Toast.makeText(getActivity(),"Password and Confirm Password match",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG)
                                .setAction("Dismiss", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                    }
                }else{
                    // On a mismatch, both fields are emptied so the user types both again.
                    Toast.makeText(getActivity(),"Password and Confirm Password did not match",Toast.LENGTH_SHORT).show();
                    passwordField.setText("");
                    confirmPasswordField.setText("");
                }
            }

        });

        return rootView;
    }


    /**
     * A raw AsyncTask, so doInBackground and onPostExecute take Object and cast it; execute is
     * given an empty String array, which makes the String[] cast hold.
     */
    public class changePassword extends AsyncTask{

        @Override
        protected void onPreExecute() {

            // The form is swapped for the spinner until showUpdateResult shows it again.
            formLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            pwOne.startSpinning();


            SharedPreferences spref = getActivity().getSharedPreferences("LoginDetailsPrefs", Context.MODE_PRIVATE);
            parentMobile =spref.getString("Parent_Mobile", null);
            Log.e("ParentMobile",parentMobile);
            password =passwordField.getText().toString().trim();
            confirmPassword = confirmPasswordField.getText().toString().trim();
        }

        String message = "";
        /**
         * success is decided only by the row count that executeUpdate returns, so the starting
         * value of updatedRows never affects the outcome.
         */
        Boolean success = false;
        int updatedRows=1;
        @Override
        protected String doInBackground(Object[] params) {
            return updatePassword((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            if (getActivity() == null) return;
            showUpdateResult((String)o);
        }

        protected String updatePassword(String... argStrings) {

            // If the fields differ here, no update is made and success stays false, so the user
            // sees Kindly Try Again.
            if(!password.equals(confirmPassword))
                message = "Password and Confirm Password did not match";
                else {

                // try-with-resources closes the connection on every path, including exceptions.
                try (Connection connection = connectionClass.CONN()) {

                    // A missing connection sets only message, not errorFlag, so this case ends in
                    // Kindly Try Again rather than the exception notice.
                    if (connection == null)
                        message = "Error in connection with SQL server";
                    else {
                        message = "Connection with SQL server";

                        // Every row with this father mobile gets the new value; with two children
                        // under one number, executeUpdate returns 2, and success is simply true.
                        String queryString="Update vwStudentDetails SET PasswordFathers = ? where MobileFathers= ?";
                        PreparedStatement statement = connection.prepareStatement(queryString);
                        statement.setString(1, password);
                        statement.setString(2, parentMobile);
                        updatedRows = statement.executeUpdate();

                        Log.e("rs_MSSQL_RESULT",String.valueOf(updatedRows));
                        // If no row matches, the count is 0 and success stays false.
                        if (updatedRows > 0){
                            success = true;
                        }

                    }
                } catch (Exception ex) {
                    // Any failure marks the run as an error, so showUpdateResult shows the
                    // exception notice and neither toast.
                    success = false;
                    message = "Exceptions";
                    Log.e("Exception_MSSQL", ex.toString());
                    errorFlag = 1;
                }
            }
            return message;

        }

        protected void showUpdateResult(String result) {

            // The spinner is stopped and the form shown again on every outcome, before the error
            // check.
            pwOne.stopSpinning();
            progressLayout.setVisibility(View.GONE);
            formLayout.setVisibility(View.VISIBLE);

            if (errorFlag == 1) {
                errorFlag = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG)
                        .setAction("Dismiss", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();

            } else {
                if(success) {
                    Toast.makeText(getActivity(),"Password Changed Successfully",Toast.LENGTH_LONG).show();

                    // Clears Parent_Mobile and sets Checked_Remember_me to 1 before leaving; apply
                    // updates the in-memory preferences at once and writes to disk in the
                    // background.
                    SharedPreferences.Editor sEditor =getActivity().getSharedPreferences("LoginDetailsPrefs", Context.MODE_PRIVATE).edit();
                    sEditor.putString("Parent_Mobile", null);
                    sEditor.putInt("Checked_Remember_me",1);
                    sEditor.apply();
                    // TabsActivity is started and this activity is finished, so the new screen
                    // takes its place.
                    Intent intent = new Intent(getActivity(),TabsActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                    Toast.makeText(getActivity(),"Kindly Login Again",Toast.LENGTH_SHORT).show();
                }else
                    Toast.makeText(getActivity(),"Kindly Try Again",Toast.LENGTH_SHORT).show();

            }
        }
    }
}
