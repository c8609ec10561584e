/*
 * Tests of NavigationActivity, which gets a route between two points from a directions server and
 * prints its points. route() points GMapV2Direction at a local DirectionsServer through a system
 * property, then starts the activity with the origin, destination and mode as extras. It idles so
 * the route request finishes before any checks run.
 */
package in.brivatro.o3p.nps;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import in.brivatro.o3p.nps.Activity.NavigationActivity;
import in.brivatro.o3p.nps.GoogleDirections.GMapV2Direction;
import in.brivatro.o3p.nps.GoogleDirections.GetDirectionsAsyncTask;
import standin.DirectionsServer;

import static org.junit.Assert.assertEquals;

public class NavigationActivityTest extends AppTest {

    private static NavigationActivity route(String fromLat) {
        // The property is set before the activity is built, so its request goes to the local
        // server.
        System.setProperty(GMapV2Direction.DIRECTIONS_URL_PROPERTY, DirectionsServer.start());
        Intent intent = new Intent(context(), NavigationActivity.class)
                .putExtra(GetDirectionsAsyncTask.USER_CURRENT_LAT, fromLat)
                .putExtra(GetDirectionsAsyncTask.USER_CURRENT_LONG, "88.25")
                .putExtra(GetDirectionsAsyncTask.DESTINATION_LAT, "22.5")
                .putExtra(GetDirectionsAsyncTask.DESTINATION_LONG, "88.5")
                .putExtra(GetDirectionsAsyncTask.DIRECTIONS_MODE, "driving");
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void showsTheRoutePointsFromOriginToDestination() {
        NavigationActivity navigation = route("22.0");

        String route = ((TextView) navigation.findViewById(R.id.textView_navigation_route)).getText().toString();
        // The five expected points are evenly spaced, stepping 0.125 in latitude and 0.0625 in
        // longitude from origin to destination.
        assertEquals("22.0, 88.25\n22.125, 88.3125\n22.25, 88.375\n22.375, 88.4375\n22.5, 88.5", route);
    }

    @Test
    public void aCoordinateThatIsNotANumberSaysErrorRetrivingData() {
        // A latitude that is not a number must end in the error toast.
        route("north");

        assertEquals("Error retriving data", ShadowToast.getTextOfLatestToast());
    }
}
