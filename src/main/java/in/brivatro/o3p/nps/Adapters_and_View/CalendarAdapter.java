/*
 * Turns the month held in a shared GregorianCalendar into a list of date strings and draws each
 * one as a grid cell, coloured by the mark list that contains it. refreshDays rebuilds the list,
 * getView reads it, and markColor checks the static CalendarCollection lists and the present list
 * by exact string match. After changing the month, the caller must call refreshDays and then
 * notifyDataSetChanged for the grid to redraw.
 */
package in.brivatro.o3p.nps.Adapters_and_View;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.brivatro.o3p.nps.R;
import in.brivatro.o3p.nps.util.CalendarCollection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Grid cells of one month for the attendance calendar, Sunday first. Blank cells come before day
 * 1 so each day sits under its weekday. Days are marked from CalendarCollection's lists: the
 * present list handed in, and the absent, holiday and Sunday lists.
 */
public class CalendarAdapter extends BaseAdapter {

    private Context mContext;
    private GregorianCalendar month;
    private List<CalendarCollection> presentDates;
    /**
     * "yyyy-MM-dd" of each cell, "" for the blanks before day 1.
     */
    private ArrayList<String> dayStrings = new ArrayList<String>();
    /**
     * Locale.US keeps the digits ASCII, so the strings can match the mark dates and substring(8)
     * can parse them.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * The calendar is kept, not copied: after the caller moves it to another month, refreshDays
     * lays out that month.
     */
    public CalendarAdapter(Context context, GregorianCalendar monthCalendar, List<CalendarCollection> presentDates) {
        this.mContext = context;
        this.month = monthCalendar;
        this.presentDates = presentDates;
        refreshDays();
    }

    public void refreshDays() {
        dayStrings.clear();
        // Works on a clone so that moving through the days leaves the shared month untouched.
        GregorianCalendar day = (GregorianCalendar) month.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar.SUNDAY is 1, so this gives the number of weekdays before day 1. A month
        // starting on a Wednesday (4) gets 3 blanks; a month starting on a Sunday gets none.
        int blanks = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        for (int i = 0; i < blanks; i++) {
            dayStrings.add("");
        }
        // For example, 3 blanks and a 30-day month give 33 cells.
        int daysInMonth = day.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int d = 1; d <= daysInMonth; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            dayStrings.add(dateFormat.format(day.getTime()));
        }
    }

    @Override
    public int getCount() {
        return dayStrings.size();
    }

    @Override
    public Object getItem(int position) {
        return dayStrings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.calendar_item, parent, false);
        }
        TextView dayView = (TextView) convertView.findViewById(R.id.date);
        String date = dayStrings.get(position);
        // A reused cell may still carry a day's colour, so blanks reset the background as well as
        // the text.
        if (date.isEmpty()) {
            dayView.setText("");
            dayView.setBackgroundColor(Color.TRANSPARENT);
            return convertView;
        }
        // substring(8) is the day part of yyyy-MM-dd, and parseInt drops the leading zero, so "07"
        // shows as 7.
        dayView.setText(String.valueOf(Integer.parseInt(date.substring(8))));
        int mark = markColor(date);
        dayView.setBackgroundColor(mark);
        // Marked cells get white text on their colour; unmarked cells get black text.
        dayView.setTextColor(mark == Color.TRANSPARENT ? Color.BLACK : Color.WHITE);
        return convertView;
    }

    /**
     * The first list holding the date wins: holiday over absent over present over Sunday. So a
     * holiday that is also listed as absent shows the holiday colour. A date in no list gets
     * transparent.
     */
    private int markColor(String date) {
        if (contains(CalendarCollection.date_collection_arr_holiday, date)) {
            return mContext.getResources().getColor(R.color.calendar_holiday);
        } else if (contains(CalendarCollection.date_collection_arr_absent, date)) {
            return mContext.getResources().getColor(R.color.calendar_absent);
        } else if (contains(presentDates, date)) {
            return mContext.getResources().getColor(R.color.calendar_present);
        } else if (contains(CalendarCollection.date_collection_arr_sunday, date)) {
            return mContext.getResources().getColor(R.color.calendar_sunday);
        }
        return Color.TRANSPARENT;
    }

    /**
     * A linear scan that compares each mark's date string exactly, so marks must use the same
     * yyyy-MM-dd form. A mark with a null date never matches, because equals(null) is false.
     */
    private static boolean contains(List<CalendarCollection> marks, String date) {
        for (CalendarCollection mark : marks) {
            if (date.equals(mark.date)) {
                return true;
            }
        }
        return false;
    }
}
