/*
 * Tests of the fee screens. The same content must appear in FeeFragment inside the dashboard and
 * in the standalone FeeActivity, so most checks run on both. payment() inserts collection rows.
 * feeBook() replaces the registrar book and the fee structure on each call. assertFees holds the
 * expectations shared by both screens and returns the root view for further checks.
 */
package in.brivatro.o3p.nps;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.brivatro.o3p.nps.Fragments.Dashboard.FeeActivity;
import in.brivatro.o3p.nps.Fragments.Dashboard.FeeFragment;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class FeesTest extends AppTest {

    private static final LocalDate PAID = LocalDate.now().minusDays(20);

    /**
     * Inserts one collection row for receipt fcid, with the paid, concession and fine amounts for
     * that day.
     */
    private static void payment(int fcid, LocalDate day, int paid, int concession, int fine) {
        sql("INSERT INTO vwFeeCollectionDateewise (FCID, PayDate, PayAmt, ConAmt, FineAmt, SesID, AdmID, ClassID)"
                + " VALUES (?, ?, ?, ?, ?, ?, 1001, 5)", fcid, java.sql.Date.valueOf(day), paid, concession, fine, SESSION);
    }

    /** Registrar book total 10000; fee structure groups 1 to 4 of 1000, 200, 30 and 4. */
    private static void feeBook(String admissionType, String hostel) {
        // Deleting first makes repeated calls in a loop replace the book instead of adding to it.
        // The same holds for the fee structure below.
        sql("DELETE FROM vwFeeRegistrarBook");
        sql("INSERT INTO vwFeeRegistrarBook (AdmID, AdmTypes, IsHostel, Totals, TotPaid, ClassID, SesID, Status, IsRTE)"
                + " VALUES (1001, ?, ?, 10000, 0, 5, ?, 1, 'No')", admissionType, hostel, SESSION);
        sql("DELETE FROM FeeStructure");
        // Each group amount sits in its own decimal place, so any set of left-out groups gives a
        // distinct total. For example, dropping groups 2 to 4 gives 9766.
        int[] amounts = {1000, 200, 30, 4};
        for (int group = 1; group <= 4; group++) {
            sql("INSERT INTO FeeStructure (FeeAmount, SesID, ClassID, FGID) VALUES (?, ?, 5, ?)", amounts[group - 1], SESSION, group);
        }
    }

    private static Activity feeFragment() {
        signedIn(1001, 5, 51);
        Activity main = showInDashboard(new FeeFragment());
        idle();
        return main;
    }

    private static Activity feeActivity() {
        signedIn(1001, 5, 51);
        Activity fees = Robolectric.buildActivity(FeeActivity.class).setup().get();
        idle();
        return fees;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Checks the receipts and sums the screen shows; gives its root view. */
    private static View assertFees(Activity screen) {
        View root = screen.getWindow().getDecorView();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recycler_view_feeFragment);
        // The TreeSet sorts the rows, so the order on screen does not matter. The two FCID 7
        // payments appear as one receipt of 950.00, which matches 800 + 200 − 100 concession + 50
        // fine.
        TreeSet<String> receipts = new TreeSet<>(rows(list));
        DateTimeFormatter dmy = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        assertEquals("[7 " + PAID.format(dmy) + " \u20B9 950.00, 8 " + PAID.plusDays(1).format(dmy) + " \u20B9 500.00]",
                receipts.toString());
        assertEquals("Fine : \u20B9 50.00", text(root, R.id.textVIew_Fine));
        assertEquals("Concession : \u20B9 100.00", text(root, R.id.textView_FeeFragment_ConcessionAmount));
        // 9766 is the book total of 10000 minus groups 2, 3 and 4 (200 + 30 + 4) for an existing
        // day scholar.
        assertEquals("\u20B9 9766.00", text(root, R.id.textView_FeeFragment_FeeAmount));
        // 950 + 500 gives 1450. Unlike the other sums, this total is printed with one decimal.
        assertEquals("Total: \u20B9 1450.0", text(root, R.id.textVIew_FeeFragment_TotalAmount));
        assertEquals(View.VISIBLE, root.findViewById(R.id.linearlayout_fee_1).getVisibility());
        return root;
    }

    @Test
    public void feeScreensShowReceiptsFineConcessionAndTheTotals() {
        payment(7, PAID, 800, 100, 0);
        payment(7, PAID, 200, 0, 50);
        payment(8, PAID.plusDays(1), 500, 0, 0);
        feeBook("Existing", "No");

        assertFees(feeFragment());
        View fees = assertFees(feeActivity());
        // The toolbar's student name and class fields are checked on the activity screen.
        assertEquals("Asha Rao", text(fees, R.id.custom_toolbar_TeacherName));
        assertEquals("V-A", text(fees, R.id.custom_toolbar_TeacherID));
    }

    @Test
    public void totalFeeLeavesOutTheStructureGroupsOfTheAdmissionType() {
        payment(7, PAID, 100, 0, 0);
        // Each expected total is 10000 minus the dropped groups. Re-Admission/No drops 200 and 4,
        // giving 9796. Hostel Yes keeps group 4, so Existing/Yes drops only 200 and 30, giving
        // 9770.
        String[][] cases = {{"Existing", "No", "9766"}, {"Re-Admission", "No", "9796"}, {"New-Admission", "No", "9966"},
                {"Existing", "Yes", "9770"}, {"New-Admission", "Yes", "9970"}, {"Re-Admission", "Yes", "9800"}};
        for (String[] c : cases) {
            feeBook(c[0], c[1]);
            for (Activity screen : new Activity[]{feeFragment(), feeActivity()}) {
                // The first argument names the failing case in the assertion message.
                assertEquals(c[0] + " " + c[1], "\u20B9 " + c[2] + ".00",
                        text(screen.getWindow().getDecorView(), R.id.textView_FeeFragment_FeeAmount));
            }
        }
    }

    @Test
    public void noReceiptsShowTheNoFeeLayout() {
        feeBook("Existing", "No");
        // With no payments at all, both screens show the no-fee layout and hide the receipts.
        for (Activity screen : new Activity[]{feeFragment(), feeActivity()}) {
            assertEquals(View.VISIBLE, screen.findViewById(R.id.r_fee).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.linearlayout_fee_1).getVisibility());
        }
    }

    @Test
    public void anAdmissionTypeWithNoFeeRuleStillShowsTheReceipts() {
        payment(7, PAID, 100, 0, 0);
        // "Transfer" matches none of the admission types above, yet the receipts must still show.
        feeBook("Transfer", "No");
        for (Activity screen : new Activity[]{feeFragment(), feeActivity()}) {
            assertEquals(View.VISIBLE, screen.findViewById(R.id.linearlayout_fee_1).getVisibility());
        }
    }

    @Test
    public void aFailedTotalFeeQueryShowsTheError() {
        payment(7, PAID, 100, 0, 0);
        // Without this table the total fee query fails, and both screens must report the exception
        // string in a Snackbar.
        sql("DROP TABLE vwFeeRegistrarBook");
        assertEquals(context().getString(R.string.exception), snackbar(feeFragment()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the first Snackbar times out
        assertEquals(context().getString(R.string.exception), snackbar(feeActivity()));
    }
}
