/*
 * Tests of the monthly activity calendar. The fragment lists the current month's activities for
 * the signed-in section, sorted by date. activity() inserts a status-1 row for section 3 in
 * SESSION, which is the section that signedIn(101, 5, 3) selects. Each test seeds rows first, then
 * signs in and shows the fragment.
 */
package in.brivatro.o3p.nps;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import in.brivatro.o3p.nps.Fragments.Dashboard.MonthlyCalendarFragment;

import java.sql.Date;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;

public class MonthlyCalendarFragmentTest extends AppTest {

    private static void activity(LocalDate day, String details) {
        sql("INSERT INTO vwActivityCalendar (AcDates, Details, Status, SectionID, SesID) VALUES (?, ?, 1, 3, ?)",
                Date.valueOf(day), details, SESSION);
    }

    @Test
    public void listsThisMonthsActivitiesInDateOrder() {
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        // The rows are inserted out of date order, and the trip from last month must be left out.
        activity(first.withDayOfMonth(15), "Science fair");
        activity(first, "Sports day");
        activity(first.minusMonths(1), "Trip");
        signedIn(101, 5, 3);

        ListView list = (ListView) showInDashboard(new MonthlyCalendarFragment()).findViewById(R.id.listView_MonthlyCalendar_list);

        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Sports day", text(row, R.id.textView_ActivityCalendarListItem_Description));
        assertEquals(first.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(row, R.id.textView_ActivityCalendarListItem_Date));
        // The circle on the second row shows the day of the month, 15.
        assertEquals("15", text(list.getAdapter().getView(1, null, list), R.id.textView_ActivityCalendarListItem_Circular));
    }

    @Test
    public void listsAllActivitiesWhenThereAreMoreThanColours() {
        // This makes one more activity than there are colours in rainbowSubject, and every one of
        // them must still be counted by the adapter.
        int count = context().getResources().getIntArray(R.array.rainbowSubject).length + 1;
        for (int i = 0; i < count; i++) {
            activity(LocalDate.now().withDayOfMonth(1), "Activity " + i);
        }
        signedIn(101, 5, 3);

        ListView list = (ListView) showInDashboard(new MonthlyCalendarFragment()).findViewById(R.id.listView_MonthlyCalendar_list);

        assertEquals(count, list.getAdapter().getCount());
    }

    @Test
    public void withNothingThisMonthShowsTheNoDataText() {
        // Only last month has an activity, so the no-data text must show.
        activity(LocalDate.now().minusMonths(1), "Trip");
        signedIn(101, 5, 3);

        View text = showInDashboard(new MonthlyCalendarFragment()).findViewById(R.id.tvCalenderDataNotFound);

        assertEquals(View.VISIBLE, text.getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
