/*
 * Checks that WelcomeActivity shows its welcome page and starts nothing on a first launch, opens
 * TabsActivity when Start is clicked, and on a later launch goes straight to TabsActivity without
 * the welcome view.
 */
package in.brivatro.o3p.nps;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.brivatro.o3p.nps.Activity.TabsActivity;
import in.brivatro.o3p.nps.Activity.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeTest extends AppTest {

    @Test
    public void theFirstLaunchShowsTheWelcomePageAndTheNextGoesStraightToTheTabs() {
        Activity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNotNull(first.findViewById(R.id.textView_welcome));
        assertNull(shadowOf(first).getNextStartedActivity());

        first.findViewById(R.id.button_welcome_start).performClick();
        assertEquals(TabsActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // This launch differs from the first only by the click above, so that click leaves state
        // that outlives its activity.
        Activity next = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(TabsActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertNull(next.findViewById(R.id.textView_welcome));
    }
}
