package in.brivatro.o3p.nps;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Test;

import in.brivatro.o3p.nps.Activity.MainActivity;
import in.brivatro.o3p.nps.Fragments.Dashboard.ExamDetailsFragment;
import in.brivatro.o3p.nps.Fragments.Dashboard.ExamFragment;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ExamsTest extends AppTest {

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

    /** Lays the list out and gives its rows, each as the texts of its cells. */
    private String rows(int id) {
        RecyclerView list = (RecyclerView) main.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            StringBuilder texts = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                if (row.getChildAt(c) instanceof TextView) {
                    texts.append(((TextView) row.getChildAt(c)).getText()).append(' ');
                }
            }
            rows.add(texts.toString().trim());
        }
        return rows.toString();
    }

    private void tapExam(int position) {
        rows(R.id.recycler_view_examFragment);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view_examFragment);
        View row = list.getChildAt(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private String bars(int graphicalLabel) {
        main.findViewById(graphicalLabel).performClick();
        BarChart chart = (BarChart) main.findViewById(R.id.chart);
        StringBuilder bars = new StringBuilder();
        for (BarEntry bar : chart.getData().getDataSet().getYVals()) {
            bars.append(chart.getData().getXVals().get(bar.getXIndex())).append('=').append((int) bar.getVal()).append(' ');
        }
        return bars.toString().trim();
    }

    /** Two closed exams, listed in DisOrder, and one not closed; subjects of two exams. */
    private void openExams() {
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

        assertEquals("[Unit Test 100 75 75.5, Half Yearly 500 400 80.0]", rows(R.id.recycler_view_examFragment));

        tapExam(1);
        assertEquals(ExamDetailsFragment.class,
                main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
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

        assertEquals(View.VISIBLE, main.findViewById(R.id.r_exam).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.relativeLayout_ExamFragment_TabularView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.textView_GraphicalView).getVisibility());
    }
}
