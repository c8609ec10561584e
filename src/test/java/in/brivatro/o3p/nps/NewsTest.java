/*
 * Drives the news tab of TabsActivity in Robolectric against rows put into Android_News. It checks
 * which rows the list shows, in what order and with what formatting, and what a pull-to-refresh, a
 * failed query and an early exit do. Each test seeds the table through news before the activity is
 * built. It then calls idle so the background load and the delivery of its result both finish
 * before the assertions read the adapter.
 */
package in.brivatro.o3p.nps;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.brivatro.o3p.nps.Activity.TabsActivity;
import in.brivatro.o3p.nps.Adapters_and_View.FeedItem;
import in.brivatro.o3p.nps.Fragments.NewsFragment;

import java.sql.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class NewsTest extends AppTest {

    @Test
    public void theNewsTabListsActiveNewsNewestFirstAndReloadsOnPull() {
        // Three rows with Status 1, 0 and 1. Only the two with Status 1 are expected in the list,
        // and the March row must come first because rows are shown newest date first.
        news(1, "Sports day", "2026-01-15", "~/n/sports.jpg", 1);
        news(2, "Old notice", "2026-02-01", "~/n/old.jpg", 0);
        news(3, "Annual day", "2026-03-05", "~/n/annual.jpg", 1);

        AppCompatActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        idle();
        NewsFragment tab = newsTab(tabs);
        ListView list = (ListView) tab.getView().findViewById(R.id.list);

        assertEquals(2, list.getAdapter().getCount());
        FeedItem newest = (FeedItem) list.getAdapter().getItem(0);
        assertEquals("Annual day", newest.getName());
        // The stored date 2026-03-05 is expected back as March 05, 2026. The picture path's
        // leading ~ is expected to be replaced by the schoolURL string resource.
        assertEquals("March 05, 2026", newest.getTimeStamp());
        assertEquals(context().getString(R.string.schoolURL) + "/n/annual.jpg", newest.getImge());

        // This row is inserted after the first load and has no picture, so it can only appear if
        // onRefresh queries the table again. Being the newest, it must take position 0, and the
        // count rises from 2 to 3.
        news(4, "Results out", "2026-04-10", null, 1);
        tab.onRefresh();
        idle();

        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Results out", ((FeedItem) list.getAdapter().getItem(0)).getName());
        assertFalse(((SwipeRefreshLayout) tab.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void aFailingQueryShowsTheExceptionMessage() {
        // Dropping the table makes the news query throw. The screen must report that with the
        // exception string and leave the list empty.
        sql("DROP TABLE Android_News");

        AppCompatActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        idle();

        assertEquals(context().getString(R.string.exception), snackbar(tabs));
        assertEquals(0, ((ListView) newsTab(tabs).getView().findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void leavingTheNewsBeforeAFailedLoadEndsDoesNotCrash() {
        sql("DROP TABLE Android_News");
        // The table is already dropped when the fragment is handed to leaveBeforeTheResult. The
        // test passes as long as nothing throws.
        leaveBeforeTheResult(new NewsFragment());
    }

    private static void news(int id, String title, String date, String picture, int status) {
        // Fills every column the news rows carry; the logo path and Description are fixed and
        // urlPath is null. The date goes through java.sql.Date.valueOf, which expects the
        // yyyy-MM-dd form.
        sql("INSERT INTO Android_News ([NewID], NewsTitles, imagePath, Description, profilePic, timeStamps, urlPath, Status)"
                        + " VALUES (?,?,?,?,?,?,?,?)",
                id, title, "~/n/logo.png", title + " text", picture, Date.valueOf(date), null, status);
    }

    private static NewsFragment newsTab(AppCompatActivity tabs) {
        // Scans the activity's attached fragments rather than looking one up by tag or id. It
        // fails the test with an AssertionError if no NewsFragment is attached.
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewsFragment) {
                return (NewsFragment) fragment;
            }
        }
        throw new AssertionError("no News tab");
    }
}
