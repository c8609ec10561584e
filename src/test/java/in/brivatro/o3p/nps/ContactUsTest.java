/*
 * Opens TabsActivity, moves its pager to the Contact Us tab and checks the school details read
 * from AcademicOrganizationDetails. The checks cover the phone, the combined cell and fax line,
 * email, website, the joined address, and the dial intent from a tap on the phone. The school row
 * is inserted before the activity is built, with its DOE set a year after today.
 */
package in.brivatro.o3p.nps;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.brivatro.o3p.nps.Activity.TabsActivity;
import in.brivatro.o3p.nps.Fragments.Contactus;

import java.sql.Date;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ContactUsTest extends AppTest {

    @Test
    public void theContactTabShowsTheSchoolAndDialsItsPhone() {
        school("22334455");
        AppCompatActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        Contactus tab = contactTab(tabs);

        assertEquals("0712-2345678", text(tab, R.id.textView_ContactusFragment_Phone));
        // The line shows the cell number, then a space and a comma, then the fax.
        assertEquals("9800000099 ,22334455", text(tab, R.id.textView_ContactusFragment_Cell));
        assertEquals("office@school.test", text(tab, R.id.textView_ContactusFragment_Email));
        // The website text ends with a space.
        assertEquals("http://school.test ", text(tab, R.id.textView_ContactusFragment_Website));
        // Address, city and state are joined by commas with no spaces between them.
        assertEquals("1 Hill Road,Nagpur,Maharashtra", text(tab, R.id.textView_ContactusFragment_Address));

        tab.getView().findViewById(R.id.textView_ContactusFragment_Phone).performClick();
        Intent dial = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0712-2345678", dial.getData().toString());
    }

    @Test
    public void aOneCharacterFaxIsLeftOut() {
        // A fax of a single character is dropped, so only the cell number is shown.
        school("-");
        AppCompatActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();

        assertEquals("9800000099", text(contactTab(tabs), R.id.textView_ContactusFragment_Cell));
    }

    @Test
    public void aFaxWithoutACellNumberIsShownAlone() {
        school("22334455");
        // With Cell set to NULL, the line shows only the fax, with no separator.
        sql("UPDATE AcademicOrganizationDetails SET Cell = NULL");
        AppCompatActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();

        assertEquals("22334455", text(contactTab(tabs), R.id.textView_ContactusFragment_Cell));
    }

    @Test
    public void leavingTheContactsBeforeTheyLoadDoesNotCrash() {
        school("22334455");
        leaveBeforeTheResult(new Contactus());
    }

    private static void school(String fax) {
        // The nine values bind in the column order listed, with DOE set one year after today.
        sql("INSERT INTO AcademicOrganizationDetails (DOE, Email, WebSite, Fax, Phone, Cell, Address, City, State)"
                        + " VALUES (?,?,?,?,?,?,?,?,?)",
                Date.valueOf(LocalDate.now().plusYears(1)), "office@school.test", "http://school.test", fax,
                "0712-2345678", "9800000099", "1 Hill Road", "Nagpur", "Maharashtra");
    }

    /** Swipes to the Contact Us tab and lets it load. */
    private static Contactus contactTab(AppCompatActivity tabs) {
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Index 2 is the third tab. idle lets that tab be created and its load task's result
        // arrive.
        idle();
        // The pager's fragments are in the activity's fragment manager, so the tab is found by its
        // type. If no tab is found, an AssertionError is thrown.
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Contactus) {
                return (Contactus) fragment;
            }
        }
        throw new AssertionError("no Contact Us tab");
    }

    private static String text(Contactus tab, int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }
}
