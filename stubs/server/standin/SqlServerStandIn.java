// Stand-in for the school's Microsoft SQL Server: H2 in MSSQLServer mode behind a JDBC driver for jdbc:standin: URLs.
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/**
 * A java.sql.Driver for URLs starting with jdbc:standin:. It registers itself with DriverManager
 * when the class is initialised, from whatever class loader loaded it, so code in that same
 * loader (e.g. the app under Robolectric) is handed this driver. Every connection it gives out
 * passes its SQL through {@link TsqlBridge} first.
 */
public final class SqlServerStandIn implements Driver {

    public static final String URL = "jdbc:standin:school";

    private static final String PREFIX = "jdbc:standin:";
    /**
     * Unlike SQL Server, the data lives in memory; DB_CLOSE_DELAY=-1 keeps it alive after the last
     * connection closes, until reset() drops it or the JVM exits.
     */
    private static final String H2_URL = "jdbc:h2:mem:school;DB_CLOSE_DELAY=-1;MODE=MSSQLServer;"
            + "DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
    private static final Set<String> SQL_TAKING = new HashSet<>(Arrays.asList(
            "prepareStatement", "executeQuery", "executeUpdate", "execute"));

    private static boolean built;
    private static final AtomicInteger unclosed = new AtomicInteger();

    static {
        try {
            DriverManager.registerDriver(new SqlServerStandIn());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Drops everything and recreates the schema and the stand-in's own rows. */
    public static synchronized void reset() {
        try (Connection h2 = openH2()) {
            SchoolSchema.rebuild(h2);
            built = true;
        } catch (SQLException e) {
            throw new IllegalStateException("could not rebuild the stand-in database", e);
        }
    }

    /** A bridged connection to the stand-in database, built on first use. */
    public static Connection open() throws SQLException {
        synchronized (SqlServerStandIn.class) {
            if (!built) {
                reset();
            }
        }
        Connection connection = (Connection) bridged(openH2(), Connection.class, null);
        unclosed.incrementAndGet();
        return connection;
    }

    /** How many connections this driver gave out and their users have not closed. */
    public static int unclosedConnections() {
        return unclosed.get();
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        return acceptsURL(url) ? open() : null;
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    private static Connection openH2() throws SQLException {
        return new org.h2.Driver().connect(H2_URL, new Properties());
    }

    /**
     * Wraps a Connection or Statement so that SQL text passed to it is bridged first, statements
     * it creates are wrapped the same way, and a statement's getConnection() gives back the
     * wrapped connection.
     */
    private static Object bridged(final Object target, Class<?> face, final Connection owner) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                String name = method.getName();
                if (args != null && args.length > 0 && args[0] instanceof String && SQL_TAKING.contains(name)) {
                    args[0] = TsqlBridge.toH2((String) args[0]);
                }
                if (owner != null && name.equals("getConnection") && (args == null || args.length == 0)) {
                    return owner;
                }
                if (owner == null && name.equals("close") && !((Connection) target).isClosed()) {
                    unclosed.decrementAndGet();
                }
                Object result;
                try {
                    result = method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                if (target instanceof Connection && result instanceof Statement) {
                    Class<?> statementFace = result instanceof PreparedStatement ? PreparedStatement.class : Statement.class;
                    return bridged(result, statementFace, (Connection) proxy);
                }
                return result;
            }
        };
        return Proxy.newProxyInstance(SqlServerStandIn.class.getClassLoader(), new Class<?>[] {face}, handler);
    }
}
