/*
 * Works out directions between two points in the background and hands the result to
 * NavigationActivity. The first map passed to execute supplies start and destination coordinates
 * and a travel mode. GMapV2Direction fetches a Document and turns it into the list the activity
 * receives. A progress dialog covers the work, and any failure is saved and shown as a toast
 * instead.
 */
package in.brivatro.o3p.nps.GoogleDirections;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import in.brivatro.o3p.nps.Activity.NavigationActivity;

import org.w3c.dom.Document;

import java.util.ArrayList;
import java.util.Map;

public class GetDirectionsAsyncTask extends AsyncTask<Map<String, String>, Object, ArrayList> {

	/**
	 * Keys of the parameter map; the four coordinate values must be text that parses as a double.
	 */
	public static final String USER_CURRENT_LAT = "user_current_lat";
	public static final String USER_CURRENT_LONG = "user_current_long";
	public static final String DESTINATION_LAT = "destination_lat";
	public static final String DESTINATION_LONG = "destination_long";
	public static final String DIRECTIONS_MODE = "directions_mode";
	private ProgressDialog progressDialog;
	private NavigationActivity activity;
	/**
	 * Set in doInBackground and checked in onPostExecute to choose between delivering the result
	 * and showing the toast.
	 */
	private Exception exception;

	public GetDirectionsAsyncTask(NavigationActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPreExecute() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Calculating directions");
		progressDialog.show();
	}

	@Override
	public void onPostExecute(ArrayList result) {
		progressDialog.dismiss();
		if (exception == null) {
			activity.handleGetDirectionsResult(result);
		} else {
			processException();
		}
	}

	@Override
	protected ArrayList doInBackground(Map<String, String>... params) {
		// Only the first map is read; any further maps passed to execute are ignored.
		Map<String, String> paramMap = params[0];
		try {
			// A missing key or non-numeric text makes Double.valueOf throw, which lands in the
			// catch below.
			LatLng fromPosition = new LatLng(Double.valueOf(paramMap
				.get(USER_CURRENT_LAT)), Double.valueOf(paramMap
				.get(USER_CURRENT_LONG)));
			LatLng toPosition = new LatLng(Double.valueOf(paramMap
				.get(DESTINATION_LAT)), Double.valueOf(paramMap
				.get(DESTINATION_LONG)));
			GMapV2Direction md = new GMapV2Direction();
			Document doc = md.getDocument(fromPosition, toPosition,
				paramMap.get(DIRECTIONS_MODE));
			return md.getDirection(doc);
		} catch (Exception e) {
			exception = e;
			return null;
		}
	}

	private void processException() {
		Toast.makeText(activity, "Error retriving data", Toast.LENGTH_LONG)
			.show();
	}

}
