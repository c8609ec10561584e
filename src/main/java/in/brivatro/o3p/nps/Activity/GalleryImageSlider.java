/*
 * Loads the image list for the gallery category passed in the "GCID" extra from SQL Server on a
 * background task, then shows the images in a full-screen pager with a page indicator. Once
 * loaded, a Handler-driven Runnable moves to the next page every 5 seconds and wraps around at the
 * end. A drag stops the auto-advance, and lifting the finger restarts it after 10 seconds.
 * galleryItems is filled on the worker thread and read on the UI thread only after onPostExecute.
 * handler and animateViewPager are rebuilt by createSlideshow before every postDelayed, and
 * onPause removes any pending tick.
 */
package in.brivatro.o3p.nps.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import in.brivatro.o3p.nps.Adapters_and_View.FullScreenSliderAdapter;
import in.brivatro.o3p.nps.Adapters_and_View.PageIndicator;
import in.brivatro.o3p.nps.CheckNetworkConnection;
import in.brivatro.o3p.nps.ConnectionClass;
import in.brivatro.o3p.nps.ListData;
import in.brivatro.o3p.nps.R;
import in.brivatro.o3p.nps.util.HackyViewPager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class GalleryImageSlider extends AppCompatActivity {
    /**
     * Category id from the launching intent; it goes into the WHERE clause of the gallery query.
     */
    int galleryId;
    PageIndicator pageIndicator;
    // View Image pager slider
    private HackyViewPager mViewPager;
    private Runnable animateViewPager;
    private Handler handler;
    /**
     * Delays in milliseconds: one between automatic page turns, and a longer one before
     * auto-advance resumes after the user lets go.
     */
    private static final long ANIM_VIEWPAGER_DELAY = 5000;
    private static final long ANIM_VIEWPAGER_DELAY_USER_VIEW = 10000;
    RequestImgTask requestTask;
    /**
     * Set to 1 by the background task when the connection is null or any exception is thrown;
     * onPostExecute shows the error snackbar and resets it to 0.
     */
    int hasError = 0;
    ConnectionClass connectionClass = new ConnectionClass();
    ListData currentItem;
    /**
     * True from the first ACTION_MOVE until ACTION_UP; while it is true the slideshow runnable
     * neither turns the page nor reschedules itself.
     */
    boolean userTouching = false;
    boolean loaded = false;
    AlertDialog alertDialog;

    /**
     * Appended to on the worker thread in doInBackground, then handed to the pager adapter in
     * onPostExecute.
     */
    ArrayList<ListData> galleryItems = new ArrayList<>();


    /**
     * Starts the query only when a network is available; otherwise it shows a snackbar whose empty
     * Dismiss action relies on the snackbar closing itself on click.
     */
    private void sendRequest() {
        if (CheckNetworkConnection.isConnectionAvailable(getApplicationContext())) {
            new RequestImgTask().execute();
        } else {
            Snackbar.make(findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG)
                    .setAction("Dismiss", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_image_slider);
        // Requires the intent to carry extras (getExtras() would be null otherwise); a missing
        // GCID key yields 0.
        galleryId = this.getIntent().getExtras().getInt("GCID");
        Log.e("GCID", String.valueOf(galleryId));
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager_fullpage);
        pageIndicator = (PageIndicator) findViewById(R.id.indicator_fullPage);
        // The screen size is only logged, not used for layout.
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Log.e("height", String.valueOf(size.y));
        Log.e("width", String.valueOf(size.x));
        // The task runs asynchronously, so the listeners below are in place before onPostExecute
        // sets the adapter.
        sendRequest();
        pageIndicator.setOnPageChangeListener(new PageChangeListener());
        mViewPager.setOnPageChangeListener(new PageChangeListener());
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops parent views from intercepting the drag so horizontal swipes reach the
                // pager.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // Only the first MOVE of a gesture removes the pending tick; later MOVE
                        // events skip this because userTouching is already true.
                        if (handler != null && !userTouching) {
                            userTouching = true;
                            handler.removeCallbacks(animateViewPager);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (galleryItems != null) {
                            if (galleryItems.size() != 0) {
                                userTouching = false;
                                if (handler != null) handler.removeCallbacks(animateViewPager);
                                // Removing the old callback and then building a fresh handler and
                                // runnable keeps exactly one timer chain. For example, releasing
                                // on page 3 of 5 moves to page 4 after 10 s, then one page every 5
                                // s.
                                createSlideshow(galleryItems.size());
                                // Resume animation after 10 sec
                                handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY_USER_VIEW);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                // Returning false leaves the event unconsumed, so the pager still performs its own
                // swipe handling.
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        // Cancelling the task and removing the pending tick stops page turns while the activity is
        // not in the foreground.
        if (requestTask != null) {
            requestTask.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacks(animateViewPager);
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Every callback is a no-op; the same listener type is attached to both the indicator and the
     * pager.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        public PageChangeListener() {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
        }

    }


    /**
     * Queries the gallery rows on a worker thread, fills galleryItems, and then on the UI thread
     * installs the adapter and starts the slideshow.
     */
    private class RequestImgTask extends AsyncTask<Void, Void, Void> {
        String statusMessage = "";
        Boolean hasRows = false;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // try-with-resources closes the connection after the query; a null resource is skipped
            // on close, so the null check inside still runs safely.
            try (Connection connection = connectionClass.CONN()) {        //Connection Object

                if (connection == null) {
                    statusMessage = "Error in connection with SQL server";
                    hasError = 1;
                } else {
                    statusMessage = "Connection with SQL server";

                    // Selects each image's id and stored path for this category, limited to rows
                    // whose Status is 1.
                    String query = "SELECT [GLID]\n" +
                        "      ,[GalleryPath]\n" +
                        "  FROM [Android_Gallery] WHERE GCID = '" + galleryId + "' AND Status = 1";
                    //Statement object is used to create SQL statement

                    Statement st = connection.createStatement();

                    //Resultset object which gets the data from database and stores it in set so that we can show data in our app
                    ResultSet rs = st.executeQuery(query);

                    // The first rs.next() decides whether any rows exist; the do-while then reads
                    // that row before advancing.
                    if (rs.next()) {
                        do {
                            currentItem = new ListData();
                            currentItem.setGLID(rs.getInt("GLID"));
                            // The URL is the schoolURL string resource followed by GalleryPath
                            // without its first character, e.g. "/a.jpg" becomes schoolURL +
                            // "a.jpg". An empty or null path throws, which the catch turns into
                            // hasError, while rows already added stay in the list.
                            currentItem.setImageUrl(getResources().getString(R.string.schoolURL).concat(rs.getString("GalleryPath").substring(1)));
                            galleryItems.add(currentItem);
                            Log.e("MSSQL_GalleryImgSlider", currentItem.getImageUrl());
                            hasRows = true;
                        } while (rs.next());
                    } else {
                        hasRows = false;
                    }
                    rs.close();

                }

            } catch (Exception e) {
                e.printStackTrace();
                hasError = 1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (galleryItems != null && galleryItems.size() != 0) {
                mViewPager.setAdapter(new FullScreenSliderAdapter(getApplicationContext(), galleryItems));
                pageIndicator.setViewPager(mViewPager);
                // The adapter and indicator must be set before the slideshow starts, because the
                // runnable drives mViewPager's current item.
                createSlideshow(galleryItems.size());
                // Start the slideshow after 5 sec
                handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
            } else {

                // This toast also appears when the query failed, so an error shows both the toast
                // and the snackbar below.
                Toast.makeText(getApplicationContext(), "No Products Found", Toast.LENGTH_SHORT).show();

            }
            if (hasError == 1) {
                hasError = 0;
                Snackbar.make(findViewById(android.R.id.content), getResources().getString(R.string.exception), Snackbar.LENGTH_LONG)
                        .setAction("Dismiss", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            }

        }
    }

    /**
     * Builds a Handler on the calling (UI) thread and a Runnable that captures pageCount. Each
     * tick advances one page, or returns to page 0 from the last page; with 4 pages that gives
     * 0→1→2→3→0.
     */
    public void createSlideshow(final int pageCount) {
        handler = new Handler();

        animateViewPager = new Runnable() {
            public void run() {
                if (!userTouching) {
                    if (mViewPager.getCurrentItem() == pageCount - 1) {
                        mViewPager.setCurrentItem(0);
                    } else {
                        mViewPager.setCurrentItem(
                                mViewPager.getCurrentItem() + 1, true);
                    }
                    // Rescheduling happens only inside the !userTouching branch, so a tick during
                    // a touch ends the chain until ACTION_UP posts it again.
                    handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);

                }
            }
        };
    }

    /**
     * Builds a non-cancelable dialog whose OK button dismisses it and shows a toast about the
     * connection.
     */
    public void showAlertDialog(String mesg, boolean b) {
        alertDialog = new AlertDialog.Builder(getApplicationContext()).create();
        alertDialog.setMessage(mesg);
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Toast.makeText(getApplicationContext(), "Check Your INTERNET Connection", Toast.LENGTH_SHORT).show();

            }
        });
        alertDialog.show();
    }


}
