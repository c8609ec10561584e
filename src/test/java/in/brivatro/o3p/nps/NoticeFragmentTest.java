/*
 * Checks the dashboard notice list that NoticeFragment builds from Android_Notification rows: the
 * date window, the ordering, the row formatting, the image handling and the dialog a tap opens.
 * notice writes rows dated relative to today, and shown signs in and puts the fragment into the
 * dashboard. So every test seeds its rows first and only then calls shown, or the same two steps
 * by hand.
 */
package in.brivatro.o3p.nps;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import in.brivatro.o3p.nps.Activity.MainActivity;
import in.brivatro.o3p.nps.Fragments.Dashboard.NoticeFragment;

import java.sql.Date;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class NoticeFragmentTest extends AppTest {

    /**
     * Dates are computed from LocalDate.now, so the 30-day window holds on whatever day the tests
     * run. Every row belongs to SESSION, and its Description is the title plus " details".
     */
    private static void notice(int daysAgo, String title, String image) {
        sql("INSERT INTO Android_Notification (NFDates, NFTitles, Description, imgNotice, SesID) VALUES (?, ?, ?, ?, ?)",
                Date.valueOf(LocalDate.now().minusDays(daysAgo)), title, title + " details", image, SESSION);
    }

    private static ListView shown() {
        signedIn(101, 5, 3);
        return (ListView) showInDashboard(new NoticeFragment()).findViewById(R.id.listView_NoticeFragment_list);
    }

    @Test
    public void listsTheLast30DaysNewestFirst() {
        // At 40 days old this row falls outside the window. Only the 5-day and 0-day rows remain,
        // with the newer one first.
        notice(40, "Old", null);
        notice(5, "Holiday", null);
        notice(0, "Sports day", null);

        ListView list = shown();

        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Sports day", text(row, R.id.textView_NoticeListItem_Title));
        // The date column is expected to show today's date in dd/MM/yyyy form.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(row, R.id.textView_NoticeListItem_Date));
        assertEquals("Holiday", text(list.getAdapter().getView(1, null, list), R.id.textView_NoticeListItem_Title));
    }

    @Test
    public void listsAllNoticesWhenThereAreMoreThanColours() {
        // This makes one more notice than the rainbowSubject array has colours. The adapter must
        // still cope with the rows past the last colour and count all of them.
        int count = context().getResources().getIntArray(R.array.rainbowSubject).length + 1;
        for (int i = 0; i < count; i++) {
            notice(0, "Notice " + i, null);
        }

        assertEquals(count, shown().getAdapter().getCount());
    }

    @Test
    public void leavingWhileNoticesWithImagesLoadDoesNotCrash() {
        notice(0, "Sports day", "~/Notices/sports.jpg");
        // Work submitted to the AsyncTask executor is collected in this list instead of being run.
        // That way the image load can be started by hand after the activity has been left.
        List<Runnable> loading = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loading::add);
        signedIn(101, 5, 3);
        MainActivity main = showInDashboard(new NoticeFragment());

        leave(main);
        // Runs the first captured task only after leave, then drains the main looper so its result
        // lands on a screen that is gone. The test passes if nothing throws.
        loading.get(0).run();
        idle();
    }

    @Test
    public void aNoticeWithAnImageShowsItAndOpensTheDialogOneWithoutShowsItsLetter() {
        notice(1, "Holiday", null);
        notice(0, "Sports day", "~/Notices/sports.jpg");
        ListView list = shown();

        View pictured = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, pictured.findViewById(R.id.linearLayout_img).getVisibility());
        View lettered = list.getAdapter().getView(1, null, list);
        // A notice without an image shows the first letter of its title, H for Holiday.
        assertEquals("H", text(lettered, R.id.textView_NoticeListItem_Circular));

        // Clicking the pictured row must open a dialog whose title view carries the notice's
        // Description, not its title.
        list.performItemClick(pictured, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Sports day details", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.textView_NotificationTitleDialog));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
