/*
 * Shows a school news list in a swipe-to-refresh ListView, filled from a SQL Server table on a
 * background thread. onCreateView loads the school's vertical logo with Glide from the URL kept in
 * preferences and binds FeedListAdapter to the feedItems list. When the network is available it
 * starts a getNews task, and every swipe starts another. getNews builds FeedItem rows off the UI
 * thread; onPostExecute then swaps them into feedItems and refreshes the adapter. errorFlag is
 * shared between the task and the fragment: the background step raises it, and onPostExecute shows
 * a Snackbar and resets it to 0.
 */
package in.brivatro.o3p.nps.Fragments;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;

import in.brivatro.o3p.nps.Adapters_and_View.FeedItem;
import in.brivatro.o3p.nps.Adapters_and_View.FeedListAdapter;
import in.brivatro.o3p.nps.CheckNetworkConnection;
import in.brivatro.o3p.nps.ConnectionClass;
import in.brivatro.o3p.nps.ProgressWheel.ProgressWheel;
import in.brivatro.o3p.nps.R;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private final static String TAG = "NewsFragment";
    View rootView;
    private String mParam1;
    private String mParam2;
    private Business mBusiness;
    private Task mTask;
    private ListView listView;
    private FeedListAdapter listAdapter;
    /**
     * The adapter holds this same list object, so updates must change its contents and then call
     * notifyDataSetChanged rather than assign a new list.
     */
    private List<FeedItem> feedItems;
    ConnectionClass connectionClass = new ConnectionClass();
    /**
     * Set to 1 by getNews.doInBackground on a null connection or an SQLException; read and cleared
     * back to 0 in onPostExecute.
     */
    int errorFlag = 0;
    RelativeLayout progressLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressWheel pwOne;

    public NewsFragment() {
        // Required empty public constructor
    }

    /**
     * The two values go into the arguments bundle so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static NewsFragment newInstance(String param1, String param2) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Appends one FeedItem per element of the response's "feed" array and adds to the list rather
     * than replacing it. If an element lacks a required key, getInt or getString throws
     * JSONException and the loop stops. Items already added stay in the list, but
     * notifyDataSetChanged is not reached.
     */
    private void parseJsonFeed(JSONObject response) {
        try {
            JSONArray feedArray = response.getJSONArray("feed");

            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject feedObj = (JSONObject) feedArray.get(i);

                FeedItem item = new FeedItem();
                item.setId(feedObj.getInt("id"));
                item.setName(feedObj.getString("name"));


                // Image might be null sometimes
                String image = feedObj.isNull("image") ? null : feedObj
                        .getString("image");
                item.setImge(image);
                item.setStatus(feedObj.getString("status"));
                item.setProfilePic(feedObj.getString("profilePic"));
                item.setTimeStamp(feedObj.getString("timeStamp"));

                // url might be null sometimes
                String feedUrl = feedObj.isNull("url") ? null : feedObj
                        .getString("url");
                Log.d("*****", String.valueOf(feedUrl));
                item.setUrl(feedUrl);

                feedItems.add(item);
            }

            // notify data changes to list adapater
            listAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor, and both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news, container,
                false);

        listView = (ListView) rootView.findViewById(R.id.list);
        // A fresh list is made each time the view is built, and the adapter created below wraps
        // this instance.
        feedItems = new ArrayList<FeedItem>();

        progressLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_NewsFragment_ProgressBar);
        // The overlay stays hidden here; loading on this screen is shown by the swipe refresh
        // spinner instead.
        progressLayout.setVisibility(View.GONE);
        pwOne = (ProgressWheel) rootView.findViewById(R.id.progressBarTwo);
        final ImageView imageView_VerticalLogo;

        imageView_VerticalLogo = (ImageView) rootView.findViewById(R.id.imageView_verticalLogo);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        final SharedPreferences prefs = getActivity().getSharedPreferences("schoolImages", getActivity().MODE_PRIVATE);
        // When no logo was saved, the literal text "null" is passed to Glide; any failed load
        // falls back to nw_vertical_logo.
        String schoolVerticalLogo = prefs.getString("vertical_logo", "null");

        Glide.with(this.getActivity()) // pass context
                .load(schoolVerticalLogo) // pass logo link
                .error(R.drawable.nw_vertical_logo) // show error drawable if loading fails
                .into(imageView_VerticalLogo);

        swipeRefreshLayout.setOnRefreshListener(this);

        listAdapter = new FeedListAdapter(getActivity(), feedItems);
        listView.setAdapter(listAdapter);

        // The spinner is switched on by hand only for this first load, because a user swipe shows
        // it by itself. onPostExecute turns it off in both cases. When offline, no task runs and
        // only the Snackbar appears.
        if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
            swipeRefreshLayout.setRefreshing(true);
            new getNews().execute();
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

        return rootView;
    }

    @Override
    public void onRefresh() {
        // Each swipe needs a new task instance, because an AsyncTask can be executed only once.
        new getNews().execute();
    }

    /**
     * Returns true when no task is given or when the given task has not been cancelled.
     */
    private boolean loadMoreStuff(AsyncTask<?, ?, ?> task) {
        return task == null || !task.isCancelled();
    }


    /**
     * synchronize runs loadStuff and calls loadMoreStuff only if the first check passed. Both test
     * the same condition, so the result is true exactly when the task is null or not cancelled.
     */
    public class Business {
        private boolean loadStuff(AsyncTask<?, ?, ?> task) {
            return task == null || !task.isCancelled();
        }

        public boolean synchronize(AsyncTask<?, ?, ?> task) {
            boolean success = loadStuff(task);

            if (success) {
                success = loadMoreStuff(task);
            }

            return success;
        }
    }

    /**
     * Collects rows into its own list on the background thread and publishes them to feedItems
     * only in onPostExecute. The adapter's list is therefore changed only on the UI thread.
     */
    public class getNews extends AsyncTask<String, String, String> {
        String statusMessage = "";
        String formattedDate;
        Boolean success = false;
        List<FeedItem> rows = new ArrayList<>();
        /**
         * Resolved when the task is constructed on the UI thread, before the background work
         * begins.
         */
        String schoolURL = getResources().getString(R.string.schoolURL);

        @Override
        protected String doInBackground(String... params) {
            // try-with-resources closes the connection when the block ends, including after an
            // exception. A null result from CONN() is handled just below.
            try (Connection connection = connectionClass.CONN()) {
                if (connection == null) {
                    statusMessage = "Error in connection with SQL server";
                    errorFlag = 1;
                } else {
                    statusMessage = "Connection with SQL server";
                    Statement mStatement = connection.createStatement();
                    // Only rows with Status = 1 are read, newest NewID first, and the list shows
                    // them in that order.
                    String query = "SELECT [NewID]\n" +
                            "      ,[NewsTitles]\n" +
                            "      ,[imagePath]\n" +
                            "      ,[Description]\n" +
                            "      ,[profilePic]\n" +
                            "      ,[timeStamps]\n" +
                            "      ,[urlPath]\n" +
                            "  FROM [Android_News] WHERE Status = 1 Order by NewID Desc ";

                    ResultSet rs = mStatement.executeQuery(query);
                    // The first next() checks whether there is any row at all. An empty result
                    // leaves success false and rows empty, so onPostExecute clears the visible
                    // list.
                    if (rs.next()) {
                        do{
                            FeedItem item = new FeedItem();
                            item.setId(rs.getInt("NewID"));
                            item.setName(rs.getString("NewsTitles"));
                            // The item's image comes from the profilePic column and its profile
                            // picture from imagePath. For each, a null or empty value gives null.
                            // Otherwise the first character of the stored path is dropped and the
                            // rest is appended to schoolURL, so a value of length n adds n-1
                            // characters.
                            item.setImge((rs.getString("profilePic") == null || rs.getString("profilePic").isEmpty()) ? null: schoolURL.concat(rs.getString("profilePic").substring(1)));
                            item.setStatus(rs.getString("Description"));
                            item.setProfilePic((rs.getString("imagePath") == null || rs.getString("imagePath").isEmpty())? null : schoolURL.concat(rs.getString("imagePath").substring(1)));
                            // timeStamps is parsed as yyyy-MM-dd and rewritten as full month name,
                            // two-digit day, comma and four-digit year, so day 7 of the third
                            // month shows as "March 07, …". A null column makes parse throw
                            // NullPointerException and a non-matching value throws ParseException.
                            // Both leave date null, and the item then shows the text "null".
                            Date date = null;
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                date = dateFormat.parse(rs.getString("timeStamps"));
                            } catch (ParseException | NullPointerException e) {
                                e.printStackTrace();
                            }
                            SimpleDateFormat dateFormat2 = new SimpleDateFormat("MMMM dd, yyyy");
                            // formattedDate is a field that is assigned only when parsing
                            // succeeds. For a row whose date failed, the log below still shows the
                            // previous row's value.
                            String finalDate = date == null ? "null" : (formattedDate = dateFormat2.format(date));

                            item.setTimeStamp(finalDate);
                            // A missing URL is stored as the text "null", whereas the image fields
                            // use a real null.
                            item.setUrl((rs.getString("urlPath") == null || rs.getString("urlPath").isEmpty())? "null" : rs.getString("urlPath"));

                            rows.add(item);

                            Log.e("MSSQL_News", "NewID:" + rs.getInt("NewID") +
                                    "\nNewsTitles:" + rs.getString("NewsTitles") +
                                    "\nDescription:" + rs.getString("Description") +
                                    "\nurlPath:" + rs.getString("urlPath") +
                                    "\ntimeStamps:" + rs.getString("timeStamps") +
                                    "\nformattedDate:" + formattedDate +
                                    "\nImagePath:" + rs.getString("profilePic") +
                                    "\nLogo:" + rs.getString("imagePath")

                            );

                            success = true;
                        } while (rs.next());
                    }
                    else {
                        success = false;
                    }
                    rs.close();
                }

            } catch (SQLException exceptions) {
                success = false;
                statusMessage = "Exceptions";
                Log.e("Exception_MSSQL_news", exceptions.toString());
                errorFlag = 1;
            }
            return statusMessage;
        }

        protected void onPostExecute(String result) {
            // If the fragment has been detached, the method returns without touching the list or
            // any view.
            if (getActivity() == null) return;

            // Clearing before addAll replaces the whole list, so repeated refreshes never
            // duplicate items.
            feedItems.clear();
            feedItems.addAll(rows);
            listAdapter.notifyDataSetChanged();

            // The flag is reset here so that the next refresh starts without a stale error.
            if (errorFlag == 1) {
                errorFlag = 0;
                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG)
                        .setAction("Dismiss", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                snackbar.show();
            }
            else
            {
                if(success){
                }
            }
            // Runs in every outcome (rows, no rows or error), so the spinner always stops while
            // the fragment is attached.
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
