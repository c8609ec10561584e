/*
 * Shows one day's homework for the student whose ids are saved in shared preferences, and lets the
 * user step back one day at a time and forward again up to today. The button listeners shift three
 * dd-MM-yyyy strings (previousDate, currentDate and nextDate) and then start a getHomework task.
 * In onPreExecute, the task reads the student ids. In doInBackground, it queries the SQL server
 * and fills the shared homeworkList. In onPostExecute, it replaces the progress wheel with the
 * list, the homework layout or an error snackbar. Tapping a list item that has an image opens a
 * dialog with its description and picture.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.brivatro.o3p.nps.Adapters_and_View.HomeworkAdapter;
import in.brivatro.o3p.nps.CheckNetworkConnection;
import in.brivatro.o3p.nps.ConnectionClass;
import in.brivatro.o3p.nps.ListData;
import in.brivatro.o3p.nps.ProgressWheel.ProgressWheel;
import in.brivatro.o3p.nps.R;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * homeworkList is filled by getHomework on a background thread and read by the adapter and by the
 * item click listener, which indexes it with the clicked position.
 */
public class HomeworkFragment extends Fragment {ArrayList<ListData> homeworkList = new ArrayList<>();
    ListView subjectList;
    TextView previousButton, dateText, nextButton, noDataText;
    /**
     * After onCreateView this holds yesterday, because it is moved back one day to produce the
     * first previousDate. The button listeners use their own Calendar instances instead.
     */
    Calendar calendar;
    SimpleDateFormat dateFormat;
    /**
     * errorFlag lives on the fragment, not on the task. doInBackground sets it to 1 when the
     * connection is null or any exception occurs, and onPostExecute resets it to 0.
     */
    int errorFlag = 0, admissionId, classId;
    String sessionId;
    /**
     * All values are dd-MM-yyyy text. today is fixed when the view is created and caps forward
     * navigation. nextDate stays null until the previous button is first clicked.
     */
    String previousDate, nextDate, currentDate, today;
    RelativeLayout homeworkLayout, progressLayout;
    LinearLayout dateLayout;
    ConnectionClass connectionClass = new ConnectionClass();
    /**
     * Static, so all instances share it. It is reloaded from R.array.rainbowSubject in every
     * onCreateView, and rows cycle through it.
     */
    private static int[] subjectColor;
    /**
     * Holds the row currently being built inside doInBackground.
     */
    ListData currentItem;
    private ProgressWheel pwOne;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View rootView;

    private String mParam1;
    private String mParam2;

    public HomeworkFragment() {
        // Required empty public constructor
    }


