/*
 * Reads the student rows from the local database and either lists them in a grid or, when there is
 * exactly one, selects that student at once. Selecting a student copies the row's fields into the
 * "Student_Details" preferences, starts MainActivity and finishes this screen. Both the automatic
 * path and a grid tap write the same student keys, which other screens read. With no rows, the
 * grid is shown empty.
 */
package in.brivatro.o3p.nps.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import in.brivatro.o3p.nps.Adapters_and_View.GetChildernAdapter;
import in.brivatro.o3p.nps.Database.DatabaseOperations;
import in.brivatro.o3p.nps.ListData;
import in.brivatro.o3p.nps.R;

import java.util.ArrayList;

public class GetChildren extends AppCompatActivity {
    /**
     * Read from "LoginDetailsPrefs" at start; null when that key was never stored.
     */
    String parentMobile;
    GridView childGrid;
    ArrayList<ListData> children = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_children);
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("LoginDetailsPrefs", android.content.Context.MODE_PRIVATE);
        //Get Parent_Mobile
        parentMobile = sharedPreferences.getString("Parent_Mobile", null);
        childGrid = (GridView) findViewById(R.id.listView_getChild_childList);

        DatabaseOperations DOP = new DatabaseOperations(getApplicationContext());
        Cursor cr = DOP.getStudentData(DOP);
        // On an empty cursor this returns false and neither branch below runs, so the grid gets an
        // empty list.
        cr.moveToFirst();
        // The do-while depends on moveToFirst above having placed the cursor on the first row.
        if (cr.getCount() > 1) {
            do {
                ListData item = new ListData();
                // Columns are read by position: 0 name, 1 class, 2 image, 3 admission id, 4
                // session id as text, 5 section, 6 class id, 7 transport flag as text, 8 prefix.
                // Reordering the query's columns would scramble these fields.
                item.setName(cr.getString(0));
                item.set_Class(cr.getString(1));
                item.setImageUrl(cr.getString(2));
                Log.e("setImageUrl", cr.getString(2));
                item.setADMId(cr.getInt(3));
                item.setSessionID(cr.getString(4));
                item.setSectionID(cr.getInt(5));
                item.setClassId(cr.getInt(6));
                // Boolean.parseBoolean gives true only for "true" in any case; anything else,
                // including null, gives false.
                item.setTransport(Boolean.parseBoolean(cr.getString(7)));
                item.setPrefix(cr.getString(8));
                children.add(item);
            } while (cr.moveToNext());
        } else if (cr.getCount() == 1) {
            // With a single student, that row is written straight to preferences so no choice is
            // shown.
            SharedPreferences.Editor ed = getApplicationContext().getSharedPreferences("Student_Details", android.content.Context.MODE_PRIVATE).edit();
            ed.putString("Student_Name", cr.getString(0));
            ed.putString("Student_Class", cr.getString(1));
            ed.putString("Student_Image", cr.getString(2));
            ed.putInt("ADMID", cr.getInt(3));
            ed.putInt("ClassId", cr.getInt(6));
            ed.putInt("SectionId", cr.getInt(5));
            ed.putString("SesId", cr.getString(4));
            ed.putString("Prefix", cr.getString(8));
            ed.putBoolean("isTransport", Boolean.parseBoolean(cr.getString(7)));
            ed.apply();

            Intent i = new Intent(GetChildren.this, MainActivity.class);
            startActivity(i);
            // Code after finish() still runs, so the cursor and database are closed and the empty
            // grid is set before the activity goes away.
            finish();
        }
        // All values have already been copied into ListData objects, so the adapter never touches
        // the closed cursor.
        cr.close();
        DOP.close();
        childGrid.setAdapter(new GetChildernAdapter(getApplicationContext(), children));
        childGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions match the list order, which is the cursor's row order.
                SharedPreferences.Editor ed = getApplicationContext().getSharedPreferences("Student_Details", android.content.Context.MODE_PRIVATE).edit();
                ed.putString("Student_Name", children.get(position).getName());
                ed.putString("Student_Class", children.get(position).get_Class());
                ed.putString("Student_Image", children.get(position).getImageUrl());
                ed.putInt("ADMID", children.get(position).getADMId());
                ed.putInt("ClassId", children.get(position).getClassId());
                ed.putInt("SectionId", children.get(position).getSectionID());
                ed.putString("SesId", children.get(position).getSessionID());
                ed.putString("Prefix", children.get(position).getPrefix());
                ed.putInt("BusId", 1);
                ed.putString("BusName", "Bus No.1");
                ed.putBoolean("isTransport", children.get(position).isTransport());
                ed.apply();

                Intent intent = new Intent(GetChildren.this, MainActivity.class);
                startActivity(intent);
                finish();

            }
        });

    }
}
