/*
 * Feeds a list view with timetable rows, one row per ListData entry, showing a colored serial
 * cell, the period name and its time. The constructor keeps the caller's list itself, so getCount,
 * getItem and getView read whatever that list holds when the list view asks. getView reuses
 * recycled rows through a holder kept in each row's tag and fills them from the entry at the given
 * position.
 */
package in.brivatro.o3p.nps.Adapters_and_View;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.brivatro.o3p.nps.ListData;
import in.brivatro.o3p.nps.R;

import java.util.ArrayList;

public class TimeTableAdapter extends BaseAdapter {
    LayoutInflater inflater;
    ArrayList<ListData> items = new ArrayList<ListData>();
    int selectedIndex = 0;
    MyViewHolder holder = null;
    // Context object
    private Context mContext;

    /**
     * constructor for TimeTableAdapter
     *
     * @param context context from which it will be called
     * @param list    array list of periods
     */
    public TimeTableAdapter(Context context, ArrayList<ListData> list) {
        mContext = context;
        items.clear();
        // From here the adapter shares the caller's list instance, so changes the caller makes
        // show up on the next redraw after notifyDataSetChanged.
        items = list;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are told apart by position only.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its three text views are looked up once; the holder stored as
        // the tag lets a recycled row skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.time_table_list_item, null);
            holder = new MyViewHolder();
            holder.serialNo = (TextView) convertView.findViewById(R.id.textView_TimeTableListItem_SNO);
            holder.period = (TextView) convertView.findViewById(R.id.textView_TimeTableListItem_Period);
            holder.time = (TextView) convertView.findViewById(R.id.textView_TimeTableListItem_Time);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        // An entry with neither a name nor a time hides all three views, which leaves an empty row
        // in the list.
        if (items.get(position).getPeriod_Name() == null && items.get(position).getPeriod_Time() == null){
            holder.serialNo.setVisibility(View.GONE);
            holder.period.setVisibility(View.GONE);
            holder.time.setVisibility(View.GONE);
        }
        else{
            // A recycled row may have been hidden by the branch above, so visibility is restored
            // before the row is filled.
            holder.serialNo.setVisibility(View.VISIBLE);
            holder.period.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
            holder.serialNo.setBackgroundColor(items.get(position).getColor());
            holder.period.setText(items.get(position).getPeriod_Name());
            holder.time.setText(items.get(position).getPeriod_Time());
            // A null name with a non-null time is not a recess.
            if ("reccess".equalsIgnoreCase(items.get(position).getPeriod_Name())){
                holder.serialNo.setText("R");
                Log.e("Inside_Recess", "Coloring red");
            } else {
                holder.serialNo.setText(String.valueOf(items.get(position).getPeriodNumber()));
            }
            Log.e("TT_Adapter", items.get(position).getPeriod_Name()+"----------"+items.get(position).getPeriod_Time());
        }
        return convertView;
    }

    private static class MyViewHolder {
        TextView serialNo;
        TextView period;
        TextView time;
    }
}
