/*
 * Loads the jTDS driver and opens a JDBC connection to the URL in the "o3p.db.url" system
 * property, or to SCHOOL_SERVER_URL when that property is unset. Any failure is logged and turned
 * into a null return.
 */
package in.brivatro.o3p.nps;

import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens a connection to the school's SQL Server through jTDS. The address is a setting: the Java
 * system property "o3p.db.url", with the school server's jTDS URL as its default.
 */
public class ConnectionClass {

    public static final String DB_URL_PROPERTY = "o3p.db.url";
    static final String SCHOOL_SERVER_URL = "jdbc:jtds:sqlserver://localhost:1433/School";

    /**
     * Returns null when the server cannot be reached; every caller tests for that.
     */
    public Connection CONN() {
        try {
            // Loading the driver class registers jTDS with DriverManager. If the class is missing,
            // CONN returns null, the same as for a server that cannot be reached.
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            // The property is read on every call, so a change to it takes effect at the next CONN.
            return DriverManager.getConnection(System.getProperty(DB_URL_PROPERTY, SCHOOL_SERVER_URL));
        } catch (ClassNotFoundException | SQLException e) {
            Log.e("ConnectionClass", e.toString());
            return null;
        }
    }
}
