/*
 * Shows a contact screen with a header image, a collapsing toolbar and contact fields filled from
 * a database. onCreate binds the views and sets up the toolbar. It then starts getAssociates only
 * when a network is available; otherwise it shows a snackbar. The task runs its query on a
 * background thread and stores the first Associate row, hasRecord and errorFlag in shared fields.
 * onPostExecute then reads those fields on the UI thread to fill the views. Tapping either phone
 * view opens the dialer with whatever text that view holds at that moment.
 */
package in.brivatro.o3p.nps.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.brivatro.o3p.nps.CheckNetworkConnection;
import in.brivatro.o3p.nps.ConnectionClass;
import in.brivatro.o3p.nps.R;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The view fields and asName, mobile, website and address belong to the activity, so the inner
 * task can write them in the background and read them back after it finishes.
 */
public class AboutDeveloper extends AppCompatActivity {
    TextView contactPersonView, emailView, phoneView, addressView, contactusPhoneView;
    String asName,mobile, website,address;
    LinearLayout associatesLayout;
    /**
     * The task sets this to 1 on a failed connection or a SQLException. onResultReady sets it back
     * to 0 once the snackbar is shown, so a later run starts clear.
     */
    int errorFlag = 0;
    String sesId;
    ConnectionClass connectionClass = new ConnectionClass();

    private void initCollapsingToolbar() {
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_aboutDeveloper);
        collapsingToolbar.setTitle(" ");
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar_aboutDeveloper);
        appBarLayout.setExpanded(true);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            // A value of -1 marks the range as not yet read; it is fetched on the first offset
            // callback and then kept.
            int scrollRange = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset is 0 when fully expanded and -scrollRange when fully collapsed;
                // with a range of 300 and an offset of -300 the sum is 0, so the title appears,
                // and isShow makes it blank again only once on the way back out.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle("N-Works Technology");
                    isShow = true;
                } else if(isShow) {
                    collapsingToolbar.setTitle(" ");
                    isShow = false;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_developer);
        contactPersonView = (TextView) findViewById(R.id.textView_ContactPerson);
        emailView = (TextView) findViewById(R.id.textView_Email);
        phoneView = (TextView) findViewById(R.id.textView_Phone);
        addressView = (TextView) findViewById(R.id.textView_Address);
        contactusPhoneView = (TextView) findViewById(R.id.textView_ContactusFragment_Phone);
        associatesLayout=(LinearLayout)findViewById(R.id.OurAssociates_Layout);
        initCollapsingToolbar();
        // A failed image load only prints a stack trace, so the rest of onCreate still runs.
        try {
            Glide.with(this).load(R.drawable.about_developer).into((ImageView) findViewById(R.id.backdrop_aboutDeveloper));
        }catch (Exception e){
            e.printStackTrace();
        }

        if (CheckNetworkConnection.isConnectionAvailable(getApplicationContext())) {
            new getAssociates().execute();
        }else{
            // The Dismiss action has an empty handler; tapping it only closes the snackbar.
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG).setAction("Dismiss", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            snackbar.show();
        }
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read when tapped, so after the task fills phoneView the fetched
                // mobile is dialled; ACTION_DIAL opens the dialer without placing the call.
                String phone_number = phoneView.getText().toString();
                Intent call_intent = new Intent(Intent.ACTION_DIAL);
                call_intent.setData(Uri.parse("tel:" + phone_number));
                startActivity(call_intent);
            }
        });
        contactusPhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone_number = contactusPhoneView.getText().toString();
                Intent call_intent = new Intent(Intent.ACTION_DIAL);
                call_intent.setData(Uri.parse("tel:" + phone_number));
                startActivity(call_intent);
            }
        });
    }
    public class getAssociates extends AsyncTask<String, String, String> {
        String statusMessage = "";
        Boolean hasRecord = false;
        int counter = 0;

        /**
         * Runs on the background thread. The connection is opened in try-with-resources, so it is
         * closed on every exit. Only the first row of the result is read, and any further rows are
         * ignored.
         */
        protected String  fetchAssociates(String... params) {
            try (Connection conn = connectionClass.CONN()) {        //Connection Object
                if (conn == null) {
                    statusMessage = "Error in connection with SQL server";
                    errorFlag = 1;
                } else {
                    statusMessage = "Connection with SQL server";
                    String query = " SELECT [AsName]      ,[Address]      ,[Mobile]      ,[Website]  FROM [Associate] ";
                    Log.e("query", query);
                    Statement stmt = conn.createStatement();
                    ResultSet rs = stmt.executeQuery(query);
                    // An empty table leaves hasRecord false and errorFlag at 0, so nothing is
                    // shown and no snackbar appears.
                    if (rs.next() == false) {
                        hasRecord = false;
                    } else {
                        hasRecord = true;
                        asName = rs.getString("AsName");
                        mobile=rs.getString("Mobile");
                        website=rs.getString("Website");
                        address=rs.getString("Address");
                    }
                    rs.close();
                }
            } catch (SQLException e) {
                statusMessage = "Exceptions";
                Log.e("Exception_MSSQL_news", e.toString());
                errorFlag = 1;
            }
            return statusMessage;
        }

        /**
         * Runs on the UI thread before the query and loads SesId from the Student_Details
         * preferences into the activity's sesId, which stays null if it was never saved.
         */
        protected void onPreExecute() {
            SharedPreferences preferences = getBaseContext().getSharedPreferences("Student_Details", Context.MODE_PRIVATE);
            sesId = preferences.getString("SesId", null);
        }

        /**
         * The error case is checked first, so a failed run never touches the views. On success
         * each value is trimmed before display, so the four columns are expected to be non-null.
         */
        protected void onResultReady(String result) {
            if (errorFlag == 1) {
                errorFlag = 0;
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).setAction("Dismiss", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                snackbar.show();
            } else if (hasRecord == true) {
                // The associates block is made visible only when a row was found.
                associatesLayout.setVisibility(View.VISIBLE);
                contactPersonView.setText(asName.trim());
                emailView.setText(website.trim());
                phoneView.setText(mobile.trim());
                addressView.setText(address.trim());
            }
        }

        /**
         * doInBackground and onPostExecute only delegate, keeping the query off the UI thread and
         * the view updates on it.
         */
        @Override
        protected String doInBackground(String... strings) {
            return fetchAssociates(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            onResultReady(s);
        }
    }
}
