/*
 * Holds one calendar day as a date string and a message. The class also has four static lists, one
 * per attendance mark, shared by every user of the class. Nothing here clears those lists, so
 * their entries stay until other code removes them.
 */
package in.brivatro.o3p.nps.util;

import java.util.ArrayList;

/**
 * One marked day of the attendance calendar. The four lists hold the days marked present,
 * Sunday, holiday and absent; dates are "yyyy-MM-dd".
 */
public class CalendarCollection {
    public String date;
    public String event_message;

    public static ArrayList<CalendarCollection> date_collection_arr_present = new ArrayList<CalendarCollection>();
    public static ArrayList<CalendarCollection> date_collection_arr_sunday = new ArrayList<CalendarCollection>();
    public static ArrayList<CalendarCollection> date_collection_arr_holiday = new ArrayList<CalendarCollection>();
    public static ArrayList<CalendarCollection> date_collection_arr_absent = new ArrayList<CalendarCollection>();

    public CalendarCollection(String date, String event_message) {
        this.date = date;
        this.event_message = event_message;
    }
}
