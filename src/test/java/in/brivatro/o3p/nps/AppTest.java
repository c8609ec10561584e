/*
 * Base class for the app's Robolectric tests. Before each test it points ConnectionClass at
 * SqlServerStandIn, resets that server, makes AsyncTasks run their background work on the calling
 * thread and clears the Snackbar queue. The helpers seed and read the server through plain JDBC,
 * store a signed-in student in SharedPreferences, open screens in MainActivity's container and
 * read what those screens show. onPostExecute runs only when the main looper is idled, so tests
 * call idle, directly or through showInDashboard and tap, before asserting on loaded data.
 */
package in.brivatro.o3p.nps;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import in.brivatro.o3p.nps.Activity.MainActivity;
import standin.SqlServerStandIn;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test on a fresh SQL Server stand-in. AsyncTasks run their background part at once,
 * and their onPostExecute on the next idle of the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * signedIn stores this session id, and parent gives it to each child row, so seeded rows must
     * use it to be found.
     */
    protected static final String SESSION = "2026-27";

    @Before
    public void freshServer() {
        // This is set before every test because ConnectionClass reads the property on each CONN
        // call, and outOfReach changes it.
        System.setProperty(ConnectionClass.DB_URL_PROPERTY, SqlServerStandIn.URL);
        SqlServerStandIn.reset();
        // With this executor the task runs inline, so doInBackground finishes inside execute. Its
        // result is still posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The support library queues a Snackbar behind one still shown by an earlier test.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "android.support.design.widget.SnackbarManager"), "sSnackbarManager", null);
    }

    /** Runs one statement on the stand-in, its values bound as parameters. */
    protected static void sql(String statement, Object... values) {
        // try-with-resources closes the statement and then the connection, so these helpers leave
        // nothing for openConnections to count. A failing statement becomes an
        // IllegalStateException, which fails the test at setup.
        try (Connection connection = SqlServerStandIn.open();
             PreparedStatement prepared = bound(connection, statement, values)) {
            prepared.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first column of the first row a query on the stand-in gives, its values bound as parameters. */
    protected static String value(String query, Object... values) {
        try (Connection connection = SqlServerStandIn.open();
             PreparedStatement prepared = bound(connection, query, values)) {
            ResultSet rs = prepared.executeQuery();
            // The result of next() is ignored. On an empty result, getString throws an
            // SQLException, which reaches the caller as an IllegalStateException.
            rs.next();
            return rs.getString(1);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PreparedStatement bound(Connection connection, String sql, Object... values) throws SQLException {
        PreparedStatement prepared = connection.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            // JDBC parameters are numbered from 1, so values[0] binds to the first question mark.
            prepared.setObject(i + 1, values[i]);
        }
        return prepared;
    }

    /** How many connections the stand-in gave out that are not closed yet. */
    protected static int openConnections() {
        return SqlServerStandIn.unclosedConnections();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Stores the student as LoginFragment does after a sign-in. */
    protected static void signedIn(int admissionId, int classId, int sectionId) {
        // apply updates the in-memory preferences at once, so a screen opened right after this
        // call already sees the student.
        prefs("Student_Details").edit()
                .putString("Student_Name", "Asha Rao")
                .putString("Student_Class", "V-A")
                .putInt("ADMID", admissionId)
                .putInt("ClassId", classId)
                .putInt("SectionId", sectionId)
                .putString("SesId", SESSION)
                .putString("Prefix", "Miss")
                .apply();
        // The parent's mobile number goes into a separate preference file from the student's
        // details.
        prefs("LoginDetailsPrefs").edit().putString("Parent_Mobile", "9800000001").apply();
    }

    /** A parent with one child of class 5, section 1, signed up with the password "secret". */
    protected static void parent(int admissionId, String mobile) {
        // The thirteen values bind to the columns in the order listed: the child gets class 5,
        // section 1, SESSION, no transport, the given mobile, the password "secret" and Status 1.
        sql("INSERT INTO StudentDetails (AdmID, sName, Course, sPhoto, Prifix, ClassID, SectionID, SesID,"
                        + " centreName, isTransport, MobileFathers, PasswordFathers, Status) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)",
                admissionId, "Asha Rao", "V-A", "~/p.jpg", "Miss", 5, 1, SESSION, "Main", false, mobile, "secret", 1);
    }

    /** Runs the step with the school server out of reach, then points the app at the stand-in again. */
    protected static <T> T outOfReach(Supplier<T> step) {
        // No registered driver accepts this URL, so getConnection throws an SQLException and CONN
        // returns null, as it does for a dead server.
        System.setProperty(ConnectionClass.DB_URL_PROPERTY, "jdbc:unreachable:school");
        try {
            return step.get();
        } finally {
            // The finally block restores the URL even when the step throws, so later steps in the
            // same test reach the server again.
            System.setProperty(ConnectionClass.DB_URL_PROPERTY, SqlServerStandIn.URL);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the dashboard and shows the screen in its container, as a tile or the drawer does. */
    protected static MainActivity showInDashboard(Fragment screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commit is asynchronous. idle runs the transaction and then any onPostExecute that the
        // screen's task posted.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).commit();
        idle();
        return main;
    }

    /** Leaves the screen in the dashboard's container for a blank one. */
    protected static void leave(MainActivity main) {
        // commitNow detaches the screen synchronously, so it is gone before any queued task result
        // is delivered.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, new Fragment()).commitNow();
    }

    /** Shows the screen in the dashboard, leaves it before its task's result comes, then lets the result come. */
    protected static void leaveBeforeTheResult(Fragment screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commitNow starts the screen without idling the looper. The task's result waits on the
        // looper until the idle that follows leave.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).commitNow();
        leave(main);
        idle();
    }

    private static void layOut(RecyclerView list) {
        // A fixed 1080 by 1920 size makes the RecyclerView create children only for the rows that
        // fit. rows and tap therefore see only those rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Lays the list out and gives its rows, each as the texts of its cells. */
    protected static List<String> rows(RecyclerView list) {
        layOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            StringBuilder texts = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                if (row.getChildAt(c) instanceof TextView) {
                    // Only TextView cells count, each followed by a space that trim removes at the
                    // end. Cells "A" and "B" give "A B".
                    texts.append(((TextView) row.getChildAt(c)).getText()).append(' ');
                }
            }
            rows.add(texts.toString().trim());
        }
        return rows;
    }

    /** Lays the list out and taps the middle of the item at position. */
    protected static void tap(RecyclerView list, int position) {
        layOut(list);
        View item = list.getLayoutManager().findViewByPosition(position);
        // getX and getY are relative to the list, which is the item's parent. The centre is
        // therefore already in the coordinates that dispatchTouchEvent expects.
        float x = item.getX() + item.getWidth() / 2f, y = item.getY() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap. The view posts the click on
        // the up event, so the idle after this is what runs it.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The text of the Snackbar the activity shows, or null. */
    protected static String snackbar(Activity activity) {
        // Looks up the Snackbar's text view by its support-design id. When no Snackbar is shown,
        // the lookup finds nothing and the method returns null.
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
