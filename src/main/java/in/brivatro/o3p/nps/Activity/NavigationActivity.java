/*
 * Collects the start point, destination and travel mode from the launching Intent into a map keyed
 * by GetDirectionsAsyncTask's constants, then starts that task with this activity as its context.
 * handleGetDirectionsResult turns a list of points into one line of text per point, shown in
 * routeView.
 */
package in.brivatro.o3p.nps.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import in.brivatro.o3p.nps.GoogleDirections.GetDirectionsAsyncTask;
import in.brivatro.o3p.nps.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks for the route between the two places given as Intent extras (the GetDirectionsAsyncTask
 * keys) and shows its points in order.
 */
public class NavigationActivity extends AppCompatActivity {

    TextView routeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        routeView = (TextView) findViewById(R.id.textView_navigation_route);

        Map<String, String> directionParams = new HashMap<>();
        String[] keys = {GetDirectionsAsyncTask.USER_CURRENT_LAT, GetDirectionsAsyncTask.USER_CURRENT_LONG,
                GetDirectionsAsyncTask.DESTINATION_LAT, GetDirectionsAsyncTask.DESTINATION_LONG,
                GetDirectionsAsyncTask.DIRECTIONS_MODE};
        for (String key : keys) {
            // getStringExtra gives null for a missing extra, so an absent key is stored with a
            // null value rather than left out of the map.
            directionParams.put(key, getIntent().getStringExtra(key));
        }
        new GetDirectionsAsyncTask(this).execute(directionParams);
    }

    /**
     * Every element must be a LatLng or the cast throws ClassCastException. Each point becomes a
     * "latitude, longitude" line, and trim removes only the final newline. An empty list shows
     * empty text.
     */
    public void handleGetDirectionsResult(ArrayList directionPoints) {
        StringBuilder route = new StringBuilder();
        for (Object point : directionPoints) {
            LatLng position = (LatLng) point;
            route.append(position.latitude).append(", ").append(position.longitude).append('\n');
        }
        routeView.setText(route.toString().trim());
    }
}
