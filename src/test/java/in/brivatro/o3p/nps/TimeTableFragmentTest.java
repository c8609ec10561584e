/*
 * Robolectric tests for TimeTableFragment that write rows into vwSndTimeTable through sql(), sign
 * in, show the fragment and read back what it renders. The row whose days is null holds the period
 * start times, and each weekday row holds that day's subjects, so a rendered line pairs subject pN
 * with time pN. openThen lets a test break the network or database URL while the fragment's work
 * is still queued, and each failure test ends by checking that the progress wheel was hidden.
 */
package in.brivatro.o3p.nps;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.brivatro.o3p.nps.Activity.MainActivity;
import in.brivatro.o3p.nps.Fragments.Dashboard.TimeTableFragment;
import standin.SqlServerStandIn;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TimeTableFragmentTest extends AppTest {

    /**
     * Short English day name offset from today: on a Wednesday, weekday(0) is "Wed", weekday(1)
     * "Thu" and weekday(-1) "Tue", so the tests hold on whatever day they run.
     */
    private static String weekday(int fromToday) {
        return LocalDate.now().plusDays(fromToday).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
    }

    /**
     * Every row gets SectionID 3, ClassID 5 and SESSION, the same 5 and 3 the tests pass to
     * signedIn(101, 5, 3); p4 to p9 stay null, so at most three periods exist.
     */
    private static void row(String days, String p1, String p2, String p3) {
        sql("INSERT INTO vwSndTimeTable (classes, Section, p1, p2, p3, days, SesID, SectionID, ClassID, DisOrder)"
                + " VALUES ('V', 'A', ?, ?, ?, ?, ?, 3, 5, 1)", p1, p2, p3, days, SESSION);
    }

    /**
     * Today's English, Reccess, Science against 08:00, 08:40, 09:00 render as 1, R, 2: the recess
     * row is marked R and uses no number. Tomorrow's null p3 drops the third period although 09:00
     * exists. After Next is clicked, Previous still names yesterday, so the labels follow today,
     * not the day on show.
     */
    @Test
    public void showsTodaysNumberedPeriodsAndTomorrowsAndYesterdaysOnTheirLabels() {
        row(null, "08:00", "08:40", "09:00");
        row(weekday(0), "English", "Reccess", "Science");
        row(weekday(1), "Hindi", "Art", null);
        row(weekday(-1), "Music", null, null);
        signedIn(101, 5, 3);

        View screen = showInDashboard(new TimeTableFragment()).findViewById(android.R.id.content);

        ListView list = (ListView) screen.findViewById(R.id.listView_TimeTableFragment_TimeTableList);
        assertEquals("1 English 08:00|R Reccess 08:40|2 Science 09:00|", rows(list));
        assertEquals(weekday(0), text(screen, R.id.textView_TimeTableFragment_Weekday));
        assertEquals(weekday(1), text(screen, R.id.textView_TimeTableFragment_Next));
        screen.findViewById(R.id.textView_TimeTableFragment_Next).performClick();
        assertEquals("1 Hindi 08:00|2 Art 08:40|", rows(list));
        assertEquals(weekday(-1), text(screen, R.id.textView_TimeTableFragment_Previous));
        screen.findViewById(R.id.textView_TimeTableFragment_Previous).performClick();
        assertEquals("1 Music 08:00|", rows(list));
    }

    /** Opens the screen and runs its first task; the step is posted to run right after that task. */
    private static MainActivity openThen(Consumer<MainActivity> step) {
        signedIn(101, 5, 3);
        // commitNow attaches the fragment before the post below, so the step is queued behind
        // anything the fragment posted while attaching.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, new TimeTableFragment()).commitNow();
        new Handler(Looper.getMainLooper()).post(() -> step.accept(main));
        idle();
        return main;
    }

    private static void assertWheelHidden(MainActivity main) {
        assertEquals(View.GONE, main.findViewById(R.id.relativeLayout_TimeTableFragment_ProgressBar).getVisibility());
    }

    @Test
    public void aFailedFirstQueryStopsTheWheel() {
        // Without the table the fragment's first query fails.
        sql("DROP TABLE vwSndTimeTable");
        signedIn(101, 5, 3);
        assertWheelHidden(showInDashboard(new TimeTableFragment()));
    }

    @Test
    public void noPeriodTimesStopTheWheel() {
        // No row has a null days, so there are no period times.
        row(weekday(0), "English", null, null);
        signedIn(101, 5, 3);
        assertWheelHidden(showInDashboard(new TimeTableFragment()));
    }

    @Test
    public void aLostConnectionForTomorrowShowsTheErrorAndStopsTheWheel() {
        row(null, "08:00", null, null);
        row(weekday(0), "English", null, null);
        MainActivity main;
        try {
            // SqlServerStandIn accepts only jdbc:standin: URLs, so after the step a connection
            // opened from this URL finds no driver; the finally restores the URL even if openThen
            // throws, so later tests connect again.
            main = openThen(m -> System.setProperty(ConnectionClass.DB_URL_PROPERTY, "jdbc:none:school"));
        } finally {
            System.setProperty(ConnectionClass.DB_URL_PROPERTY, SqlServerStandIn.URL);
        }
        assertEquals(context().getString(R.string.exception), snackbar(main));
        assertWheelHidden(main);
    }

    @Test
    public void aNetworkLostMidwayStopsTheWheel() {
        row(null, "08:00", null, null);
        row(weekday(0), "English", null, null);
        // A null active network makes ConnectivityManager report no connection from the step
        // onward.
        MainActivity main = openThen(m -> shadowOf((ConnectivityManager) m.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null));

        assertEquals(context().getString(R.string.no_Internet), snackbar(main));
        assertWheelHidden(main);
    }

    @Test
    public void leavingWhileTheTasksRunDoesNotCrash() {
        row(null, "08:00", null, null);
        row(weekday(0), "English", null, null);
        // There is no assert; the test passes as long as no exception escapes after leave runs.
        openThen(AppTest::leave);
    }

    /**
     * Asks the adapter for every row instead of reading the ListView's children, so items count
     * whether or not they were laid out; an empty adapter gives "".
     */
    private static String rows(ListView list) {
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows += text(row, R.id.textView_TimeTableListItem_SNO) + " " + text(row, R.id.textView_TimeTableListItem_Period)
                    + " " + text(row, R.id.textView_TimeTableListItem_Time) + "|";
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
