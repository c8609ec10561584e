/*
 * Verifies PunchFragment's list of a student's exam scores, read from vwStudentScoredExamwise, and
 * the no-data layout it shows when the student has none. Rows are inserted first, then signedIn is
 * called with the same AdmID 101 and ClassID 5 that the rows carry, and only then is the fragment
 * shown.
 */
package in.brivatro.o3p.nps;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import in.brivatro.o3p.nps.Activity.MainActivity;
import in.brivatro.o3p.nps.Fragments.Dashboard.PunchFragment;

import java.sql.Date;
import java.time.LocalDate;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class PunchFragmentTest extends AppTest {

    /**
     * The order argument fills both ETID and DisOrder. Percentage is derived as scored * 100 /
     * total, so 410 of 500 stores 82.0.
     */
    private static void score(int order, String type, int total, int scored, Date closed) {
        sql("INSERT INTO vwStudentScoredExamwise (AdmID, ETID, Types, GTotal, Scored, Percentage, SesID, ClassID, isClosed, DisOrder)"
                + " VALUES (101, ?, ?, ?, ?, ?, ?, 5, ?, ?)", order, type, total, scored, scored * 100.0 / total, SESSION, closed, order);
    }

    @Test
    public void listsTheStudentsClosedExamScores() {
        Date closed = Date.valueOf(LocalDate.now());
        score(2, "Half Yearly", 500, 410, closed);
        score(1, "Unit Test 1", 100, 75, closed);
        // This exam has a null isClosed date and must be left out, so only two of the three rows
        // are listed. They appear by DisOrder, not by insertion order.
        score(3, "Annual", 500, 0, null);
        signedIn(101, 5, 3);

        MainActivity main = showInDashboard(new PunchFragment());

        assertEquals(View.VISIBLE, main.findViewById(R.id.relativeLayout_PunchFragment_Content).getVisibility());
        RecyclerView scores = (RecyclerView) main.findViewById(R.id.recycler_view_punchFragment);
        assertEquals(2, scores.getAdapter().getItemCount());
        List<String> rows = rows(scores);
        assertEquals("Unit Test 1 100 75 75.0", rows.get(0));
        assertEquals("Half Yearly 500 410 82.0", rows.get(1));
    }

    @Test
    public void withoutScoresShowsTheNoDataLayout() {
        signedIn(101, 5, 3);

        // With no rows inserted, the r_punch layout must be the one shown.
        View noData = showInDashboard(new PunchFragment()).findViewById(R.id.r_punch);

        assertEquals(View.VISIBLE, noData.getVisibility());
    }
}
