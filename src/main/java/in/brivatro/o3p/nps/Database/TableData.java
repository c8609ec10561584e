/*
 * Holds the fixed names of the database file, the student table and its columns, which
 * DatabaseOperations uses for the CREATE statement, inserts and queries.
 */
package in.brivatro.o3p.nps.Database;

import android.provider.BaseColumns;

public class TableData {

    /**
     * Abstract and holding only static constants, so it cannot be instantiated; it also inherits
     * the _ID and _COUNT names from BaseColumns, and each column constant's value equals its own
     * name.
     */
    public static abstract class TableInfo implements BaseColumns {
        public static final String DATABASE_NAME = "O3_Database";
        public static final String Student_TABLE_NAME = "Student_Details";
        public static final String Student_Name = "Student_Name";
        public static final String Student_Class = "Student_Class";
        public static final String Student_Image = "Student_Image";
        public static final String Student_ADMID = "Student_ADMID";
        public static final String SessionId = "SessionId";
        public static final String Student_SectionID = "Student_SectionID";
        public static final String Student_ClassID = "Student_ClassID";
        public static final String IsTransport = "IsTransport";
        public static final String Prefix = "Prefix";

    }
}
