/*
 * Tests of the exam list, the exam detail screen and their bar charts. exam() and marks() insert
 * rows for student 1001, class 5, in SESSION into the two views that the screens read. open()
 * signs in and shows ExamFragment in the dashboard. rows() flattens a RecyclerView into text
 * through AppTest. bars() switches to the graphical view and renders each bar as "label=value".
 */
package in.brivatro.o3p.nps;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Test;

import in.brivatro.o3p.nps.Activity.MainActivity;
import in.brivatro.o3p.nps.Fragments.Dashboard.ExamDetailsFragment;
import in.brivatro.o3p.nps.Fragments.Dashboard.ExamFragment;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;

public class ExamsTest extends AppTest {

    /**
     * Ten days in the past, so exams given this date count as closed. An exam given null stays
     * open.
     */
    private static final java.sql.Date CLOSED = java.sql.Date.valueOf(LocalDate.now().minusDays(10));
    private MainActivity main;

    private static void exam(int etid, String type, int total, int scored, double percent, java.sql.Date closed, int order) {
        sql("INSERT INTO vwStudentScoredExamwise (AdmID, ETID, Types, GTotal, Scored, Percentage, SesID, ClassID,"
                + " isClosed, DisOrder) VALUES (1001, ?, ?, ?, ?, ?, ?, 5, ?, ?)", etid, type, total, scored, percent,
                SESSION, closed, order);
    }

    private static void marks(int etid, String subject, int total, int score) {
        sql("INSERT INTO vwStudentwiseExamwiseMarksDetails (AdmID, subName, Total, Score, SesID, ETID, ClassID)"
                + " VALUES (1001, ?, ?, ?, ?, ?, 5)", subject, total, score, SESSION, etid);
    }

    private void open() {
        signedIn(1001, 5, 51);
        main = showInDashboard(new ExamFragment());
        idle();
    }

    private String rows(int id) {
        return rows((RecyclerView) main.findViewById(id)).toString();
    }

    private void tapExam(int position) {
        tap((RecyclerView) main.findViewById(R.id.recycler_view_examFragment), position);
    }

    private String bars(int graphicalLabel) {
        // Clicking the label switches to the chart. The chart's x labels are then read by each
        // entry's x index.
        main.findViewById(graphicalLabel).performClick();
        BarChart chart = (BarChart) main.findViewById(R.id.chart);
        StringBuilder bars = new StringBuilder();
        for (BarEntry bar : chart.getData().getDataSet().getYVals()) {
            // The int cast truncates the value, so Unit Test's 75.5 percent is shown as 75.
            bars.append(chart.getData().getXVals().get(bar.getXIndex())).append('=').append((int) bar.getVal()).append(' ');
        }
        return bars.toString().trim();
    }

    /** Two closed exams, listed in DisOrder, and one not closed; subjects of two exams. */
    private void openExams() {
        // The rows are inserted out of DisOrder, so the list must sort them. Exam 3 has no closing
        // date and must not be listed.
        exam(2, "Half Yearly", 500, 400, 80.0, CLOSED, 2);
        exam(1, "Unit Test", 100, 75, 75.5, CLOSED, 1);
        exam(3, "Annual", 500, 0, 0, null, 3);
        marks(2, "English", 100, 90);
        marks(2, "Maths", 80, 60);
        marks(1, "Hindi", 100, 70);
        open();
    }

    @Test
    public void closedExamsListInOrderAndATapOpensThatExamsSubjectMarks() {
        openExams();

        // Each row is type, total, scored and percentage. Unit Test comes first because its
        // DisOrder is 1.
        assertEquals("[Unit Test 100 75 75.5, Half Yearly 500 400 80.0]", rows(R.id.recycler_view_examFragment));

        // Position 1 is Half Yearly (ETID 2), so the details show English and Maths and leave out
        // Hindi, which belongs to ETID 1.
        tapExam(1);
        assertEquals(ExamDetailsFragment.class,
                main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        // The last column is the percentage: Maths scored 60 of 80, which is 75.
        assertEquals("[English 100 90 90, Maths 80 60 75]", rows(R.id.recycler_view_examDetailsFragment));
    }

    @Test
    public void graphicalViewsHaveOneBarPerExamAndPerSubject() {
        openExams();

        assertEquals("Unit Test=75 Half Yearly=80", bars(R.id.textView_GraphicalView));
        tapExam(1);
        assertEquals("English=90 Maths=75", bars(R.id.textView_ED_GraphicalView));
    }

    @Test
    public void noClosedExamShowsTheNotFoundLayout() {
        exam(3, "Annual", 500, 0, 0, null, 3);
        open();

        // With only an open exam, the not-found layout shows, and both the table and the graph
        // toggle are gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.r_exam).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.relativeLayout_ExamFragment_TabularView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.textView_GraphicalView).getVisibility());
    }
}
