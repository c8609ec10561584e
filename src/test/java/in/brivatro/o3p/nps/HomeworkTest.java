/*
 * Tests of the homework fragment in the dashboard. The tests cover the per-day list filtered by
 * section and session, the previous and next day buttons, the image dialog, and the empty states.
 * homework() inserts rows. open() signs in student 1001 in section 51, shows the fragment and
 * returns its list. shown() renders the date label followed by the rows, which gives one string to
 * compare against.
 */
package in.brivatro.o3p.nps;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import in.brivatro.o3p.nps.Activity.MainActivity;
import in.brivatro.o3p.nps.Fragments.Dashboard.HomeworkFragment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class HomeworkTest extends AppTest {

    private static final LocalDate TODAY = LocalDate.now();
    private MainActivity main;

    /**
     * Inserts one homework row. image may be null, and session and section decide which student
     * sees it.
     */
    private static void homework(String subject, String text, String image, String session, int section, LocalDate day) {
        sql("INSERT INTO vwHomeWorks (SubName, Description, ImgPath, SesID, SectionID, HWDate) VALUES (?, ?, ?, ?, ?, ?)",
                subject, text, image, session, section, java.sql.Date.valueOf(day));
    }

    private ListView open() {
        signedIn(1001, 5, 51);
        main = showInDashboard(new HomeworkFragment());
        idle();
        return (ListView) main.findViewById(R.id.listView_HomeworkFragment_SubjectList);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The shown day and its rows as "subject: description". */
    private String shown() {
        ListView list = (ListView) main.findViewById(R.id.listView_HomeworkFragment_SubjectList);
        List<String> rows = new ArrayList<>();
        // The loop only reads rows while the list is visible, so a hidden list renders as "[]".
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.textView_HomeworkListItem_SubjectName)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.textView_HomeworkListItem_Description)).getText());
        }
        return text(R.id.textView_HomeworkFragment_Date) + " " + rows;
    }

    private static String day(LocalDate day) {
        // Uses the same dd-MM-yyyy form as the date label on screen.
        return day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    @Test
    public void todaysHomeworkOfTheSectionAndSessionIsListed() {
        homework("English", "Write an essay", null, SESSION, 51, TODAY);
        homework("Maths", "Table of 7", null, SESSION, 51, TODAY);
        // Only English and Maths match. Science is for section 52, Hindi is in another session,
        // and Art is dated yesterday.
        homework("Science", "Other section", null, SESSION, 52, TODAY);
        homework("Hindi", "Other session", null, "2025-26", 51, TODAY);
        homework("Art", "Yesterday", null, SESSION, 51, TODAY.minusDays(1));
        open();

        assertEquals(day(TODAY) + " [English: Write an essay, Maths: Table of 7]", shown());
    }

    @Test
    public void previousLoadsTheDayBeforeAndNextBackToTodayHidesItself() {
        homework("English", "Today", null, SESSION, 51, TODAY);
        homework("Art", "Yesterday", null, SESSION, 51, TODAY.minusDays(1));
        open();
        View next = main.findViewById(R.id.textView_HomeworkFragment_Next);
        // On today's date the next button is hidden.
        assertEquals(View.INVISIBLE, next.getVisibility());

        main.findViewById(R.id.textView_HomeworkFragment_Previous).performClick();
        idle();
        assertEquals(day(TODAY.minusDays(1)) + " [Art: Yesterday]", shown());
        assertEquals(View.VISIBLE, next.getVisibility());
        // The next button's label is the date it moves to.
        assertEquals(day(TODAY), text(R.id.textView_HomeworkFragment_Next));

        next.performClick();
        idle();
        assertEquals(day(TODAY) + " [English: Today]", shown());
        assertEquals(View.INVISIBLE, next.getVisibility());
    }

    @Test
    public void aRowWithAnImageOpensTheDialogWithItsTextAndImage() {
        homework("English", "Read chapter 2", null, SESSION, 51, TODAY);
        homework("Maths", "Solve the sums", "~/HomeWork/sums.jpg", SESSION, 51, TODAY);
        ListView list = open();

        // Row 0 has no image, so a click on it must open no dialog.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertNull(ShadowDialog.getLatestDialog());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Solve the sums", ((TextView) dialog.findViewById(R.id.textView_NotificationTitleDialog)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.imageView_NotificationActivityDialog).getVisibility());
        // The stored "~" path is turned into an address under the school URL.
        assertEquals(context().getString(R.string.schoolURL) + "/HomeWork/sums.jpg",
                ((ListData) list.getAdapter().getItem(1)).getImageUrl());

        // The picture comes after the first measure, as Glide sets it, and is still fitted to the view.
        ImageView image = (ImageView) dialog.findViewById(R.id.imageView_NotificationActivityDialog);
        // The image is measured once empty, then again after a 200×200 bitmap arrives. This mimics
        // a picture that loads late.
        int width = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), height = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        image.setImageDrawable(null);
        image.measure(width, height);
        image.setImageDrawable(new BitmapDrawable(context().getResources(), Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        image.measure(width, height);
        image.layout(0, 0, 400, 800);
        float[] matrix = new float[9];
        image.getImageMatrix().getValues(matrix);
        // A scale of 2 is 400 / 200. A y offset of 200 is (800 − 400) / 2, which centres the
        // scaled picture vertically.
        assertEquals(2f, matrix[Matrix.MSCALE_X], 0f);
        assertEquals(200f, matrix[Matrix.MTRANS_Y], 0f);
    }

    @Test
    public void noHomeworkShowsTheNoDataLayout() {
        // The only homework is from yesterday, so today shows the no-data layout and an empty
        // list.
        homework("Art", "Yesterday", null, SESSION, 51, TODAY.minusDays(1));
        open();

        assertEquals(View.VISIBLE, main.findViewById(R.id.r_homework).getVisibility());
        assertEquals(day(TODAY) + " []", shown());
    }

    @Test
    public void withNoStudentStoredShowsTheNoDataLayout() {
        // No student is signed in and the looper is not idled; the no-data layout must show
        // anyway.
        main = showInDashboard(new HomeworkFragment());

        assertEquals(View.VISIBLE, main.findViewById(R.id.r_homework).getVisibility());
    }
}
