/*
 * Covers the start of SplashScreen: the expiry check against the server's own rows, then the
 * IsSessionChanged task that decides whether a remembered login survives. Tests that reach the
 * session check start it by hand with execute after setup and drain it with idle. They then
 * advance the main looper two seconds, because the next activity is only started after that delay.
 */
package in.brivatro.o3p.nps;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.brivatro.o3p.nps.Activity.GetChildren;
import in.brivatro.o3p.nps.Activity.SplashScreen;
import in.brivatro.o3p.nps.Activity.WelcomeActivity;
import in.brivatro.o3p.nps.Database.DatabaseOperations;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends AppTest {

    @Test
    public void startOnTheServersOwnRowsSaysTheAppHasExpired() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Two seconds of looper time lets the splash finish its checks and post its message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("Applicaton Expired", snackbar(splash));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Even though the start stops at the expiry message, it still stores the update version
        // and both logo URLs built from schoolURL.
        assertEquals("1.0", prefs("Current_UPDATED").getString("Current_UPDATED", null));
        String schoolUrl = context().getString(R.string.schoolURL);
        assertEquals(schoolUrl + "/AndroidImages/SchoolLogo/school_logo.png",
                prefs("schoolImages").getString("school_logo", null));
        assertEquals(schoolUrl + "/AndroidImages/SchoolLogo/vertical_logo.png",
                prefs("schoolImages").getString("vertical_logo", null));
    }

    @Test
    public void aNewSessionWipesTheStoredLoginAndWelcomesAfterTwoSeconds() {
        rememberedLoginIn("2025-26");
        // First-time launch is set to false here, so the later assertion shows the session change
        // turns it back to true.
        new PrefManager(context()).setFirstTimeLaunch(false);

        Intent next = nextAfterSessionCheck();

        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // A changed session must clear the stored student row and both login preferences and reset
        // first-time launch, which is why WelcomeActivity follows. It also records SESSION as the
        // current session.
        assertEquals(0, studentRows());
        assertTrue(prefs("Student_Details").getAll().isEmpty());
        assertTrue(prefs("LoginDetailsPrefs").getAll().isEmpty());
        assertTrue(new PrefManager(context()).isFirstTimeLaunch());
        assertEquals(SESSION, prefs("Current_Session").getString("current_Session", null));
    }

    @Test
    public void theSameSessionWithARememberedLoginGoesToTheChildren() {
        rememberedLoginIn(SESSION);

        Intent next = nextAfterSessionCheck();

        assertEquals(GetChildren.class.getName(), next.getComponent().getClassName());
        assertEquals(1, studentRows());
        // The same session keeps the stored row and the remembered value 1111.
        assertEquals(1111, prefs("LoginDetailsPrefs").getInt("Checked_Remember_me", 0));
    }

    @Test
    public void anUnreachableServerDuringTheSessionCheckSaysSomethingWentWrong() {
        rememberedLoginIn(SESSION);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Only the session check runs out of reach; the splash itself was built with the server
        // available.
        outOfReach(() -> splash.new IsSessionChanged().execute());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the expiry message gives way

        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("Something went wrong, please try after some time", snackbar(splash));
        // After the failure the stored student stays, and no next screen is started.
        assertEquals(1, studentRows());
    }

    /** A signed-in parent who ticked "remember me", the child stored for the given session. */
    private static void rememberedLoginIn(String session) {
        // signedIn writes the base login first; SesId is then overwritten with the session under
        // test.
        signedIn(101, 5, 1);
        prefs("Student_Details").edit().putString("SesId", session).apply();
        prefs("LoginDetailsPrefs").edit().putInt("Checked_Remember_me", 1111).apply();
        DatabaseOperations dop = new DatabaseOperations(context());
        // Stores one student row tagged with the given session, through the app's own
        // DatabaseOperations.
        dop.putStudentData(dop, "Asha Rao", "V-A", "~/p.jpg", 101, 1, 5, session, false, "Miss");
    }

    /** Starts the splash, runs the session check behind the expiry check, then waits 2 s. */
    private static Intent nextAfterSessionCheck() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        splash.new IsSessionChanged().execute();
        idle();
        // Nothing may be started before the two-second delay has passed.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(splash).getNextStartedActivity();
    }

    private static int studentRows() {
        DatabaseOperations dop = new DatabaseOperations(context());
        // The cursor is closed after counting, so repeated calls don't leave cursors open.
        android.database.Cursor rows = dop.getStudentData(dop);
        int count = rows.getCount();
        rows.close();
        return count;
    }
}
