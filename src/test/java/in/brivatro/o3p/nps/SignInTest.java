/*
 * Exercises the Login tab of TabsActivity against StudentDetails rows. It checks where a correct
 * sign-in leads for one or two children, what is stored locally, and how an empty username, a
 * wrong password and an early exit are handled. The @Before method sets the current session, a
 * device registration id and one child in that session, so every test starts with a matching
 * parent. signIn fills the form, taps Login and calls idle before the test inspects toasts,
 * preferences and the next started activity.
 */
package in.brivatro.o3p.nps;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import in.brivatro.o3p.nps.Activity.GetChildren;
import in.brivatro.o3p.nps.Activity.MainActivity;
import in.brivatro.o3p.nps.Activity.TabsActivity;
import in.brivatro.o3p.nps.Database.DatabaseOperations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTest {

    @Before
    public void activeSessionAndDevice() {
        // Both preferences must exist before the tabs open. On success the device id is expected
        // to be written back to StudentDetails.DevicesID.
        prefs("Current_Session").edit().putString("current_Session", SESSION).apply();
        prefs("FireBase_RegistrationId").edit().putString("regId", "device-7").apply();
        child(101, "Asha Rao", SESSION);
    }

    @Test
    public void aParentWithOneChildSignsInToTheDashboard() {
        // A second row for the same parent, but in another session. The single stored student and
        // the jump to MainActivity show that rows from other sessions are not counted.
        child(100, "Asha Rao", "2025-26");
        Activity tabs = signIn("9800000001", "secret", false);

        assertEquals(MainActivity.class.getName(), next(tabs));
        DatabaseOperations dop = new DatabaseOperations(context());
        Cursor rows = dop.getStudentData(dop);
        assertEquals(1, rows.getCount());
        rows.close();
        assertEquals(101, prefs("Student_Details").getInt("ADMID", 0));
        assertEquals(SESSION, prefs("Student_Details").getString("SesId", null));
        assertEquals("device-7", value("SELECT DevicesID FROM StudentDetails WHERE AdmID = ?", 101));
        // Without remember ticked, Checked_Remember_me is expected to be 1, while a remembered
        // sign-in stores 1111.
        assertEquals(1, prefs("LoginDetailsPrefs").getInt("Checked_Remember_me", 0));
    }

    @Test
    public void aParentWithTwoChildrenWhoIsRememberedChoosesAChild() {
        // A second child in the current session makes the sign-in go to GetChildren instead of
        // straight to the dashboard.
        child(102, "Ravi Rao", SESSION);

        Activity tabs = signIn("9800000001", "secret", true);

        assertEquals(GetChildren.class.getName(), next(tabs));
        assertEquals(1111, prefs("LoginDetailsPrefs").getInt("Checked_Remember_me", 0));
    }

    @Test
    public void anEmptyUsernameIsRefused() {
        // The first attempt uses a wrong password and only serves to bring the form up. The
        // username is then cleared and Login tapped again.
        Activity tabs = signIn("9800000001", "guess", false);
        ((EditText) tabs.findViewById(R.id.editText_LoginFragment_Username)).setText("");
        tabs.findViewById(R.id.button_LoginFragment_Login).performClick();
        idle();

        assertTrue(ShadowToast.showedToast("Username cannot be left empty"));
        // The empty-username toast must have been shown, yet the latest toast reads No User
        // Found!!!!!!, so both messages appear and the refusal is not the last one.
        assertEquals("No User Found!!!!!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordGivesWrongCredentials() {
        Activity tabs = signIn("9800000001", "guess", false);

        assertEquals("Wrong Credentials", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tabs).getNextStartedActivity());
        // A refused sign-in must leave the Student_Details preferences empty.
        assertTrue(prefs("Student_Details").getAll().isEmpty());
    }

    @Test
    public void leavingWhileTheSignInRunsDoesNotCrash() {
        ActivityController<TabsActivity> tabs = Robolectric.buildActivity(TabsActivity.class).setup();
        idle();
        ((EditText) tabs.get().findViewById(R.id.editText_LoginFragment_Username)).setText("9800000001");
        ((EditText) tabs.get().findViewById(R.id.editText_Loginfragment_Password)).setText("secret");
        tabs.get().findViewById(R.id.button_LoginFragment_Login).performClick();
        // The activity is destroyed right after the tap, before idle lets the sign-in task deliver
        // its result. The test passes if that late result causes no throw.
        tabs.pause().stop().destroy();

        idle();
    }

    private static void child(int admissionId, String name, String session) {
        // Every row has the same mobile number and password and Status 1, so one sign-in matches
        // every child inserted.
        sql("INSERT INTO StudentDetails (AdmID, sName, Course, sPhoto, Prifix, ClassID, SectionID, SesID,"
                        + " centreName, isTransport, MobileFathers, PasswordFathers, Status) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)",
                admissionId, name, "V-A", "~/p.jpg", "Miss ", 5, 1, session, "Main", false, "9800000001", "secret", 1);
    }

    /** Opens the tabs and signs in on the Login tab. */
    private static Activity signIn(String mobile, String password, boolean remember) {
        Activity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        idle();
        ((EditText) tabs.findViewById(R.id.editText_LoginFragment_Username)).setText(mobile);
        ((EditText) tabs.findViewById(R.id.editText_Loginfragment_Password)).setText(password);
        ((CheckBox) tabs.findViewById(R.id.checkBox_LoginFragment_Remember)).setChecked(remember);
        tabs.findViewById(R.id.button_LoginFragment_Login).performClick();
        idle();
        return tabs;
    }

    private static String next(Activity activity) {
        // Gives the class name of the next started activity, or null if none was started. Reading
        // it through the shadow also takes it off the queue, so a second call sees the following
        // one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
