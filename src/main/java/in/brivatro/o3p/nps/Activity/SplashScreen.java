/*
 * Shows a splash screen, stores school logo URLs, then runs a chain of three background database
 * checks before sending the user on. onCreate starts UpdateApllication only when a network is
 * available. Its onPostExecute starts checkDOEDetails, which starts IsSessionChanged, which
 * finally calls goToActivity. Each step starts only if the previous one succeeded, and every
 * failure ends in a Snackbar instead of navigation. The tasks share the fields statusMessage,
 * exceptionFlag, currentSessionYear, storedSessionId and rememberMeFlag, so they rely on running
 * in this fixed order.
 */
package in.brivatro.o3p.nps.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import in.brivatro.o3p.nps.CheckNetworkConnection;
import in.brivatro.o3p.nps.ConnectionClass;
import in.brivatro.o3p.nps.Database.DatabaseOperations;
import in.brivatro.o3p.nps.R;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SplashScreen extends AppCompatActivity
{

    int screenHeight, screenWidth;
    SharedPreferences firstLaunchPrefs;

    boolean isValid;

    ImageView logoImage;
    /**
     * Read from LoginDetailsPrefs in onCreate. Only the value 1111 makes goToActivity open
     * GetChildren, and IsSessionChanged resets it to 1 after wiping local data.
     */
    int rememberMeFlag = 1;
    Intent nextIntent = null;
    ConnectionClass connectionHelper = new ConnectionClass();
    /**
     * Written by the background tasks and read on the UI thread in onPostExecute; the text
     * "Exceptions" is the failure marker that UpdateApllication and IsSessionChanged look for.
     */
    String statusMessage;
    /**
     * Set to 1 only when checkDOEDetails catches a SQLException, and reset to 0 once its error
     * Snackbar is shown.
     */
    int exceptionFlag = 0;

    String storedSessionId, currentSessionYear;

    String currentAppVersion;

    /**
     * Waits 2000 ms on the main thread and then picks the next screen from rememberMeFlag as it
     * stands at that moment. It finishes the splash so Back does not return to it.
     */
    public void goToActivity()
    {
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (rememberMeFlag == 1111)
                {
                    nextIntent = new Intent(SplashScreen.this, GetChildren.class);

                } else
                {
                    nextIntent = new Intent(SplashScreen.this,WelcomeActivity.class);
                }
                startActivity(nextIntent);

                finish();
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        logoImage = (ImageView) findViewById(R.id.imageView_SplashScreen_o3Logo);
        firstLaunchPrefs = getBaseContext().getSharedPreferences("isAppLaunchingFirstTime", MODE_PRIVATE);

        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // The logo takes half the screen height minus 60 pixels; a 1920-pixel-tall display gives
        // 1920 / 2 - 60 = 900.
        logoImage.getLayoutParams().height = screenHeight / 2 - 60;

        SharedPreferences schoolPrefs = getBaseContext().getSharedPreferences("schoolImages", MODE_PRIVATE);
        SharedPreferences.Editor editor = schoolPrefs.edit();
        // Both URLs are built from the schoolURL string resource. apply() updates the in-memory
        // prefs at once, so the read below already sees the new vertical_logo value rather than
        // the "null" fallback.
        editor.putString("school_logo", SplashScreen.this.getResources().getString(R.string.schoolURL).concat("/AndroidImages/SchoolLogo/school_logo.png"));
        editor.putString("vertical_logo", SplashScreen.this.getResources().getString(R.string.schoolURL).concat("/AndroidImages/SchoolLogo/vertical_logo.png"));
        editor.apply();

        ImageView verticalLogo = (ImageView) findViewById(R.id.imageView_verticalLogo);
        // If the image fails to load, Glide shows the bundled nw_vertical_logo drawable instead.
        Glide.with(this).load(schoolPrefs.getString("vertical_logo", "null")).error(R.drawable.nw_vertical_logo).into(verticalLogo);

        SharedPreferences loginPrefs = getApplicationContext().getSharedPreferences("LoginDetailsPrefs", MODE_PRIVATE);
        // Defaults to 1 when the key is absent, so with nothing saved the user goes to
        // WelcomeActivity.
        rememberMeFlag = loginPrefs.getInt("Checked_Remember_me", 1);

        SharedPreferences logoutCheckPrefs = getApplicationContext().getSharedPreferences("value_UPDATED", MODE_PRIVATE);
        String logoutMsg = logoutCheckPrefs.getString("value_u", null);
        // Seeds value_u with "0" only when it was never set, leaving any existing value untouched.
        if (logoutMsg==null)
        {
            SharedPreferences.Editor editlogout = getBaseContext().getSharedPreferences("value_UPDATED", MODE_PRIVATE).edit();
            editlogout.putString("value_u", "0");
            editlogout.apply();

        }

        // Without a connection none of the checks run; the Snackbar's Dismiss action just finishes
        // the activity.
        if (CheckNetworkConnection.isConnectionAvailable(getBaseContext()))
        {
            new UpdateApllication().execute();

        } else
        {
            Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).setAction("Dismiss", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            }).show();
        }
    }

    /**
     * First step of the chain: reads the app version from FormSetting and caches it, then hands
     * off to checkDOEDetails unless an exception was caught.
     */
    public class UpdateApllication extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected String doInBackground(String... strings)
        {

            // try-with-resources closes the connection. A null connection is not an exception
            // here, so statusMessage gets non-"Exceptions" text and onPostExecute still moves on
            // to checkDOEDetails.
            try (Connection con = connectionHelper.CONN())        // Connect to database
            {
                if (con == null)
                {
                    statusMessage = "Error in connection with SQL server";
                } else
                {
                    statusMessage = "Connection with SQL server";
                    String Version = "Select Ver From FormSetting Where FrmName = 'App_Ver_P'";
                    Statement stmtover = con.createStatement();
                    ResultSet resultOver = stmtover.executeQuery(Version);
                    // Only the first row is used and its version is cached in Current_UPDATED
                    // prefs. With no row, currentAppVersion stays null and String.valueOf logs it
                    // as "null".
                    if (resultOver.next())
                    {
                        currentAppVersion = resultOver.getString("Ver");
                        SharedPreferences loginPrefs = getBaseContext().getSharedPreferences("Current_UPDATED", MODE_PRIVATE);
                        SharedPreferences.Editor editlogin = loginPrefs.edit();
                        editlogin.putString("Current_UPDATED", currentAppVersion);
                        editlogin.apply();
                    }
                    Log.e("Current_UPDATED!!", String.valueOf(currentAppVersion));
                }
            } catch (Exception ex)
            {
                isValid = false;
                statusMessage = "Exceptions";
                Log.e("Exception_MSSQL", ex.toString());
            }
            return statusMessage;
        }

        @Override
        protected void onPostExecute(String value)
        {

            // Reads the shared field rather than the returned value. The field is blanked after
            // the error is shown, so a later check does not see a stale "Exceptions".
            if (SplashScreen.this.statusMessage.equalsIgnoreCase("Exceptions"))
            {
                SplashScreen.this.statusMessage = " ";
                Snackbar.make(findViewById(android.R.id.content), "Something went wrong, please try after some time", Snackbar.LENGTH_LONG).setAction("Dismiss", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        finish();
                    }
                }).show();
            } else
            {
               new checkDOEDetails().execute();
            }
        }
    }

    /**
     * Second step: passes only when AcademicOrganizationDetails has a DOE on or after the database
     * server's current date; otherwise the user is stopped with an expiry message.
     */
    public class checkDOEDetails extends AsyncTask<String, Void, String>
    {
        /**
         * Becomes true once the query returns at least one row.
         */
        Boolean flag_DOE = false;
        String rString = "";

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected String doInBackground(String... strings)
        {
            try
            {

                // Only SQLException is caught in this task, so only that sets exceptionFlag.
                Connection con = connectionHelper.CONN();
                // A null connection leaves flag_DOE false and exceptionFlag 0, so onPostExecute
                // shows the "Applicaton Expired" message rather than the exception message.
                if (con == null)
                {
                    rString = "Error in connection with SQL server";
                } else
                {
                    rString = "Connection with SQL server";

                    String query_student = "Select DOE  From AcademicOrganizationDetails Where DOE >= GETDATE() ";

                    Log.e("query!", query_student);

                    Statement stmt_student = con.createStatement();                      // Select Query :)
                    ResultSet rs_student = stmt_student.executeQuery(query_student);
                    // next() both tests for a first row and moves onto it, hence the do-while that
                    // logs that row before reading further; any row found sets flag_DOE true.
                    if (!rs_student.next())                                              // No matching record
                    {
                        flag_DOE = false;
                    }
                    else
                    {
                        do
                        {
                            flag_DOE = true;
                            Log.e("DOE", rs_student.getString("DOE"));
                        } while (rs_student.next());
                    }
                    rs_student.close();
                }
            } catch (SQLException ex)
            {

                flag_DOE = false;
                rString = "Exceptions";
                Log.e("Exception_MSSQL_news", ex.toString());
                exceptionFlag = 1;
            }

            return rString;
        }

        @Override
        protected void onPostExecute(String value)
        {
            // After an exception the user stays on the splash: this Dismiss action does nothing
            // and no navigation starts.
            if (exceptionFlag == 1)
            {
                exceptionFlag = 0;
                Snackbar.make(findViewById(android.R.id.content), getBaseContext().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).setAction("Dismiss", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    }
                }).show();
            } else
            {
                if (flag_DOE)
                {
                    // Network is checked again before the last step; losing it now ends with a
                    // Snackbar whose Dismiss finishes the activity.
                    if (CheckNetworkConnection.isConnectionAvailable(getBaseContext())) {
                        new IsSessionChanged().execute();
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).setAction("Dismiss", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).show();
                    }


                }
                else
                {

                    Snackbar.make(findViewById(android.R.id.content), "Applicaton Expired", Snackbar.LENGTH_LONG).setAction("Dismiss", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).show();
                }
            }
        }
    }


    /**
     * Last step: compares the server's active session year with the one saved locally, clears
     * local data when they differ, then navigates.
     */
    public class IsSessionChanged extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground, so storedSessionId is ready for
            // onPostExecute. With nothing stored it holds the literal text "null", which differs
            // from any real session year and so triggers the wipe.
            SharedPreferences data_student = getBaseContext().getSharedPreferences("Student_Details", MODE_PRIVATE);
            storedSessionId = data_student.getString("SesId", "null");
            Log.e("shared_SesId", storedSessionId);
        }

        @Override
        protected String doInBackground(String... strings)
        {
            try (Connection con = connectionHelper.CONN())        // Connect to database
            {
                if (con == null)
                {
                    statusMessage = "Error in connection with SQL server";
                } else
                {
                    statusMessage = "Connection with SQL server";
                    String sessionYearQuery = "Select SessionYear From AcademicSession Where ActiveSession  = 1";
                    Statement stmtSessionYear = con.createStatement();
                    ResultSet resultSessionYear = stmtSessionYear.executeQuery(sessionYearQuery);
                    // Only the first active-session row is read. With none, currentSessionYear
                    // stays null and onPostExecute treats that as a failure.
                    if (resultSessionYear.next())
                    {

                        currentSessionYear = resultSessionYear.getString("SessionYear");
                        SharedPreferences sessionPrefs = getBaseContext().getSharedPreferences("Current_Session", MODE_PRIVATE);
                        SharedPreferences.Editor editSessionYear = sessionPrefs.edit();
                        editSessionYear.putString("current_Session", resultSessionYear.getString("SessionYear"));
                        editSessionYear.apply();
                    }
                    Log.e("current_SesId", currentSessionYear);
                }
            } catch (Exception ex)
            {
                isValid = false;
                statusMessage = "Exceptions";
                Log.e("Exception_MSSQL", ex.toString());
            }
            return statusMessage;
        }

        @Override
        protected void onPostExecute(String value)
        {

            // Tests the shared field, not value. A null session year, from no connection or no
            // active row, is handled the same as an exception.
            if (SplashScreen.this.statusMessage.equalsIgnoreCase("Exceptions") || currentSessionYear == null) {
                SplashScreen.this.statusMessage = " ";
                Snackbar.make(findViewById(android.R.id.content), "Something went wrong, please try after some time", Snackbar.LENGTH_LONG).setAction("Dismiss", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        finish();
                    }
                }).show();
            } else
            {
                // Case-insensitive comparison of the server's active SessionYear with the SesId
                // cached in Student_Details; any difference triggers the wipe below.
                if (!currentSessionYear.equalsIgnoreCase(storedSessionId))
                {
                    // Session changed: wipe local data and cached login state
                    DatabaseOperations dop = new DatabaseOperations(getBaseContext());
                    dop.TruncateTable(dop);

                    SharedPreferences.Editor prefsEditor = getBaseContext().getSharedPreferences("Student_Details", MODE_PRIVATE).edit();
                    prefsEditor.clear().apply();
                    prefsEditor = getBaseContext().getSharedPreferences("LoginDetailsPrefs", MODE_PRIVATE).edit();
                    prefsEditor.clear().apply();
                    prefsEditor = getBaseContext().getSharedPreferences("Wel Come - BRIVATRO ", MODE_PRIVATE).edit();
                    prefsEditor.clear().apply();

                    // LoginDetailsPrefs were just cleared, so the flag is reset to match;
                    // goToActivity then opens WelcomeActivity instead of GetChildren.
                    rememberMeFlag = 1;
                    goToActivity();

                }
                else
                {
                    // Same session: the saved login state is kept, and rememberMeFlag as read in
                    // onCreate decides the next screen.
                    goToActivity();

                }
            }
        }
    }
}
