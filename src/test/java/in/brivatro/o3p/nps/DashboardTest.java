/*
 * Robolectric tests of the dashboard in MainActivity: the home tiles, the navigation drawer and
 * logging out. start() signs in student 1001 through AppTest and builds MainActivity. Every other
 * helper reads the main field, so start() must run first. shown() returns the fragment in the
 * container, and null there means the tile grid is showing again. drawer() clicks a drawer row by
 * its label and then idles, so the work it queues has run before the assertions.
 */
package in.brivatro.o3p.nps;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.brivatro.o3p.nps.Activity.*;
import in.brivatro.o3p.nps.Fragments.*;
import in.brivatro.o3p.nps.Fragments.Dashboard.*;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends AppTest {

    private MainActivity main;

    private void start() {
        signedIn(1001, 5, 51);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void tapTile(int position) {
        tap((RecyclerView) main.findViewById(R.id.recycler_view_home), position);
    }

    /**
     * Returns the class name of the next intent the activity started. If no activity was started,
     * getNextStartedActivity returns null and the call fails with a NullPointerException. Each
     * call consumes one intent, so later calls check later starts.
     */
    private static String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private void drawer(String item) {
        ListView list = (ListView) main.findViewById(R.id.listView_drawer);
        // The loop does not stop at a match, so duplicate labels are each clicked. A label that is
        // missing clicks nothing, and only the assertion that follows will fail. performItemClick
        // gets a null view and uses the position as both position and id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    @Test
    public void eachHomeTileOpensItsScreenInTheContainer() {
        start();
        // Position i in the tile list must open screens[i], so this array follows the tile order.
        Class<?>[] screens = {AttendanceFragment.class, ExamFragment.class, FeeFragment.class,
                HomeworkFragment.class, MonthlyCalendarFragment.class, NoticeFragment.class,
                TimeTableFragment.class, TeacherFeedback.class, PunchFragment.class};
        for (int i = 0; i < screens.length; i++) {
            tapTile(i);
            assertEquals(screens[i], shown().getClass());
            // Back must pop the tile's fragment and leave the container empty before the next tile
            // is tapped.
            main.onBackPressed();
            idle();
            assertNull(shown());
        }
    }

    @Test
    public void drawerOpensItsScreensAndHomeShowsTheTilesAgain() {
        start();
        drawer("Calendar");
        assertEquals(AcademicCalendar.class, shown().getClass());
        drawer("Parent Feedback");
        assertEquals(ParentFeedback.class, shown().getClass());
        drawer("Change Password");
        assertEquals(ChangePasswordFragment.class, shown().getClass());
        drawer("Home");
        assertNull(shown());
        assertEquals(View.VISIBLE, main.findViewById(R.id.recycler_view_home).getVisibility());

        // Fees and About Developer start their own activities instead of filling the container, so
        // they are checked through the started intent.
        drawer("Fees");
        assertEquals(FeeActivity.class.getName(), started(main));
        drawer("About Developer");
        assertEquals(AboutDeveloper.class.getName(), started(main));
    }

    @Test
    public void logOutForgetsTheLoginSoTheNextStartWelcomes() {
        start();
        // A remember-me value is stored first, so the empty check below proves that log out
        // cleared it.
        prefs("LoginDetailsPrefs").edit().putInt("Checked_Remember_me", 1111).apply();

        drawer("Log out");
        assertEquals(TabsActivity.class.getName(), started(main));
        assertTrue(main.isFinishing());
        assertTrue(prefs("Student_Details").getAll().isEmpty());
        assertTrue(prefs("LoginDetailsPrefs").getAll().isEmpty());

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        idle();
        // The session check runs here by hand. idleFor then moves the main looper's clock two
        // seconds, so delayed work posted by the splash runs before the started screen is read.
        splash.new IsSessionChanged().execute();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(WelcomeActivity.class.getName(), started(splash));
    }
}
