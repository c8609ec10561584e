package in.brivatro.o3p.nps;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.brivatro.o3p.nps.Activity.SplashScreen;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends AppTest {

    @Test
    public void startOnTheServersOwnRowsSaysTheAppHasExpired() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("Applicaton Expired", snackbar(splash));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("1.0", prefs("Current_UPDATED").getString("Current_UPDATED", null));
    }
}
