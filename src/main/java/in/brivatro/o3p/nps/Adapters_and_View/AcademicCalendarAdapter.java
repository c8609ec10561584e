/*
 * Binds each ListData in the list to one inflated row, setting the date text, the title text and
 * the whole row's background to the item's colour. The list is held by reference, so the caller
 * changes it in place and then notifies the adapter to redraw.
 */
package in.brivatro.o3p.nps.Adapters_and_View;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.brivatro.o3p.nps.ListData;
import in.brivatro.o3p.nps.R;

import java.util.List;

/**
 * RecyclerView rows of the academic calendar: the date and the title on the row's colour.
 */
public class AcademicCalendarAdapter extends RecyclerView.Adapter<AcademicCalendarAdapter.MyViewHolder> {

    /**
     * Both the row count and the row content come from this list, so it must not be null.
     */
    private List<ListData> calendarList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView date, title;

        public MyViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.textView_AcademicCalendar_Date);
            title = (TextView) view.findViewById(R.id.textView_AcademicCalendar_Title);
        }
    }

    public AcademicCalendarAdapter(List<ListData> calendarList) {
        this.calendarList = calendarList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.academic_calendar_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ListData item = calendarList.get(position);
        holder.date.setText(item.getDate());
        holder.title.setText(item.getTitle());
        // The colour goes on itemView, the whole row. It is set on every bind so a recycled row
        // never keeps an earlier item's colour.
        holder.itemView.setBackgroundColor(item.getColor());
    }

    @Override
    public int getItemCount() {
        return calendarList.size();
    }
}
