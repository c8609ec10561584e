/*
 * Backs the navigation drawer list from a string array. Each row shows its label and an icon
 * chosen by an exact, case-sensitive match against seven fixed labels. Each row first gets the
 * launcher icon, so unmatched labels show a default, and a recycled row does not keep the previous
 * label's icon.
 */
package in.brivatro.o3p.nps.Adapters_and_View;

import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.brivatro.o3p.nps.R;

public class NavigationDrawerAdapter extends BaseAdapter {

    String[] drawerItems;
    ActionBarActivity activity;

    public NavigationDrawerAdapter(String[] drawerItems, ActionBarActivity activity) {
        this.drawerItems = drawerItems;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return drawerItems.length;
    }

    @Override
    public String getItem(int i) {
        return drawerItems[i];
    }

    @Override
    public long getItemId(int i) {
        // The array position serves as the id, so ids are unique and stable while the array is
        // unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // This adapter keeps no holder, so the lookups below run on every call even for recycled
        // views.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.drawer_item, null);
        }

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        final TextView name = (TextView) view.findViewById(R.id.name);

        name.setText(drawerItems[i]);
        // This default must be set before the matching below, because a recycled view still
        // carries the last row's icon.
        icon.setBackgroundResource(R.mipmap.ic_launcher);

        String text = drawerItems[i];

        // equals is case-sensitive, so a label like "home" keeps the launcher icon. Icons are set
        // as backgrounds, not as image sources.
        if (text.equals("Home")) {
            icon.setBackgroundResource(R.drawable.home);
        } else if (text.equals("Calendar")) {
            icon.setBackgroundResource(R.drawable.calendar);
        } else if (text.equals("Parent Feedback")) {
            icon.setBackgroundResource(R.drawable.note_pad);
        } else if(text.equals("Change Password")) {
            icon.setBackgroundResource(R.drawable.reset_pass);
        } else if (text.equals("Log out")) {
            icon.setBackgroundResource(R.drawable.logout);
        } else if (text.equals("About Developer")) {
            icon.setBackgroundResource(R.drawable.android_developer);
        } else if (text.equals("Teacher Messages")) {
            icon.setBackgroundResource(R.drawable.student_message);
        }

        return view;
    }
}