    /**
     * Stores both strings in the arguments bundle, which onCreate reads back into mParam1 and
     * mParam2.
     */
    public static HomeworkFragment newInstance(String param1, String param2) {
        HomeworkFragment fragment = new HomeworkFragment();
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
        rootView = inflater.inflate(R.layout.fragment_homework, container, false);

        ImageView verticalLogo = (ImageView)rootView.findViewById(R.id.imageView_verticalLogo);
        SharedPreferences sharedLogo = getActivity().getSharedPreferences("schoolImages", Context.MODE_PRIVATE);
        // Loads the URL saved under vertical_logo in the schoolImages preferences, and shows
        // nw_vertical_logo when the load fails.
        Glide.with(getActivity()).load(sharedLogo.getString("vertical_logo","null"))
                .error(R.drawable.nw_vertical_logo)
                .into(verticalLogo);

        previousButton = (TextView)rootView.findViewById(R.id.textView_HomeworkFragment_Previous);
        dateText = (TextView)rootView.findViewById(R.id.textView_HomeworkFragment_Date);
        nextButton = (TextView)rootView.findViewById(R.id.textView_HomeworkFragment_Next);
        homeworkLayout = (RelativeLayout)rootView.findViewById(R.id.r_homework);
        noDataText = (TextView)rootView.findViewById(R.id.tvDataNotFound);
        subjectList = (ListView)rootView.findViewById(R.id.listView_HomeworkFragment_SubjectList);
        dateLayout = (LinearLayout)rootView.findViewById(R.id.linearLayout_HomeFragment_DateLayout);
        progressLayout = (RelativeLayout)rootView.findViewById(R.id.relativeLayout_HomeworkFragment_ProgressBar);
        pwOne = (ProgressWheel)rootView.findViewById(R.id.progressBarTwo);
        subjectColor = this.getActivity().getResources().getIntArray(R.array.rainbowSubject);
        calendar = Calendar.getInstance();
        // This is both the display pattern and the form all date fields are kept in. getHomework
        // reparses currentDate with the same pattern.
        dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        today = dateFormat.format(calendar.getTime());
        // currentDate starts at today, so the first fetch is for today's homework.
        currentDate = today;
        dateText.setText(today);
        // Moves calendar itself back a day; today was formatted above.
        calendar.add(Calendar.DATE, -1);
        // previousDate is therefore the day before today.
        previousDate = dateFormat.format(calendar.getTime());
        previousButton.setText(previousDate);

        // back button to load previous date's homework
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shifts the window one day back: the shown day becomes next, and the old previous
                // day becomes current. Example: showing D with previous D-1 becomes showing D-1,
                // with next D and previous D-2.
                nextDate = currentDate;
                currentDate = previousDate;
                Date date = null;
                try {
                    // At this point previousDate equals the new currentDate, so parsing it and
                    // subtracting one day gives the new previous day.
                    date = dateFormat.parse(previousDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar dayCalendar = Calendar.getInstance();
                dayCalendar.setTime(date);
                dayCalendar.add(Calendar.DATE,-1);

                previousDate = dateFormat.format(dayCalendar.getTime());
                // Going back always leaves a later day to return to, so the next button is made
                // visible.
                nextButton.setVisibility(View.VISIBLE);
                dateText.setText(currentDate);
                previousButton.setText(previousDate);
                nextButton.setText(nextDate);

                // The date fields and labels are updated before this check, so they move even when
                // no fetch starts.
                if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                    // clearing the list
                    homeworkList.clear();
                    new getHomework().execute();
                }else{
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG)
                            .setAction("Dismiss", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                }
            }
        });

        // next button to load next date's homework
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirrors the previous button: the old current day becomes previous, and the old
                // next day becomes current.
                previousDate = currentDate;
                currentDate = nextDate;

                // Reaching today ends forward navigation. The next button is hidden and nextDate
                // is left as it is, so it equals currentDate again.
                if(today.equalsIgnoreCase(currentDate)){
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "Showing your homework for today", Snackbar.LENGTH_LONG)
                            .setAction("Dismiss", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();

                    dateText.setText(currentDate);
                    previousButton.setText(previousDate);
                    nextButton.setVisibility(View.INVISIBLE);

                    if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                        // clearing the list
                        homeworkList.clear();
                        new getHomework().execute();
                    }else{
                        Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG)
                                .setAction("Dismiss", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                    }
                }else{
                    // nextDate still equals the new currentDate here, so adding one day gives the
                    // day after it. Example: moving from D-2 to D-1 sets next to D.
                    Date date = null;
                    try {
                        date = dateFormat.parse(nextDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar dayCalendar = Calendar.getInstance();
                    dayCalendar.setTime(date);
                    dayCalendar.add(Calendar.DATE,1);

                    nextDate = dateFormat.format(dayCalendar.getTime());
                    nextButton.setVisibility(View.VISIBLE);
                    dateText.setText(currentDate);
                    previousButton.setText(previousDate);
                    nextButton.setText(nextDate);

                    if (CheckNetworkConnection.isConnectionAvailable(getActivity())) {
                        // There is no explicit clear on this path; onPreExecute empties
                        // homeworkList for every fetch.
                        new getHomework().execute();
                    }else{
                        Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG)
                                .setAction("Dismiss", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                    }
                }
            }
        });

        // Initial fetch for today, run each time the view is created.
        if (CheckNetworkConnection.isConnectionAvailable(getActivity())){
            new getHomework().execute();
        }else{
            Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.no_Internet), Snackbar.LENGTH_LONG)
                    .setAction("Dismiss", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }

        // Opens a dialog with the homework details and image
        subjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes homeworkList directly, and that list also backs the adapter set
                // in onPostExecute.
                String dialogTitle = homeworkList.get(position).getSubject();
                String message = homeworkList.get(position).gethWDesc();
                // Only items with a non-null image URL open a dialog, and tapping any other item
                // does nothing. doInBackground sets the URL only for rows whose ImgPath is not
                // null.
                if (homeworkList.get(position).getImageUrl() != null) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.custom_dialog);
                    dialog.setTitle(dialogTitle);

                    TextView dialogMsg = (TextView) dialog.findViewById(R.id.textView_NotificationTitleDialog);
                    dialogMsg.setText(message);

                    ImageView image = (ImageView) dialog.findViewById(R.id.imageView_NotificationActivityDialog);

                    // Shows o3logo if the homework image cannot be loaded.
                    Glide.with(getActivity())
                            .load(homeworkList.get(position).getImageUrl())
                            .error(R.drawable.o3logo)
                            .into(image);

                    // if button is clicked, close the custom dialog
                    Button dialogButton = (Button) dialog.findViewById(R.id.btnDialog);
                    dialogButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // Only the button handler dismisses the dialog once it is shown.
                    dialog.show();
                }
            }
        });


        return rootView;
    }

    /**
     * Performs one fetch for currentDate. A new instance is created for each fetch because an
     * AsyncTask can be executed only once. hasRecords and rowIndex start fresh for each instance,
     * while homeworkList, errorFlag and the ids live on the fragment.
     */
    public class getHomework extends AsyncTask{

        Boolean hasRecords = false;
        String resultMessage = "";
        /**
         * Counts the rows added so far and selects each row's color.
         */
        int rowIndex = 0;
        String queryDate;
        int sectionId;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the query. It hides the date bar, list and homework
            // layout, shows the spinner, and empties homeworkList so rows from an earlier fetch do
            // not mix in.
            dateLayout.setVisibility(View.INVISIBLE);
            subjectList.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            homeworkLayout.setVisibility(View.GONE);
            pwOne.startSpinning();
            homeworkList.clear();

            // Convert date format for querying
            SimpleDateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat requiredFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = originalFormat.parse(currentDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The database is queried with yyyy-MM-dd text: the same day, month and year fields,
            // reordered from the display form.
            queryDate = requiredFormat.format(date);

            // Initialisation of student details from sharedPreferences for school Identification
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Student_Details",Context.MODE_PRIVATE);
            // Missing keys read as 0 for the ints and null for SesId, and the guard in
            // doInBackground tests for exactly these defaults.
            admissionId = sharedPreferences.getInt("ADMID",0);
            classId = sharedPreferences.getInt("ClassId",0);
            sectionId = sharedPreferences.getInt("SectionId",0);
            sessionId = sharedPreferences.getString("SesId",null);

            // checking the details
            Log.e("Pref_Result","AdmId:" + admissionId +
                    "\nClassId:" + classId +
                    "\nSectionId:" + sectionId +
                    "\n"+queryDate+"\n"+currentDate+"\nSesId:" + sessionId + "\n");
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // The query is skipped only when admissionId and classId are both 0 and the session id
            // is null or empty; any one known value lets it run. On a skip, errorFlag stays 0 and
            // hasRecords stays false, so onPostExecute shows the homework layout instead of an
            // error.
            if (admissionId == 0 && classId == 0 && (sessionId == null || sessionId.equalsIgnoreCase(""))) {

                resultMessage = "AdmId = 0 && ClassId = 0 && SesId = 0";

            } else {

                // try-with-resources closes the connection when the block ends, including after an
                // exception.
                try (Connection conCheck = connectionClass.CONN()) {

                    // A null connection is reported through errorFlag and ends as the error
                    // snackbar.
                    if (conCheck == null) {
                        resultMessage = "Error in connection with SQL server";
                        errorFlag = 1;
                    } else {
                        String query = "Select SubName,Description ,ImgPath From  vwHomeWorks Where SesID = ? And SectionID = ? And HWDate = ? ";
                        resultMessage = "Connection with SQL server";
                        Log.e("Query", query);
                        PreparedStatement st = conCheck.prepareStatement(query);
                        // Only the session, section and date are bound; the admission and class
                        // ids take no part in the query. sectionId is passed as text.
                        st.setString(1, sessionId);
                        st.setString(2, String.valueOf(sectionId));
                        st.setString(3, queryDate);
                        ResultSet rs = st.executeQuery();

                        // The first rs.next() detects an empty result. The do-while then processes
                        // that first row before advancing, so no row is skipped.
                        if (!rs.next()) {
                            hasRecords = false;
                        }else{
                            // Creating an object of ListData and adding items from db to it
                            do {
                                currentItem = new ListData();
                                currentItem.setSubject(rs.getString("SubName"));

                                if(rs.getString("ImgPath")!=null) {
                                    // The stored path loses its first character and is appended to
                                    // the schoolURL string. For example, '/hw/a.jpg' becomes
                                    // schoolURL followed by 'hw/a.jpg'.
                                    currentItem.setImageUrl(getResources().getString(R.string.schoolURL).
                                            concat(rs.getString("ImgPath").substring(1)));
                                }
                                currentItem.sethWDesc(rs.getString("Description"));
                                Log.e("Homework",rs.getString("SubName")+" "+rs.getString("ImgPath")+" "
                                        +rs.getString("Description"));
                                // implementing the color palette
                                currentItem.setColor(subjectColor[rowIndex % subjectColor.length]);
                                hasRecords = true;
                                // Colors cycle by rowIndex. With a five-color array, rows 0 to 6
                                // get colors 0, 1, 2, 3, 4, 0, 1.
                                rowIndex++;
                                homeworkList.add(currentItem);
                            } while(rs.next());
                        }
                        rs.close();
                    }
                } catch (Exception ex) {
                    resultMessage = "Exceptions";
                    Log.e("Exception_MSSQL", ex.toString());
                    errorFlag = 1;
                }
            }
            return resultMessage;
        }

        @Override
        protected void onPostExecute(Object result) {

            // Runs on the UI thread after doInBackground. The spinner is stopped and the date bar
            // restored in every case before the outcome is chosen.
            pwOne.stopSpinning();
            progressLayout.setVisibility(View.GONE);
            dateLayout.setVisibility(View.VISIBLE);

            // errorFlag is reset so the next fetch starts clean. On error, neither the list nor
            // the no-data layout is made visible; the error is shown instead.
            if(errorFlag ==1){
                errorFlag=0;
                if (getActivity() != null) Snackbar.make(getActivity().findViewById(android.R.id.content), getActivity().getResources().getString(R.string.exception), Snackbar.LENGTH_LONG).show();

            } else {

                // homeworkLayout stays hidden from onPreExecute unless the fetch found no records.
                if (!hasRecords) {
                    homeworkLayout.setVisibility(View.VISIBLE);

                } else {
                    // Listing the items
                    if (getActivity() != null) {
                        // A new adapter over the shared homeworkList is built for each successful
                        // fetch. If the fragment is detached, nothing is listed.
                        HomeworkAdapter adapter = new HomeworkAdapter(getActivity(),homeworkList);
                        subjectList.setAdapter(adapter);
                        subjectList.setVisibility(View.VISIBLE);

                    }
                }
            }
        }
    }
}
