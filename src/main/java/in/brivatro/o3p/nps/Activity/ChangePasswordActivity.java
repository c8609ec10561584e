/*
 * Lets a user set a new password for the mobile number passed in the "MobileNumber" Intent extra.
 * The button checks that the trimmed input is not empty, then runs updatePassword. That task binds
 * the password and number into a parameterised UPDATE on StudentDetails that touches only rows
 * with Status = 1. A progress dialog blocks the screen until the task returns. On success it goes
 * back to TabsActivity with a toast; on any failure a toast asks the user to try again.
 */
package in.brivatro.o3p.nps.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import in.brivatro.o3p.nps.ConnectionClass;
import in.brivatro.o3p.nps.R;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class ChangePasswordActivity extends AppCompatActivity {
    ConnectionClass connectionClass = new ConnectionClass();
    Button changeButton;
    EditText passwordInput;

    String mobileNumber,newPassword;
    ProgressDialog progressDialog;
    int errorFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        mobileNumber=getIntent().getStringExtra("MobileNumber");
        changeButton=(Button)findViewById(R.id.button_changePass);
        passwordInput=(EditText)findViewById(R.id.editText_UserPassword);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing spaces are removed, so input of only spaces counts as empty
                // and no task is started.
                newPassword=passwordInput.getText().toString().trim();
                if(newPassword.isEmpty())
                    Toast.makeText(getApplicationContext(),"Kindly Enter Password",Toast.LENGTH_SHORT).show();
                else
                new updatePassword().execute();
            }
        });
    }
    public class updatePassword extends AsyncTask<String, String, String> {
        String statusMessage = "";
        /**
         * This stays false unless at least one row was updated, so a null connection also ends in
         * the retry toast.
         */
        Boolean success = false;

        protected String runUpdate(String... params) {
            try (Connection connection = connectionClass.CONN()) {        //Connection Object
                if (connection == null) {
                    statusMessage = "Error in connection with SQL server";
                } else {
                    statusMessage = "Connection with SQL server";
                    String query;
                    // Both values are bound through the ? placeholders, so quotes in the password
                    // cannot change the statement.
                    query = "Update StudentDetails  Set PasswordFathers = ? From StudentDetails Where MobileFathers = ? And Status = 1";
                    Log.e("query", query);
                    PreparedStatement stmt = connection.prepareStatement(query);
                    stmt.setString(1, newPassword);
                    stmt.setString(2, mobileNumber);
                    int updatedRows = stmt.executeUpdate();
                    // Zero updated rows, for an unknown number or a row whose Status is not 1,
                    // leaves success false.
                    if (updatedRows > 0) {
                        success = true;
                    }
                    stmt.close();
                }
            } catch (Exception e) {
                success = false;
                statusMessage = "Exceptions";
                Log.e("Exception_MSSQL", e.toString());
                errorFlag = 1;
            }
            return statusMessage;
        }

        /**
         * The dialog is made non-cancellable, so the user cannot press the button again while the
         * update runs.
         */
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ChangePasswordActivity.this);
            progressDialog.show();
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
        }

        protected void onUpdateResult(String result) {

            // The dialog is dismissed before either branch, so it never stays on screen after the
            // task returns.
            progressDialog.dismiss();
            if (success) {
                Intent intent = new Intent(ChangePasswordActivity.this, TabsActivity.class);
                // clear the activities above TabsActivity
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Toast.makeText(getApplicationContext(), "Password Changed Successfully", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Kindly Try Again", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            return runUpdate(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            onUpdateResult(s);
        }
    }
}
