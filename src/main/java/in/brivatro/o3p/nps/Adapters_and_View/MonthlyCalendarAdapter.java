/*
 * Fills a ListView with calendar entries. Each row shows the entry's date text and description,
 * plus the first two characters of the date in a circle tinted with the entry's color. Rows are
 * recycled through a holder stored in the view tag, and every field is set on each bind.
 */
package in.brivatro.o3p.nps.Adapters_and_View;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.brivatro.o3p.nps.ListData;
import in.brivatro.o3p.nps.R;

import java.util.ArrayList;

public class MonthlyCalendarAdapter extends BaseAdapter {

    // LayoutInflater
    LayoutInflater inflater;

    // holder
    MyViewHolder holder = null;

    /**
     * Replaced by the constructor, so this initial empty list is only what the clear call below
     * acts on.
     */
    ArrayList<ListData> items = new ArrayList<ListData>();
    // activity reference
    private Context mContext;

    public MonthlyCalendarAdapter(Context context, ArrayList<ListData> calendarData) {

        this.mContext = context;

        // The clear acts on the field's own empty list. The caller's list is then kept and read
        // directly, without being copied.
        this.items.clear();
        this.items = calendarData;

        // Create Layout Inflator
        inflater = LayoutInflater.from(this.mContext);
    }

    // This funtion called for each row ( Called data.size() times )
    public View getView(int position, View convertView, ViewGroup parent) {

        // Layout for every row
        if (convertView == null) {
            // The holder is created only with a new view; recycled views carry theirs in the tag.
            convertView = inflater.inflate(R.layout.activity_calendar_list_item, null);

            // Holder pattern
            holder = new MyViewHolder();

            holder.description = (TextView) convertView
                    .findViewById(R.id.textView_ActivityCalendarListItem_Description);
            holder.date = (TextView) convertView
                    .findViewById(R.id.textView_ActivityCalendarListItem_Date);
            holder.circular = (TextView) convertView
                    .findViewById(R.id.textView_ActivityCalendarListItem_Circular);

            // Put the holder with the view
            convertView.setTag(holder);

        } else {
            // Get holder back...much faster than inflate
            holder = (MyViewHolder) convertView.getTag();

        }

        // Set data from data
        holder.date.setText(items.get(position).getMonthlyCalendarDates());
        holder.description.setText(items.get(position).getDescription());

        // This expects the date text to start with a two-digit day. For example, "05 Mar" gives
        // "05", but "5 Mar" gives "5 ", and text shorter than two characters throws.
        String day = items.get(position).getMonthlyCalendarDates().substring(0, 2);

        // The next line casts the background to GradientDrawable, so the row layout must give the
        // circle that kind of background.
        holder.circular.setText(day);
        (((GradientDrawable) holder.circular.getBackground())).setColor(items.get(position).getColor());

        return convertView;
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    private static class MyViewHolder {

        TextView date;
        TextView description;
        TextView circular;

    }
}
