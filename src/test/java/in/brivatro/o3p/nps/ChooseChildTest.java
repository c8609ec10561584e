/*
 * Stores children in the app's local database through DatabaseOperations and opens GetChildren,
 * which lists them in a grid. With several children nothing starts until one is tapped; with one
 * child, GetChildren goes straight to MainActivity. In both cases the chosen child's details end
 * up in the Student_Details preferences that the dashboard screens read.
 */
package in.brivatro.o3p.nps;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import in.brivatro.o3p.nps.Activity.GetChildren;
import in.brivatro.o3p.nps.Activity.MainActivity;
import in.brivatro.o3p.nps.Database.DatabaseOperations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ChooseChildTest extends AppTest {

    /**
     * This runs before both tests, so each test starts with this child, and the first test adds
     * two more.
     */
    @Before
    public void firstChild() {
        DatabaseOperations dop = new DatabaseOperations(context());
        // The assertions show the argument order. For a child stored with 102, 3, 7, the test
        // expects ADMID 102, SectionId 3 and ClassId 7, so the fifth argument is the section and
        // the sixth the class.
        dop.putStudentData(dop, "Asha Rao", "V-A", "~/a.jpg", 101, 1, 5, SESSION, false, "Miss");
    }

    @Test
    public void aTapOnAChildOpensTheDashboardForThatChild() {
        DatabaseOperations dop = new DatabaseOperations(context());
        dop.putStudentData(dop, "Ravi Rao", "VII-B", "~/r.jpg", 102, 3, 7, SESSION, true, "Mr.");
        dop.putStudentData(dop, "Tara Rao", "I-A", "", 103, 1, 2, SESSION, false, "Baby");
        Activity children = Robolectric.buildActivity(GetChildren.class).setup().get();
        // A null here shows that with three children nothing starts until a tap.
        assertNull(shadowOf(children).getNextStartedActivity());

        GridView grid = (GridView) children.findViewById(R.id.listView_getChild_childList);
        assertEquals(3, grid.getAdapter().getCount());
        View tara = grid.getAdapter().getView(2, null, grid); // another prefix, and an empty photo path
        assertEquals("Tara Rao", ((TextView) tara.findViewById(R.id.textView_getChildrenListItem_Name)).getText().toString());
        View ravi = grid.getAdapter().getView(1, null, grid);
        assertEquals("Ravi Rao", ((TextView) ravi.findViewById(R.id.textView_getChildrenListItem_Name)).getText().toString());
        assertEquals("VII-B", ((TextView) ravi.findViewById(R.id.textView_getChildrenListItem_class)).getText().toString());
        // Position 1 is the second child stored, because the grid lists the children in the order
        // they were inserted.
        grid.performItemClick(ravi, 1, 0);

        Intent next = shadowOf(children).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences student = prefs("Student_Details");
        assertEquals("Ravi Rao", student.getString("Student_Name", null));
        // getInt defaults to 0, so a missing key fails the assertion instead of passing unnoticed.
        assertEquals(102, student.getInt("ADMID", 0));
        assertEquals(7, student.getInt("ClassId", 0));
        assertEquals(3, student.getInt("SectionId", 0));
        assertEquals("Mr.", student.getString("Prefix", null));
    }

    @Test
    public void anOnlyChildGoesStraightToTheDashboard() {
        // Only the child from firstChild exists, so GetChildren starts MainActivity during setup
        // without any tap.
        Activity children = Robolectric.buildActivity(GetChildren.class).setup().get();

        Intent next = shadowOf(children).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences student = prefs("Student_Details");
        assertEquals(101, student.getInt("ADMID", 0));
        assertEquals(5, student.getInt("ClassId", 0));
        // SectionId 1 and ClassId 5 come from the fifth and sixth arguments in firstChild.
        assertEquals(1, student.getInt("SectionId", 0));
        assertEquals("Miss", student.getString("Prefix", null));
    }
}
