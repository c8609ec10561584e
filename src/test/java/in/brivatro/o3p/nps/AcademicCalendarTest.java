/*
 * Opens the AcademicCalendar screen in the dashboard against prepared AcademicCalendar rows. The
 * tests cover listing, an empty table, no stored student, a failing query and leaving before the
 * result arrives. Tests that need a student call signedIn before opening the screen, because the
 * screen reads the session from the stored student.
 */
package in.brivatro.o3p.nps;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import in.brivatro.o3p.nps.Activity.MainActivity;
import in.brivatro.o3p.nps.Fragments.AcademicCalendar;

import java.sql.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class AcademicCalendarTest extends AppTest {

    /**
     * The date text goes through java.sql.Date.valueOf, so it must be written as year-month-day
     * with hyphens.
     */
    private static void holiday(String description, String date, String session) {
        sql("INSERT INTO AcademicCalendar (Description, HDates, SesID) VALUES (?, ?, ?)", description, Date.valueOf(date), session);
    }

    @Test
    public void listsTheSessionsHolidaysInDateOrder() {
        // The holidays are inserted out of date order, and one of them belongs to another session.
        // The two assertions therefore check both the session filter and the sort.
        holiday("Diwali", "2026-11-08", SESSION);
        holiday("Independence Day", "2026-08-15", SESSION);
        holiday("Christmas", "2025-12-25", "2025-26");
        signedIn(101, 5, 3);

        RecyclerView list = (RecyclerView) showInDashboard(new AcademicCalendar()).findViewById(R.id.recycler_view_academicCalendarFragment);

        assertEquals(2, list.getAdapter().getItemCount());
        List<String> rows = rows(list);
        // Each row reads as the date in day-month-year order followed by the description, joined
        // by one space.
        assertEquals("15-08-2026 Independence Day", rows.get(0));
        assertEquals("08-11-2026 Diwali", rows.get(1));
    }

    @Test
    public void withoutHolidaysSaysNoDataAvailable() {
        signedIn(101, 5, 3);

        assertEquals("No Data Available", snackbar(showInDashboard(new AcademicCalendar())));
    }

    @Test
    public void withoutAStoredStudentSaysNoDataAvailable() {
        assertEquals("No Data Available", snackbar(showInDashboard(new AcademicCalendar())));
    }

    @Test
    public void aFailingQueryStopsTheWheelAndSaysSo() {
        // Dropping the table makes the screen's query throw, which is how this test reaches the
        // failure path.
        sql("DROP TABLE AcademicCalendar");
        signedIn(101, 5, 3);

        MainActivity main = showInDashboard(new AcademicCalendar());

        assertEquals(View.GONE, main.findViewById(R.id.relativeLayout_AcademicCalendarFragment_ProgressBar).getVisibility());
        assertEquals(main.getString(R.string.exception), snackbar(main));
    }

    @Test
    public void leavingBeforeTheLoadEndsDoesNotCrash() {
        signedIn(101, 5, 3);
        leaveBeforeTheResult(new AcademicCalendar());
    }
}
