/*
 * Builds the signed-in home: a three-column grid of tiles and a navigation drawer. Both open
 * screens through showScreen, which swaps a fragment into R.id.container and pushes it on the back
 * stack. The back-stack listener is the only thing that shows or hides the tile grid, so the back
 * key and the drawer's Home entry both rely on the stack count. The drawer toggle needs syncState
 * after restore and the configuration and menu hooks below to keep the home button working. Log
 * out wipes the saved login and student details and returns to TabsActivity.
 */
package in.brivatro.o3p.nps.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import in.brivatro.o3p.nps.Adapters_and_View.HomeAlbum;
import in.brivatro.o3p.nps.Adapters_and_View.HomeGridAdapter;
import in.brivatro.o3p.nps.Adapters_and_View.NavigationDrawerAdapter;
import in.brivatro.o3p.nps.Fragments.AcademicCalendar;
import in.brivatro.o3p.nps.Fragments.ChangePasswordFragment;
import in.brivatro.o3p.nps.Fragments.Dashboard.AttendanceFragment;
import in.brivatro.o3p.nps.Fragments.Dashboard.ExamFragment;
import in.brivatro.o3p.nps.Fragments.Dashboard.FeeActivity;
import in.brivatro.o3p.nps.Fragments.Dashboard.FeeFragment;
import in.brivatro.o3p.nps.Fragments.Dashboard.HomeworkFragment;
import in.brivatro.o3p.nps.Fragments.Dashboard.MonthlyCalendarFragment;
import in.brivatro.o3p.nps.Fragments.Dashboard.NoticeFragment;
import in.brivatro.o3p.nps.Fragments.Dashboard.PunchFragment;
import in.brivatro.o3p.nps.Fragments.Dashboard.TeacherFeedback;
import in.brivatro.o3p.nps.Fragments.Dashboard.TimeTableFragment;
import in.brivatro.o3p.nps.Fragments.ParentFeedback;
import in.brivatro.o3p.nps.R;
import in.brivatro.o3p.nps.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in student's dashboard: home tiles for each screen, and a drawer. Screens open in
 * R.id.container over the tiles; going back past the first screen shows the tiles again.
 */
public class MainActivity extends ActionBarActivity {

    /**
     * These labels are shown in the drawer and are also the keys openDrawerItem matches on, so a
     * renamed entry must be renamed in both places or tapping it does nothing.
     */
    String[] drawerItems = {"Home", "Calendar", "Parent Feedback", "Change Password", "Fees", "About Developer", "Log out"};
    /**
     * Order matters: a tile's index in this list is what tileScreen switches on.
     */
    List<HomeAlbum> homeTiles = new ArrayList<>();
    DrawerLayout drawerLayout;
    ListView drawerList;
    RecyclerView homeGrid;
    ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SharedPreferences studentDetails = getSharedPreferences("Student_Details", MODE_PRIVATE);
        // Falls back to the app name when no student name is saved, for example right after the
        // preferences are cleared.
        setTitle(studentDetails.getString("Student_Name", getString(R.string.app_name)));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.listView_drawer);
        homeGrid = (RecyclerView) findViewById(R.id.recycler_view_home);

        // Both description strings are the app name; the toggle turns the action bar's home button
        // into the drawer switch.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        // Shows the home button on which the toggle draws its drawer icon.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        homeTiles.add(new HomeAlbum("Attendance", R.drawable.calendar));
        homeTiles.add(new HomeAlbum("Exams", R.drawable.note_pad));
        homeTiles.add(new HomeAlbum("Fees", R.drawable.o3logo));
        homeTiles.add(new HomeAlbum("Homework", R.drawable.student_message));
        homeTiles.add(new HomeAlbum("Activity Calendar", R.drawable.calendar));
        homeTiles.add(new HomeAlbum("Notices", R.drawable.note_pad));
        homeTiles.add(new HomeAlbum("Time Table", R.drawable.home));
        homeTiles.add(new HomeAlbum("Teacher Feedback", R.drawable.student_message));
        homeTiles.add(new HomeAlbum("Punch", R.drawable.o3logo1));

        // Three columns, so the nine tiles fill three rows.
        homeGrid.setLayoutManager(new GridLayoutManager(this, 3));
        homeGrid.setAdapter(new HomeGridAdapter(this, homeTiles));
        homeGrid.addOnItemTouchListener(new RecyclerTouchListener(this, homeGrid, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The tapped tile's index picks a new fragment, which then goes onto the back
                // stack.
                showScreen(tileScreen(position));
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        drawerList.setAdapter(new NavigationDrawerAdapter(drawerItems, this));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                openDrawerItem(drawerItems[position]);
            }
        });

        // With no screens stacked the tiles show, and any pushed screen hides them. For example,
        // opening Exams makes the count 1 and the grid GONE; pressing back makes the count 0 and
        // the grid VISIBLE.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                boolean home = getSupportFragmentManager().getBackStackEntryCount() == 0;
                homeGrid.setVisibility(home ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Maps a tile index to a new fragment in homeTiles' order: 0 is Attendance through 7, Teacher
     * Feedback. Index 8, and any other index, falls to default and gives PunchFragment. A new tile
     * must be added here and in homeTiles at the same index.
     */
    Fragment tileScreen(int position) {
        switch (position) {
            case 0:
                return new AttendanceFragment();
            case 1:
                return new ExamFragment();
            case 2:
                return new FeeFragment();
            case 3:
                return new HomeworkFragment();
            case 4:
                return new MonthlyCalendarFragment();
            case 5:
                return new NoticeFragment();
            case 6:
                return new TimeTableFragment();
            case 7:
                return new TeacherFeedback();
            default:
                return new PunchFragment();
        }
    }

    /**
     * Matches on label text, not position. Home pops the whole back stack including the first
     * entry, which drops the count to 0 so the listener shows the tiles. Fees and About Developer
     * start separate activities instead of stacked fragments, so they leave the grid as it is. A
     * label with no branch does nothing.
     */
    void openDrawerItem(String item) {
        if (item.equals("Home")) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (item.equals("Calendar")) {
            showScreen(new AcademicCalendar());
        } else if (item.equals("Parent Feedback")) {
            showScreen(new ParentFeedback());
        } else if (item.equals("Change Password")) {
            showScreen(new ChangePasswordFragment());
        } else if (item.equals("Fees")) {
            startActivity(new Intent(this, FeeActivity.class));
        } else if (item.equals("About Developer")) {
            startActivity(new Intent(this, AboutDeveloper.class));
        } else if (item.equals("Log out")) {
            // Both preference files are cleared before leaving, and finish removes this activity
            // so back from TabsActivity cannot return to the dashboard.
            getSharedPreferences("LoginDetailsPrefs", MODE_PRIVATE).edit().clear().apply();
            getSharedPreferences("Student_Details", MODE_PRIVATE).edit().clear().apply();
            startActivity(new Intent(this, TabsActivity.class));
            finish();
        }
    }

    /**
     * replace drops whatever screen was in the container, and addToBackStack(null) lets back undo
     * it, so each tap is one back step. The stack count it raises is what hides the tiles.
     */
    void showScreen(Fragment screen) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, screen)
                .addToBackStack(null)
                .commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the activity restores its state, so the toggle icon matches whether the
        // drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes a tap on the home button to open or close the drawer; other items go
        // to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
