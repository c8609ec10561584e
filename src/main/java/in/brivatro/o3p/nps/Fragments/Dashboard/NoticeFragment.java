/*
 * Loads this session's notices from the last 30 days straight from a SQL Server table, lists them,
 * and opens a dialog with the text and picture when a notice that has an image is tapped.
 * onCreateView binds the views and loads the school logo with Glide. It then starts getNotice if a
 * network is available; otherwise it only shows a snackbar. getNotice fills the fragment's shared
 * notices list in the background, and onPostExecute then shows an error, the no-data text or a
 * NoticeAdapter. The click listener reads the same list by position.
 */
package in.brivatro.o3p.nps.Fragments.Dashboard;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.brivatro.o3p.nps.Adapters_and_View.NoticeAdapter;
import in.brivatro.o3p.nps.CheckNetworkConnection;
import in.brivatro.o3p.nps.ConnectionClass;
import in.brivatro.o3p.nps.ListData;
import in.brivatro.o3p.nps.ProgressWheel.ProgressWheel;
import in.brivatro.o3p.nps.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NoticeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NoticeFragment extends Fragment
{
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * ARG_PARAM1 and ARG_PARAM2 are the Bundle keys that newInstance writes and onCreate reads
     * back into mParam1 and mParam2, which nothing else in this class reads.
     */
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    // Overall Information
    View rootView;
    private ProgressWheel pwOne;
    RelativeLayout progressLayout;
    String sessionId;
    /**
     * Static, so every NoticeFragment shares one array; each onCreateView overwrites it from the
     * rainbowSubject resource before getNotice reads it.
     */
    private static int[] noticeColor;
    /**
     * Set to 1 by getNotice's background step when the connection is null or the query throws;
     * onPostExecute reads it to choose the error path and puts it back to 0.
     */
    int errorFlag = 0;

    // Notice list
    ListView noticeList;
    /**
     * Filled by getNotice and read by position in the item click listener, so its order must match
     * the rows the adapter shows.
     */
    ArrayList<ListData> notices = new ArrayList<>();
    ListData notice;
    TextView noDataText;

    // Connection Information
    ConnectionClass connection = new ConnectionClass();

    public NoticeFragment() {
        // Required empty public constructor
    }

    public static NoticeFragment newInstance(String param1, String param2) {
        NoticeFragment fragment = new NoticeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_notice, container, false);

        ImageView imageLogoDashboard = (ImageView)rootView.findViewById(R.id.imageView_verticalLogo);
        SharedPreferences sharedPref = getActivity().getSharedPreferences("schoolImages", Context.MODE_PRIVATE);
        // When the key is missing, the literal string "null" is passed to Glide; any load that
        // fails shows nw_vertical_logo instead.
        String verticalLogo = sharedPref.getString("vertical_logo", "null");
        Glide.with(getActivity())
                .load(verticalLogo)
                .error(R.drawable.nw_vertical_logo)
                .into(imageLogoDashboard);

        // Finding View By ID
        pwOne = (ProgressWheel) rootView.findViewById(R.id.progressBarTwo);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_NoticeFragment_ProgressBar);
        noticeList = (ListView) rootView.findViewById(R.id.listView_NoticeFragment_list);
        noDataText = (TextView) rootView.findViewById(R.id.tvNoticeDataNotFound);

        noticeColor = getActivity().getResources().getIntArray(R.array.rainbowSubject);

        // Check connection to internet
        if(CheckNetworkConnection.isConnectionAvailable(getActivity()))
        {
            // The list is only queried when a connection is available; otherwise it stays empty
            // and only the snackbar below appears.
            new getNotice().execute();
        }
        else
        {
            // The Dismiss action has an empty listener, so tapping it only closes the snackbar, as
            // Snackbar does for any action click.
            Snackbar snackbar = Snackbar
                    .make(getActivity().findViewById(android.R.id.content),
                            getActivity().getResources().getString(R.string.no_Internet),
                            Snackbar.LENGTH_LONG)
                    .setAction("Dismiss", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });

            snackbar.show();
        }

        noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // position indexes notices directly; a row with no imageUrl does nothing when
                // tapped, because the dialog is only built inside the null check.
                String title = notices.get(position).getTitle();
                String description = notices.get(position).getDescription();
                if(notices.get(position).getImageUrl() != null)
                {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.custom_dialog);
                    // The dialog title gets the notice title, while the view named for the title
                    // holds the description text.
                    dialog.setTitle(title);

                    TextView textTitle = (TextView) dialog.findViewById(R.id.textView_NotificationTitleDialog);
                    textTitle.setText(description);

                    ImageView imageNotice = (ImageView) dialog.findViewById(R.id.imageView_NotificationActivityDialog);
                    String imageUrl = notices.get(position).getImageUrl();
                    Glide.with(getActivity())
                            .load(imageUrl)
                            .error(R.drawable.o3logo)
                            .into(imageNotice);

                    Button dialogButton = (Button) dialog.findViewById(R.id.btnDialog);
                    // if button is clicked, close the custom dialog
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            }
        });

        return rootView;
    }

    /** To get Notice List */
    public class getNotice extends AsyncTask<String, String, String>
    {
        /**
         * Per-run state: status is only returned, hasRows tells onPostExecute whether any row was
         * read, and rowCount picks each row's colour.
         */
        String status = "";
        Boolean hasRows = false;
        int rowCount = 0;

        @Override
        protected void onPreExecute()
        {
            progressLayout.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);

            pwOne.startSpinning();

            SharedPreferences pref = getActivity().getSharedPreferences("Student_Details", Context.MODE_PRIVATE);
            // The session id is read here on the UI thread before doInBackground runs; if SesId
            // was never stored, it is null and goes to the query as a null parameter.
            sessionId = pref.getString("SesId",null);

            // Clearing here, on the UI thread, drops the notices of an earlier run before the
            // background step appends new ones.
            notices.clear();
        }

        @Override
        protected String doInBackground(String... params)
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
                    // Dates come back as text in SQL Server style 103 (dd/mm/yyyy); only this
                    // session's notices dated within the last 30 days are returned, newest first.
                    String query = "Select Convert(varchar,NFDates,103) As NFDates , NFTitles , Description,imgNotice  From Android_Notification "
                                    + " Where SesID = ? And NFDates >= GETDATE()-30 Order By NFDates Desc ";
                    Log.e("query", query);
                    PreparedStatement stmt = con.prepareStatement(query);
                    stmt.setString(1, sessionId);
                    ResultSet rs = stmt.executeQuery();
                    Log.d("imgiii",rs.toString());

                    // The if/do-while pair reads the first row in the test and then each further
                    // row, so an empty result leaves hasRows false.
                    if (rs.next())
                    {
                        do
                        {
                            notice = new ListData();

                            // Each row takes the colour at its position, starting over at the
                            // first colour once rainbowSubject runs out.
                            notice.setColor(noticeColor[rowCount % noticeColor.length]);
                            notice.setTitle(rs.getString("NFTitles"));
                            notice.setNoticeDate(rs.getString("NFDates"));
                            notice.setDescription(rs.getString("Description"));

                            // Example: if imgNotice is "/uploads/a.jpg", substring(1) drops the
                            // leading "/" and the URL becomes the schoolURL string followed by
                            // "uploads/a.jpg"; a null column leaves imageUrl unset, which also
                            // disables the tap dialog for that row.
                            if(rs.getString("imgNotice") != null)
                            {
                                String imageURl = rs.getString("imgNotice");
                                String schoolURL = rootView.getResources().getString(R.string.schoolURL);
                                String url = schoolURL.concat(imageURl.substring(1));
                                notice.setImageUrl(url);
                            }

                            notices.add(notice);
                            hasRows = true;

                            // rowCount only grows within one task; each new getNotice starts it at
                            // 0, so colours restart with the first row.
                            rowCount = rowCount + 1;
                        }while (rs.next());
                    }

                    rs.close();
                }
            }
            catch (SQLException se)
            {
                status = "Exceptions";
                Log.e("Exception_MSSQL_news", se.toString());
                // This flag makes onPostExecute show the error instead of the list or the no-data
                // text. It is reset there for the next run.
                errorFlag = 1;
            }
            // status reaches onPostExecute as msg, which does not use it.
            return status;
        }

        @Override
        protected void onPostExecute(String msg)
        {
            pwOne.stopSpinning();
            progressLayout.setVisibility(View.GONE);
            // The error path leaves the list and the no-data text as onPreExecute left them, with
            // the text hidden.
            if (errorFlag == 1)
            {
                errorFlag = 0;
                // getActivity() is checked because it returns null once the fragment has been
                // detached while the query ran.
                if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();
            }
            else
            {
                if (!hasRows)
                {
                    noDataText.setVisibility(View.VISIBLE);
                }
                else if(getActivity() != null)
                {
                    Log.d("Notification",notices.toString());
                    // A new NoticeAdapter is created on each successful run and given the same
                    // notices list that the click listener reads.
                    noticeList.setAdapter(new NoticeAdapter(getActivity(),notices));
                }
            }
        }
    }


}
