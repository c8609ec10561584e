package in.brivatro.o3p.nps;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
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

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test on a fresh SQL Server stand-in. AsyncTasks run their background part at once,
 * and their onPostExecute on the next idle of the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String SESSION = "2026-27";

    @Before
    public void freshServer() {
        System.setProperty(ConnectionClass.DB_URL_PROPERTY, SqlServerStandIn.URL);
        SqlServerStandIn.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The support library queues a Snackbar behind one still shown by an earlier test.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "android.support.design.widget.SnackbarManager"), "sSnackbarManager", null);
    }

    /** Runs one statement on the stand-in, its values bound as parameters. */
    protected static void sql(String statement, Object... values) {
        try (Connection connection = SqlServerStandIn.open();
             PreparedStatement prepared = connection.prepareStatement(statement)) {
            for (int i = 0; i < values.length; i++) {
                prepared.setObject(i + 1, values[i]);
            }
            prepared.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first column of the first row a query on the stand-in gives, its values bound as parameters. */
    protected static String value(String query, Object... values) {
        try (Connection connection = SqlServerStandIn.open();
             PreparedStatement prepared = connection.prepareStatement(query)) {
            for (int i = 0; i < values.length; i++) {
                prepared.setObject(i + 1, values[i]);
            }
            ResultSet rs = prepared.executeQuery();
            rs.next();
            return rs.getString(1);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Stores the student as LoginFragment does after a sign-in. */
    protected static void signedIn(int admissionId, int classId, int sectionId) {
        prefs("Student_Details").edit()
                .putString("Student_Name", "Asha Rao")
                .putString("Student_Class", "V-A")
                .putInt("ADMID", admissionId)
                .putInt("ClassId", classId)
                .putInt("SectionId", sectionId)
                .putString("SesId", SESSION)
                .putString("Prefix", "Miss")
                .apply();
        prefs("LoginDetailsPrefs").edit().putString("Parent_Mobile", "9800000001").apply();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the dashboard and shows the screen in its container, as a tile or the drawer does. */
    protected static MainActivity showInDashboard(Fragment screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).commit();
        idle();
        return main;
    }

    /** The text of the Snackbar the activity shows, or null. */
    protected static String snackbar(Activity activity) {
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
