/*
 * Starts the app's launcher activity once in Robolectric and prints the message and the next
 * screen it shows, without asserting anything.
 */
package in.brivatro.o3p.nps;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import in.brivatro.o3p.nps.Activity.SplashScreen;
import standin.SqlServerStandIn;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine: runs the launcher activity, SplashScreen, in Robolectric (the
 * app's host here) against the SQL Server stand-in, moves the clock past the splash and prints
 * what the screen then shows. Run it with: mvn -q test -Dtest=StartApp
 * (-Do3p.db.url=... points it at another server).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // A db URL already given as a system property is kept. Otherwise SqlServerStandIn.URL is
        // used, and its data is reset before the start.
        if (System.getProperty(ConnectionClass.DB_URL_PROPERTY) == null) {
            System.setProperty(ConnectionClass.DB_URL_PROPERTY, SqlServerStandIn.URL);
        }
        SqlServerStandIn.reset();
        // Background tasks then run at once on the thread that submits them, so their work is done
        // before the looper is advanced.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // findViewById gives null when no snackbar is in the view tree, and that case is printed
        // as (no message).
        TextView message = (TextView) splash.findViewById(android.support.design.R.id.snackbar_text);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashScreen shows: " + (message == null ? "(no message)" : message.getText()));
        System.out.println("Next screen: " + (next == null ? "(none)" : next.getComponent().getShortClassName()));
    }
}
