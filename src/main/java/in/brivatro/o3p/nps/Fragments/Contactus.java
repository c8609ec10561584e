/*
 * Shows the school's contact details and lets the user dial the numbers listed. onCreateView
 * attaches dial handlers to the phone and cell views and starts getContactDetails when the network
 * is up. That task queries organisation details whose DOE has not passed and keeps the values from
 * the last matching row in its own fields. On the main thread it writes them into the text views
 * and saves the website to the School_Details preferences. errorFlag, a fragment field, carries a
 * failure from the background step to showDetails.
 */
package in.brivatro.o3p.nps.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.brivatro.o3p.nps.CheckNetworkConnection;
import in.brivatro.o3p.nps.ConnectionClass;
import in.brivatro.o3p.nps.ProgressWheel.ProgressWheel;
import in.brivatro.o3p.nps.R;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Contactus#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Contactus extends Fragment {



    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    ConnectionClass connectionClass = new ConnectionClass();
    TextView phoneView;
    TextView cellView;
    TextView websiteView;
    TextView addressView;
    TextView emailView;
    private ProgressWheel pwOne;
    /**
     * Set to 1 by fetchDetails on a missing connection or a SQL failure; showDetails resets it to
     * 0 after showing the exception notice.
     */
    int errorFlag = 0;

    public Contactus() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment Contactus.
     */
    // TODO: Rename and change types and number of parameters
    public static Contactus newInstance(String param1, String param2) {
        // Arguments are kept in a Bundle so getArguments returns them in onCreate, also after the
        // fragment is recreated.
        Contactus fragment = new Contactus();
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
        View rootView=inflater.inflate(R.layout.fragment_contactus, container, false);

        phoneView=(TextView)rootView.findViewById(R.id.textView_ContactusFragment_Phone);
        websiteView=(TextView)rootView.findViewById(R.id.textView_ContactusFragment_Website);
        emailView=(TextView)rootView.findViewById(R.id.textView_ContactusFragment_Email);
        cellView=(TextView)rootView.findViewById(R.id.textView_ContactusFragment_Cell);
        addressView=(TextView)rootView.findViewById(R.id.textView_ContactusFragment_Address);

        ImageView verticalLogo = (ImageView)rootView.findViewById(R.id.imageView_verticalLogo);
        SharedPreferences sPrefs = getActivity().getSharedPreferences("schoolImages",Context.MODE_PRIVATE);
        // The bundled nw_vertical_logo is shown whenever loading the stored logo URL fails,
        // including the "null" default when the key is absent.
        Glide.with(getActivity()).load(sPrefs.getString("vertical_logo","null"))
                .error(R.drawable.nw_vertical_logo)
                .into(verticalLogo);



        // The handler reads the view's text at tap time, so once the task has finished it dials
        // the loaded number; ACTION_DIAL only opens the dialer with the number filled in.
        phoneView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                String phoneNumb = phoneView.getText().toString();
                Intent call_Intent = new Intent(Intent.ACTION_DIAL);
                //use setData to assign the phone number, so the dialer opens with it on click of phone number.
                call_Intent.setData(Uri.parse("tel:" + phoneNumb));
                startActivity(call_Intent);
            }
        });

        // When cellNumbers holds the cell and fax numbers joined by " ,", the whole joined text
        // becomes the tel: data.
        cellView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                String cellNumb = cellView.getText().toString();
                Intent call_Intent = new Intent(Intent.ACTION_DIAL);
                //use setData to assign the phone number, so the dialer opens with it on click of phone number.
                call_Intent.setData(Uri.parse("tel:" + cellNumb));
                startActivity(call_Intent);
            }
        });

        // Without a network, no query runs and the views keep their current text; only the
        // no-internet notice is shown.
        if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
            new getContactDetails().execute(new String[0]);
        } else {
            Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG)
                    .setAction("Dismiss", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }


        return rootView;


    }


    /**
     * A raw AsyncTask; execute is given an empty String array, so the String[] cast in
     * doInBackground holds.
     */
    public class getContactDetails extends AsyncTask{

        @Override
        protected void onPreExecute() {
        }

        /**
         * These fields hold the values of the last row read by fetchDetails and stay null when no
         * row matches.
         */
        String phone;
        String website;
        String email;
        String cellNumbers;
        String address;

        String message = "";
        Boolean hasData = false;

        @Override
        protected String doInBackground(Object[] params) {
            return fetchDetails((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showDetails((String)o);
        }

        protected String fetchDetails(String... argStrings) {

            // try-with-resources closes the connection on every path, including a SQLException.
            try (Connection connection = connectionClass.CONN()) {

                    if (connection == null) {
                        message = "Error in connection with SQL server";
                        // A missing connection is treated as an error, so showDetails shows the
                        // exception notice instead of the details.
                        errorFlag = 1;
                    }
                    else {
                        message = "Connection with SQL server";

                        // Only organisation rows whose DOE is now or later match; Address, City
                        // and State are joined with commas on the server into sAddress, and in SQL
                        // Server a NULL in any part makes the whole sum NULL by default.
                        String queryString = "Select Email,WebSite , Fax,Phone,Cell , Address +','+ City +','+ State  As sAddress  From AcademicOrganizationDetails Where DOE >= GETDATE() ";

                        Statement statement = connection.createStatement();

                        ResultSet rs = statement.executeQuery(queryString);
                        if (!rs.next())
                            hasData = false;
                        else {
                            // Each row overwrites the previous values, so when several rows match,
                            // the last one is shown.
                            do {

                                phone = rs.getString("Phone");
                                website = rs.getString("WebSite");
                                email = rs.getString("Email");
                                // Fax is added only if it is non-null, not a single space, and at
                                // least two characters long. For example, Cell 12345 and Fax 67890
                                // give "12345 ,67890"; with Cell null, the fax alone is used; with
                                // a shorter fax, the cell alone is used, even if it is null.
                                if(rs.getString("Fax")!=null
                                        &&!rs.getString("Fax").equalsIgnoreCase(" ")
                                        && rs.getString("Fax").length()>=2)
                                cellNumbers = rs.getString("Cell") == null ? rs.getString("Fax") : rs.getString("Cell").concat(" ,").concat(rs.getString("Fax"));
                                else
                                    cellNumbers=rs.getString("Cell");
                                address = rs.getString("sAddress");
                                hasData = true;
                            } while (rs.next());
                        }
                        rs.close();
                    }
                } catch (SQLException ex) {
                    // A SQL failure, even one during row reading, clears hasData and sets
                    // errorFlag, so none of the fields read so far are shown.
                    hasData = false;
                    message = "Exceptions";
                    Log.e("Exception_MSSQL_news", ex.toString());
                    errorFlag = 1;
                }
            return message;


        }
        protected void   showDetails(String result ) {
            // If the fragment was detached while the query ran, getActivity is null and the result
            // is dropped before any view or preference is touched.
            if (getActivity() == null) return;

            if (errorFlag == 1) {
                errorFlag = 0;
                Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG)
                        .setAction("Dismiss", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();

            } else {
                // hasData is not checked here; when no row matched, the views are given null,
                // which a TextView shows as empty.
                phoneView.setText(phone);
                // The website is wrapped in an anchor built from the same value, so the view shows
                // it as link text.
                websiteView.setText(Html.fromHtml("<a href=\""+website+ "\">"+website+"</a> "));
                emailView.setText(email);
                cellView.setText(cellNumbers);
                addressView.setText(address) ;

                // Only the website is stored, under the Website key in School_Details, and it
                // replaces any earlier value, even when it is null.
                SharedPreferences.Editor sEditor = getActivity().getSharedPreferences("School_Details", Context.MODE_PRIVATE).edit();
                sEditor.putString("Website",website);

                sEditor.apply();
            }

        }
    }
}
