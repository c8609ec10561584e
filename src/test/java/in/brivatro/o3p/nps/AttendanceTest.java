/*
 * Opens AttendanceFragment in the dashboard for a stored student and checks the month grid. It
 * checks the month heading, each day's cell colour for the marks in StudentAttendance, and the
 * previous and next buttons. Rows are keyed to admission 1001, class 5 and SESSION, which match
 * what open stores through signedIn. Dates are taken from today, so the tests follow the current
 * month.
 */
package in.brivatro.o3p.nps;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

import in.brivatro.o3p.nps.Activity.MainActivity;
import in.brivatro.o3p.nps.Fragments.Dashboard.AttendanceFragment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

public class AttendanceTest extends AppTest {

    /**
     * All the tests share this one date, taken when the class is initialised.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private MainActivity main;

    private static void attendance(LocalDate day, String status) {
        // AdmID 1001 and ClassID 5 are literals here and must stay equal to the values in open's
        // signedIn call.
        sql("INSERT INTO StudentAttendance (Dates, AttStatus, AdmID, SesID, ClassID) VALUES (?, ?, 1001, ?, 5)",
                java.sql.Date.valueOf(day), status, SESSION);
    }

    private void open() {
        signedIn(1001, 5, 51);
        main = showInDashboard(new AttendanceFragment());
        // The second idle lets any work posted while the first results were handled run before the
        // grid is read.
        idle();
    }

    /** The colour of the day's cell in the grid, -1 when the grid shows another month. */
    private int mark(LocalDate day) {
        GridView grid = (GridView) main.findViewById(R.id.gv_calendar);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The adapter's items are date texts in the zero-padded year-month-day form, which is
            // the form LocalDate.toString produces.
            if (day.toString().equals(grid.getAdapter().getItem(i))) {
                TextView cell = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.date);
                // The cell shows the day number without padding, so the third day reads "3".
                assertEquals(String.valueOf(day.getDayOfMonth()), cell.getText().toString());
                // This assumes the cell's background is a ColorDrawable. A day with no attendance
                // row gives colour 0.
                return ((ColorDrawable) cell.getBackground()).getColor();
            }
        }
        return -1;
    }

    private int color(int id) {
        return context().getResources().getColor(id);
    }

    private void assertMonth(LocalDate day) {
        // Locale.US keeps the English month name whatever the default locale is.
        assertEquals(day.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US)),
                ((TextView) main.findViewById(R.id.tv_month)).getText().toString());
    }

    @Test
    public void thisMonthsDaysAreMarkedPresentAbsentAndHoliday() {
        attendance(TODAY.withDayOfMonth(1), "P");
        attendance(TODAY.withDayOfMonth(2), "A");
        attendance(TODAY.withDayOfMonth(3), "H");
        open();

        assertMonth(TODAY);
        assertEquals(color(R.color.calendar_present), mark(TODAY.withDayOfMonth(1)));
        assertEquals(color(R.color.calendar_absent), mark(TODAY.withDayOfMonth(2)));
        assertEquals(color(R.color.calendar_holiday), mark(TODAY.withDayOfMonth(3)));
        assertEquals(0, mark(TODAY.withDayOfMonth(4)));
    }

    @Test
    public void previousShowsLastMonthAndNextIsShownOnlyAfterGoingBack() {
        // Day 5 exists in every month, so this date is valid whatever the current month is.
        LocalDate lastMonth = TODAY.minusMonths(1).withDayOfMonth(5);
        attendance(lastMonth, "A");
        open();
        View next = main.findViewById(R.id.Ib_next);
        // The next button is hidden while the grid shows the current month.
        assertEquals(View.INVISIBLE, next.getVisibility());

        main.findViewById(R.id.ib_prev).performClick();
        assertMonth(lastMonth);
        assertEquals(color(R.color.calendar_absent), mark(lastMonth));
        // Today's cell is not found in last month's grid, so mark returns -1.
        assertEquals(-1, mark(TODAY));
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();
        assertMonth(TODAY);
        assertEquals(-1, mark(lastMonth));
        assertEquals(View.INVISIBLE, next.getVisibility());
    }

    @Test
    public void opensWithNoStudentStored() {
        // No student is stored, so the screen opens with empty preferences and still shows the
        // current month.
        main = showInDashboard(new AttendanceFragment());
        idle();
        assertMonth(TODAY);
    }

    @Test
    public void aFailedQueryAfterTheUserLeftDoesNotCrash() {
        // With the table dropped, the query fails, and the failure arrives after the fragment has
        // been replaced.
        sql("DROP TABLE StudentAttendance");
        signedIn(1001, 5, 51);
        leaveBeforeTheResult(new AttendanceFragment());
    }
}
