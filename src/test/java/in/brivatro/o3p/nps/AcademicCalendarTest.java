package in.brivatro.o3p.nps;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import in.brivatro.o3p.nps.Fragments.AcademicCalendar;

import java.sql.Date;

import static org.junit.Assert.assertEquals;

public class AcademicCalendarTest extends AppTest {

    private static void holiday(String description, String date, String session) {
        sql("INSERT INTO AcademicCalendar (Description, HDates, SesID) VALUES (?, ?, ?)", description, Date.valueOf(date), session);
    }

    @Test
    public void listsTheSessionsHolidaysInDateOrder() {
        holiday("Diwali", "2026-11-08", SESSION);
        holiday("Independence Day", "2026-08-15", SESSION);
        holiday("Christmas", "2025-12-25", "2025-26");
        signedIn(101, 5, 3);

        RecyclerView list = (RecyclerView) showInDashboard(new AcademicCalendar()).findViewById(R.id.recycler_view_academicCalendarFragment);

        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("15-08-2026 Independence Day", row(list, 0));
        assertEquals("08-11-2026 Diwali", row(list, 1));
    }

    @Test
    public void withoutHolidaysSaysNoDataAvailable() {
        signedIn(101, 5, 3);

        assertEquals("No Data Available", snackbar(showInDashboard(new AcademicCalendar())));
    }

    private static String row(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.textView_AcademicCalendar_Date)).getText() + " "
                + ((TextView) row.findViewById(R.id.textView_AcademicCalendar_Title)).getText();
    }
}
