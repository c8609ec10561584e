/*
 * Drives ChangePasswordFragment through its two password fields and its button against three
 * StudentDetails rows, then checks what the server holds. Equal entries change the password on
 * every row under the signed-in parent's mobile and leave the other parent's row alone. They also
 * clear Parent_Mobile and start TabsActivity. Mismatched or empty entries only show a toast.
 */
package in.brivatro.o3p.nps;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import in.brivatro.o3p.nps.Activity.MainActivity;
import in.brivatro.o3p.nps.Activity.TabsActivity;
import in.brivatro.o3p.nps.Fragments.ChangePasswordFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ChangePasswordFragmentTest extends AppTest {

    /** The signed-in parent (9800000001) has two children, 101 and 102; 103 is another parent's. */
    private static MainActivity enter(String password, String confirm) {
        // Only the admission id, mobile, password and Status are set; the other columns keep their
        // defaults.
        String row = "INSERT INTO StudentDetails (AdmID, MobileFathers, PasswordFathers, Status) VALUES (?, ?, ?, 1)";
        sql(row, 101, "9800000001", "old");
        sql(row, 102, "9800000001", "old");
        sql(row, 103, "9800000002", "other");
        // signedIn stores the same mobile as the first two rows, so those are the signed-in
        // parent's rows.
        signedIn(101, 5, 3);
        MainActivity main = showInDashboard(new ChangePasswordFragment());
        field(main, R.id.editText_ChangePasswordFragment_Password).setText(password);
        field(main, R.id.editText_ChangePasswordFragment_ConfirmPassword).setText(confirm);
        main.findViewById(R.id.button_ChangePasswordFragment_ChangePassword).performClick();
        // idle delivers the update task's result, which triggers the sign-out and the new
        // activity.
        idle();
        return main;
    }

    private static EditText field(MainActivity main, int id) {
        return (EditText) main.findViewById(id);
    }

    @Test
    public void equalEntriesChangeTheParentsPasswordAndAskForSignInAgain() {
        MainActivity main = enter("new-secret", "new-secret");

        // LISTAGG joins the passwords in AdmID order, 101, 102 and 103. "new-secret new-secret
        // other" therefore means both of the parent's rows changed and the third did not.
        assertEquals("new-secret new-secret other", value("SELECT LISTAGG(PasswordFathers, ' ') WITHIN GROUP (ORDER BY AdmID) FROM StudentDetails"));
        // A null read with a null default means the key was removed, not set to empty.
        assertNull(prefs("LoginDetailsPrefs").getString("Parent_Mobile", null));
        assertEquals(TabsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void differentEntriesAreRefusedAndCleared() {
        // The second entry differs from the first only by two swapped letters.
        MainActivity main = enter("new-secret", "new-secrte");

        assertEquals("Password and Confirm Password did not match", ShadowToast.getTextOfLatestToast());
        assertEquals("", field(main, R.id.editText_ChangePasswordFragment_Password).getText().toString());
        assertEquals("", field(main, R.id.editText_ChangePasswordFragment_ConfirmPassword).getText().toString());
    }

    @Test
    public void emptyEntriesAreRefused() {
        enter("", "");

        assertEquals("Kindly Enter Password", ShadowToast.getTextOfLatestToast());
        // The server still reads "old old other", so no update ran for empty entries.
        assertEquals("old old other", value("SELECT LISTAGG(PasswordFathers, ' ') WITHIN GROUP (ORDER BY AdmID) FROM StudentDetails"));
    }

    @Test
    public void leavingBeforeTheChangeEndsDoesNotCrash() {
        signedIn(101, 5, 3);
        MainActivity main = showInDashboard(new ChangePasswordFragment());
        field(main, R.id.editText_ChangePasswordFragment_Password).setText("new-secret");
        field(main, R.id.editText_ChangePasswordFragment_ConfirmPassword).setText("new-secret");
        main.findViewById(R.id.button_ChangePasswordFragment_ChangePassword).performClick();
        // The fragment is replaced before idle, so the update result arrives after it has gone.
        // This test inserts no StudentDetails rows.
        leave(main);

        // The test passes when delivering the late result throws nothing.
        idle();
    }
}
