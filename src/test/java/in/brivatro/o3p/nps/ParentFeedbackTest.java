/*
 * Covers ParentFeedback, the dashboard form of seven rating bars saved to the PairedFeedback
 * table. The tests cover loading earlier ratings, refusing an incomplete submit, inserting a full
 * one and reporting an unreachable server. BARS lists the bars in the same order as the rating
 * columns in COLUMNS. That shared order is what lets the tests compare bar values and stored rows
 * position by position, and ServerConnectionTest reuses BARS for its own submit.
 */
package in.brivatro.o3p.nps;

import android.view.View;
import android.widget.RatingBar;

import org.junit.Test;

import in.brivatro.o3p.nps.Activity.MainActivity;
import in.brivatro.o3p.nps.Fragments.ParentFeedback;

import static org.junit.Assert.*;

public class ParentFeedbackTest extends AppTest {

    /**
     * The seven rating columns between AdmID and SesID line up one for one with BARS. The LISTAGG
     * queries below print the columns in this same order.
     */
    private static final String COLUMNS = "AdmID, Academic, Activities, Sports, Motivation, Awareness, SchoolFacilities, AppRating, SesID";
    static final int[] BARS = {R.id.ratingBar_Academics, R.id.ratingBar_Activities, R.id.ratingBar_Sports,
            R.id.ratingBar_Motivation, R.id.ratingBar_Awareness, R.id.ratingBar_Facilities, R.id.ratingBar_App_Rating};

    private static MainActivity shown() {
        signedIn(101, 5, 3);
        return showInDashboard(new ParentFeedback());
    }

    private static RatingBar bar(MainActivity main, int i) {
        return (RatingBar) main.findViewById(BARS[i]);
    }

    @Test
    public void earlierRatingsFillTheBarsAndHideSubmit() {
        // The ratings 4.5 down to 1 are expected back on the bars unchanged, as floats. An
        // existing row must also hide the submit button.
        sql("INSERT INTO PairedFeedback (" + COLUMNS + ") VALUES (101, 4.5, 4, 3, 3.5, 2, 5, 1, ?)", SESSION);

        MainActivity main = shown();

        String ratings = "";
        for (int i = 0; i < BARS.length; i++) {
            ratings += bar(main, i).getRating() + " ";
        }
        assertEquals("4.5 4.0 3.0 3.5 2.0 5.0 1.0 ", ratings);
        assertEquals(View.GONE, main.findViewById(R.id.button_submitFeedback).getVisibility());
        assertEquals("Feedback Already Submitted", snackbar(main));
    }

    @Test
    public void leavingBeforeTheRatingsLoadDoesNotCrash() {
        sql("INSERT INTO PairedFeedback (" + COLUMNS + ") VALUES (101, 4.5, 4, 3, 3.5, 2, 5, 1, ?)", SESSION);
        signedIn(101, 5, 3);
        leaveBeforeTheResult(new ParentFeedback());
    }

    @Test
    public void submitWithABarLeftEmptyAsksForRating() {
        MainActivity main = shown();
        // The loop starts at 1, leaving the Academics bar at 0, which the form must treat as
        // unrated.
        for (int i = 1; i < BARS.length; i++) {
            bar(main, i).setRating(4);
        }

        main.findViewById(R.id.button_submitFeedback).performClick();
        idle();

        assertEquals("Please provide Rating", snackbar(main));
        // LISTAGG over an empty table gives null, so this proves that nothing was inserted.
        assertNull(value("SELECT LISTAGG(CONCAT_WS(' ', " + COLUMNS + "), '|') FROM PairedFeedback"));
    }

    @Test
    public void submitWithAllRatedInsertsTheRow() {
        MainActivity main = shown();
        for (int i = 0; i < BARS.length; i++) {
            // Gives bar i the rating 1 + i * 0.5, so the seven bars read 1.0 through 4.0. The
            // stored row is then 101 1.0 1.5 2.0 2.5 3.0 3.5 4.0 followed by the session.
            bar(main, i).setRating(1 + i * 0.5f);
        }

        main.findViewById(R.id.button_submitFeedback).performClick();
        idle();

        assertEquals("Record inserted successfully", snackbar(main));
        assertEquals(View.GONE, main.findViewById(R.id.button_submitFeedback).getVisibility());
        assertEquals("101 1.0 1.5 2.0 2.5 3.0 3.5 4.0 " + SESSION, value("SELECT LISTAGG(CONCAT_WS(' ', " + COLUMNS + "), '|') FROM PairedFeedback"));
    }

    @Test
    public void aSubmitThatCannotReachTheServerSaysSo() {
        MainActivity main = shown();
        for (int i = 0; i < BARS.length; i++) {
            bar(main, i).setRating(4);
        }

        // Only the click runs with the server out of reach. After the failure the submit button
        // must stay visible, so that the parent can submit again.
        outOfReach(() -> main.findViewById(R.id.button_submitFeedback).performClick());
        idle();

        assertEquals(context().getString(R.string.exception), snackbar(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.button_submitFeedback).getVisibility());
    }
}
