/*
 * Keeps student records in one SQLite table through SQLiteOpenHelper. onCreate builds the table
 * when the database file is first made, putStudentData inserts one row, getStudentData returns a
 * cursor over all rows, and TruncateTable empties the table. The read and write methods take a
 * DatabaseOperations argument and open that helper's database rather than this one's. Table and
 * column names come from TableData.TableInfo.
 */
package in.brivatro.o3p.nps.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseOperations extends SQLiteOpenHelper {
    /**
     * Passed to SQLiteOpenHelper; raising it would call onUpgrade, which leaves the schema as it
     * is.
     */
    public static final int database_version = 1;
    /**
     * Every column is NOT NULL, so a null string passed to putStudentData makes that insert fail;
     * SQLiteDatabase.insert catches the error and returns -1 rather than throwing.
     */
    public String CREATE_STUDENT_INFO_QUERY = " CREATE TABLE IF NOT EXISTS " +
            TableData.TableInfo.Student_TABLE_NAME + " ( " +
            TableData.TableInfo.Student_Name + " TEXT NOT NULL , " +
            TableData.TableInfo.Student_Class + " TEXT  NOT NULL , " +
            TableData.TableInfo.Student_Image + " Text  NOT NULL , " +
            TableData.TableInfo.Student_ADMID + " INTEGER NOT NULL , " +
            TableData.TableInfo.SessionId + " TEXT NOT NULL , " +
            TableData.TableInfo.Prefix + " TEXT NOT NULL , " +
            TableData.TableInfo.Student_SectionID + " INTEGER NOT NULL , " +
            TableData.TableInfo.Student_ClassID + " INTEGER NOT NULL  " +
            "," + TableData.TableInfo.IsTransport + " BOOLEAN NOT NULL  " +
            "); ";

    public DatabaseOperations(Context context) {
        super(context, TableData.TableInfo.DATABASE_NAME, null, database_version);
        Log.d("database operations", "database created successfully");
    }

    public void TruncateTable(DatabaseOperations dop) {
        SQLiteDatabase SQ = dop.getWritableDatabase();
        // Deletes every row but keeps the table and its schema.
        SQ.execSQL("delete from " + TableData.TableInfo.Student_TABLE_NAME);
    }

    public Cursor getStudentData(DatabaseOperations dop) {
        SQLiteDatabase SQ = dop.getReadableDatabase();
        // The column order here differs from the table's: IsTransport is at index 7 and Prefix at
        // index 8, so cursor readers must use these positions or look columns up by name.
        String[] columns = {
                TableData.TableInfo.Student_Name,
                TableData.TableInfo.Student_Class,
                TableData.TableInfo.Student_Image,
                TableData.TableInfo.Student_ADMID,
                TableData.TableInfo.SessionId,
                TableData.TableInfo.Student_SectionID,
                TableData.TableInfo.Student_ClassID,
                TableData.TableInfo.IsTransport,
                TableData.TableInfo.Prefix
        };

        // With no selection or ordering, all rows come back in whatever order SQLite returns them;
        // the caller owns the cursor and closes it.
        return SQ.query(TableData.TableInfo.Student_TABLE_NAME, columns, null, null, null, null, null);
    }


    @Override
    public void onCreate(SQLiteDatabase sdb) {
        sdb.execSQL(CREATE_STUDENT_INFO_QUERY);
        Log.d("database operations", "Student table created successfully");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public void putStudentData(DatabaseOperations dop, String StudentName, String StudentClass,
                               String StudentImageUrl, int StudentID, int Student_SecID, int
                                       Student_ClassID, String SessionID, boolean IsTransport, String
                                       prefix) {
        SQLiteDatabase SQ = dop.getWritableDatabase();
        ContentValues CV = new ContentValues();
        CV.put(TableData.TableInfo.Student_Name, StudentName);
        CV.put(TableData.TableInfo.Student_Class, StudentClass);
        CV.put(TableData.TableInfo.Student_Image, StudentImageUrl);
        CV.put(TableData.TableInfo.Student_ADMID, StudentID);
        CV.put(TableData.TableInfo.SessionId, SessionID);
        CV.put(TableData.TableInfo.Student_SectionID, Student_SecID);
        CV.put(TableData.TableInfo.Student_ClassID, Student_ClassID);
        // SQLite stores the boolean as the integer 1 or 0.
        CV.put(TableData.TableInfo.IsTransport, IsTransport);
        CV.put(TableData.TableInfo.Prefix, prefix);

        SQ.insert(TableData.TableInfo.Student_TABLE_NAME, null, CV);
    }
}
