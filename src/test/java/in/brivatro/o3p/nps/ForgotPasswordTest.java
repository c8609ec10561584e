/*
 * Tests of the forgot-password flow: mobile number, then OTP, then new password, then signing in
 * with it. next() builds a screen from an intent, types into one field, clicks one button and
 * idles. It returns the intent the screen started, or null when it started none. The happy path
 * chains these returns, passing each screen's intent to the next screen. Rows not touched by a
 * change are expected to keep the password "secret".
 */
package in.brivatro.o3p.nps;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import in.brivatro.o3p.nps.Activity.ChangePasswordActivity;
import in.brivatro.o3p.nps.Activity.ForgotPssword;
import in.brivatro.o3p.nps.Activity.MainActivity;
import in.brivatro.o3p.nps.Activity.OTP_Activity;
import in.brivatro.o3p.nps.Activity.TabsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ForgotPasswordTest extends AppTest {

    @Test
    public void aParentSetsANewPasswordAfterTheOtpAndSignsInWithIt() {
        // Two parents are stored, so the test can prove that only the matching row changes.
        parent(101, "9800000001");
        parent(102, "9800000002");

        Intent otp = next(ForgotPssword.class, null, R.id.editText_forgot_mobile, "9800000001", R.id.button_forgot_sendOtp);
        assertEquals(OTP_Activity.class.getName(), otp.getComponent().getClassName());
        assertEquals("9800000001", otp.getStringExtra("MobileNumber"));

        // The OTP is read back from the extra the previous screen set, so the test never needs to
        // know how it was made.
        Intent change = next(OTP_Activity.class, otp, R.id.editText_otp_usernumber, otp.getStringExtra("OTP"), R.id.button_SubmitOTP);
        assertEquals(ChangePasswordActivity.class.getName(), change.getComponent().getClassName());

        Intent tabs = next(ChangePasswordActivity.class, change, R.id.editText_UserPassword, "fresh1", R.id.button_changePass);
        assertEquals(TabsActivity.class.getName(), tabs.getComponent().getClassName());
        assertEquals("fresh1", value("SELECT PasswordFathers FROM StudentDetails WHERE AdmID = ?", 101));
        // The other parent's password must stay unchanged.
        assertEquals("secret", value("SELECT PasswordFathers FROM StudentDetails WHERE AdmID = ?", 102));

        // The login screen gets the current session in prefs before it is built.
        prefs("Current_Session").edit().putString("current_Session", SESSION).apply();
        Activity login = Robolectric.buildActivity(TabsActivity.class, tabs).setup().get();
        ((EditText) login.findViewById(R.id.editText_LoginFragment_Username)).setText("9800000001");
        // The username is typed above, and the overload that takes an activity fills in the
        // password and taps Login.
        Intent main = next(login, R.id.editText_Loginfragment_Password, "fresh1", R.id.button_LoginFragment_Login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void aWrongOtpIsRefused() {
        // The extra holds 4821 and the user types 4812, so no screen may start.
        Intent otp = new Intent(context(), OTP_Activity.class).putExtra("OTP", "4821").putExtra("MobileNumber", "9800000001");

        assertNull(next(OTP_Activity.class, otp, R.id.editText_otp_usernumber, "4812", R.id.button_SubmitOTP));
        assertEquals("Wrong OTP", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNumberTheSchoolDoesNotHoldChangesNothingAndSaysSo() {
        parent(101, "9800000001");
        // This number belongs to no stored parent, so the change must be refused and the stored
        // password kept.
        Intent change = new Intent(context(), ChangePasswordActivity.class).putExtra("MobileNumber", "9800000009");

        assertNull(next(ChangePasswordActivity.class, change, R.id.editText_UserPassword, "fresh1", R.id.button_changePass));
        assertEquals("Kindly Try Again", ShadowToast.getTextOfLatestToast());
        assertEquals("secret", value("SELECT PasswordFathers FROM StudentDetails WHERE AdmID = ?", 101));
    }

    @Test
    public void anEmptyPasswordIsRefused() {
        parent(101, "9800000001");
        Intent change = new Intent(context(), ChangePasswordActivity.class).putExtra("MobileNumber", "9800000001");

        // A lone space counts as an empty password.
        assertNull(next(ChangePasswordActivity.class, change, R.id.editText_UserPassword, " ", R.id.button_changePass));
        assertEquals("Kindly Enter Password", ShadowToast.getTextOfLatestToast());
        assertEquals("secret", value("SELECT PasswordFathers FROM StudentDetails WHERE AdmID = ?", 101));
    }

    /** Starts the screen with the intent, types the text, taps the button: the screen it opens. */
    private static Intent next(Class<? extends Activity> screen, Intent intent, int field, String text, int button) {
        return next(Robolectric.buildActivity(screen, intent).setup().get(), field, text, button);
    }

    /**
     * The steps run in order: set the text, click, idle so queued work finishes, then read the
     * started intent.
     */
    private static Intent next(Activity activity, int field, String text, int button) {
        ((EditText) activity.findViewById(field)).setText(text);
        activity.findViewById(button).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
