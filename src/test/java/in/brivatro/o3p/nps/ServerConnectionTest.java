/*
 * Opens, one at a time, every screen that talks to the school server and checks two things. The
 * first is that each screen leaves no database connection open behind it. The second is that each
 * shows the exception message when the server can't be reached. screens builds an ordered map of
 * names to suppliers that open a screen and carry out its action, and the connection test adds
 * three write actions to it. Before each entry the server is reset and a parent signed in, so
 * entries never see each other's rows or connections.
 */
package in.brivatro.o3p.nps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.RatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.brivatro.o3p.nps.Activity.AboutDeveloper;
import in.brivatro.o3p.nps.Activity.ChangePasswordActivity;
import in.brivatro.o3p.nps.Activity.GalleryImageSlider;
import in.brivatro.o3p.nps.Activity.TabsActivity;
import in.brivatro.o3p.nps.Fragments.AcademicCalendar;
import in.brivatro.o3p.nps.Fragments.ChangePasswordFragment;
import in.brivatro.o3p.nps.Fragments.Dashboard.AttendanceFragment;
import in.brivatro.o3p.nps.Fragments.Dashboard.ExamDetailsFragment;
import in.brivatro.o3p.nps.Fragments.Dashboard.ExamFragment;
import in.brivatro.o3p.nps.Fragments.Dashboard.FeeActivity;
import in.brivatro.o3p.nps.Fragments.Dashboard.FeeFragment;
import in.brivatro.o3p.nps.Fragments.Dashboard.HomeworkFragment;
import in.brivatro.o3p.nps.Fragments.Dashboard.MonthlyCalendarFragment;
import in.brivatro.o3p.nps.Fragments.Dashboard.NoticeFragment;
import in.brivatro.o3p.nps.Fragments.Dashboard.PunchFragment;
import in.brivatro.o3p.nps.Fragments.Dashboard.TeacherFeedback;
import in.brivatro.o3p.nps.Fragments.Dashboard.TimeTableFragment;
import in.brivatro.o3p.nps.Fragments.ParentFeedback;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ServerConnectionTest extends AppTest {

    /** Each screen that reads the school server, and the sign-in, as a parent opens them. */
    private static Map<String, Supplier<Activity>> screens() {
        // LinkedHashMap keeps insertion order, so the screens always run in the order listed.
        Map<String, Supplier<Activity>> screens = new LinkedHashMap<>();
        screens.put("academic calendar", () -> showInDashboard(new AcademicCalendar()));
        screens.put("parent feedback", () -> showInDashboard(new ParentFeedback()));
        screens.put("attendance", () -> showInDashboard(new AttendanceFragment()));
        screens.put("exams", () -> showInDashboard(new ExamFragment()));
        screens.put("exam marks", () -> {
            Bundle exam = new Bundle();
            // ExamDetailsFragment is given its exam id in its arguments under the key ETID, here
            // the value 2.
            exam.putInt("ETID", 2);
            ExamDetailsFragment marks = new ExamDetailsFragment();
            marks.setArguments(exam);
            return showInDashboard(marks);
        });
        screens.put("fees", () -> showInDashboard(new FeeFragment()));
        screens.put("homework", () -> showInDashboard(new HomeworkFragment()));
        screens.put("monthly calendar", () -> showInDashboard(new MonthlyCalendarFragment()));
        screens.put("notices", () -> showInDashboard(new NoticeFragment()));
        screens.put("exam punch", () -> showInDashboard(new PunchFragment()));
        screens.put("teacher feedback", () -> showInDashboard(new TeacherFeedback()));
        screens.put("timetable", () -> {
            // The first row has a null day and puts 08:00 in p1. The second is tagged with today's
            // short English day name, so there is a row for the current day.
            String row = "INSERT INTO vwSndTimeTable (classes, Section, p1, days, SesID, SectionID, ClassID, DisOrder) VALUES ('V', 'A', ?, ?, ?, 51, 5, 1)";
            sql(row, "08:00", null, SESSION);
            sql(row, "English", LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH), SESSION);
            return showInDashboard(new TimeTableFragment());
        });
        screens.put("fee receipts", () -> started(FeeActivity.class, null));
        screens.put("about", () -> started(AboutDeveloper.class, null));
        screens.put("gallery", () -> started(GalleryImageSlider.class, new Intent(context(), GalleryImageSlider.class).putExtra("GCID", 1)));
        screens.put("news", () -> started(TabsActivity.class, null));
        screens.put("contacts", () -> {
            // quiet waits out the message the tabs show on opening, so any later snackbar read
            // belongs to this entry's own action.
            Activity tabs = quiet(started(TabsActivity.class, null));
            ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(2);
            idle();
            return tabs;
        });
        screens.put("sign in", () -> {
            // The current session is put into preferences before the tabs open, as the sign-in
            // runs against it.
            prefs("Current_Session").edit().putString("current_Session", SESSION).apply();
            Activity tabs = quiet(started(TabsActivity.class, null));
            ((EditText) tabs.findViewById(R.id.editText_LoginFragment_Username)).setText("9800000001");
            ((EditText) tabs.findViewById(R.id.editText_Loginfragment_Password)).setText("secret");
            tabs.findViewById(R.id.button_LoginFragment_Login).performClick();
            idle();
            return tabs;
        });
        return screens;
    }

    @Test
    public void everyScreenAndChangeClosesItsConnections() {
        Map<String, Supplier<Activity>> screens = screens();
        // Write actions are added only to this test's copy of the map; the out-of-reach test keeps
        // to the screens' loading paths.
        screens.put("password reset", () -> {
            Activity reset = started(ChangePasswordActivity.class, new Intent(context(), ChangePasswordActivity.class).putExtra("MobileNumber", "9800000001"));
            ((EditText) reset.findViewById(R.id.editText_UserPassword)).setText("fresh1");
            reset.findViewById(R.id.button_changePass).performClick();
            idle();
            return reset;
        });
        screens.put("password change", () -> {
            Activity main = showInDashboard(new ChangePasswordFragment());
            ((EditText) main.findViewById(R.id.editText_ChangePasswordFragment_Password)).setText("fresh1");
            ((EditText) main.findViewById(R.id.editText_ChangePasswordFragment_ConfirmPassword)).setText("fresh1");
            main.findViewById(R.id.button_ChangePasswordFragment_ChangePassword).performClick();
            idle();
            return main;
        });
        screens.put("feedback submit", () -> {
            Activity main = showInDashboard(new ParentFeedback());
            for (int bar : ParentFeedbackTest.BARS) {
                ((RatingBar) main.findViewById(bar)).setRating(4);
            }
            main.findViewById(R.id.button_submitFeedback).performClick();
            idle();
            return main;
        });

        for (Map.Entry<String, Supplier<Activity>> screen : screens.entrySet()) {
            // The server is reset for each entry. The count is taken after signing in, so only
            // connections opened by the screen itself are compared.
            freshServer();
            signedIn(101, 5, 51);
            parent(101, "9800000001");
            int open = openConnections();
            screen.getValue().get();
            // The key is the assertion message, so a failure names the screen that left a
            // connection open.
            assertEquals(screen.getKey(), open, openConnections());
        }
    }

    /** Each screen shows the error when the server can't be reached, not an empty result or wrong credentials. */
    @Test
    public void everyScreenSaysSomethingWentWrongWhenTheServerIsOutOfReach() {
        for (Map.Entry<String, Supplier<Activity>> screen : screens().entrySet()) {
            freshServer();
            signedIn(101, 5, 51);
            // outOfReach runs the supplier with the server cut off and returns its activity. That
            // activity's snackbar must carry the exception string, not an empty result or a
            // credentials message.
            assertEquals(screen.getKey(), context().getString(R.string.exception), snackbar(outOfReach(screen.getValue())));
        }
    }

    private static Activity started(Class<? extends Activity> screen, Intent intent) {
        // idle after setup lets the screen's background load finish before the caller reads the
        // screen.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Lets the message the news tab shows on opening go, so that the next one is seen. */
    private static Activity quiet(Activity tabs) {
        // Advances the main looper five seconds, long enough for the first snackbar to go, and
        // then asserts that none is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(snackbar(tabs));
        return tabs;
    }
}
