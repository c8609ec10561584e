/*
 * Checks that the AboutDeveloper screen shows the single Associate row on the server and that a
 * tap on the phone number starts a dial intent. The row is inserted before the activity is built.
 * idle() then lets the screen's load result run on the main looper before the texts are read.
 */
package in.brivatro.o3p.nps;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.brivatro.o3p.nps.Activity.AboutDeveloper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AboutDeveloperTest extends AppTest {

    @Test
    public void showsTheAssociateAndDialsItsNumber() {
        // The name is stored with spaces around it, and the first assertion expects it without
        // them, so this checks that the screen trims the name.
        sql("INSERT INTO Associate (AsName, Address, Mobile, Website) VALUES (?, ?, ?, ?)",
                " N-Works Technology ", "12 Park Street, Kolkata", "9830012345", "www.nworks.example");

        Activity about = Robolectric.buildActivity(AboutDeveloper.class).setup().get();
        idle();

        assertEquals("N-Works Technology", text(about, R.id.textView_ContactPerson));
        assertEquals("www.nworks.example", text(about, R.id.textView_Email));
        assertEquals("9830012345", text(about, R.id.textView_Phone));
        assertEquals("12 Park Street, Kolkata", text(about, R.id.textView_Address));
        about.findViewById(R.id.textView_Phone).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the stored mobile number, unchanged, as a tel: URI.
        assertEquals("tel:9830012345", dial.getDataString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
