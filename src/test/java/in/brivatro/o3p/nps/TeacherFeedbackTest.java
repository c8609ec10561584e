/*
 * Checks TeacherFeedback's bar chart of a student's four performance grades from
 * vwStudentPerformance, and the layout it shows when the student has none. Both tests sign in with
 * ClassID 5 and only change the admission id; NAME_ASCENDING fixes the order the two run in.
 */
package in.brivatro.o3p.nps;

import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import in.brivatro.o3p.nps.Fragments.Dashboard.TeacherFeedback;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Named in run order: the student without feedback comes after one with grades, in the same JVM. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TeacherFeedbackTest extends AppTest {

    @Test
    public void a_theFourGradesBecomeFourBarsInOrder() {
        // The grades 7, 9, 6 and 8 are expected as bars at x indexes 0 to 3, in the column order
        // NonAcademicPerformance, Academic, PersonalAttitude, TeamAttitude.
        sql("INSERT INTO vwStudentPerformance (AdmID, SesID, NonAcademicPerformance, Academic, PersonalAttitude, TeamAttitude)"
                + " VALUES (101, ?, 7, 9, 6, 8)", SESSION);
        signedIn(101, 5, 3);

        BarChart chart = (BarChart) showInDashboard(new TeacherFeedback()).findViewById(R.id.chart);

        assertEquals(Arrays.asList("Non Academic", "Academic", "Personal Attitude", "Team Attitude"), chart.getData().getXVals());
        String bars = "";
        for (BarEntry bar : chart.getData().getDataSet().getYVals()) {
            bars += bar.getXIndex() + ":" + bar.getVal() + " ";
        }
        assertEquals("0:7.0 1:9.0 2:6.0 3:8.0 ", bars);
    }

    @Test
    public void b_aStudentWithoutFeedbackGetsTheNoFeedbackLayout() {
        // The only row this class inserts is for AdmID 101, so 102 has none and r_feedback must be
        // visible.
        signedIn(102, 5, 3);

        View noFeedback = showInDashboard(new TeacherFeedback()).findViewById(R.id.r_feedback);

        assertEquals(View.VISIBLE, noFeedback.getVisibility());
    }
}
