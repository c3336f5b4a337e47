/*
 * Stand-in for an HBase JDBC driver: neither an HBase server nor its driver can run here. It serves
 * URLs jdbc:hbase-standin:<catalog file>. The catalog is a text file, one column a line:
 * namespace TAB table TAB family TAB column TAB rowkey (family empty for none, rowkey 1 or 0).
 * DatabaseMetaData answers getSchemas, getTables and getColumns in catalog order with SQL LIKE
 * patterns (null for all). Result sets behave as a real driver's: reading one that is not on a row
 * fails. Other JDBC calls throw SQLFeatureNotSupportedException.
 */
package com.torrimex.standin.hbase;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class HBaseStandInDriver implements Driver {
    private static final String PREFIX = "jdbc:hbase-standin:";

    static {
        try {
            DriverManager.registerDriver(new HBaseStandInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private interface Handler {
        Object call(Method m, Object[] a) throws Exception;
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        final List<String[]> catalog = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Path.of(url.substring(PREFIX.length())))) {
                final String[] f = line.split("\t", -1);
                if (f.length != 5 && !line.isBlank())
                    throw new SQLException("Not a catalog line: " + line);
                if (f.length == 5)
                    catalog.add(f);
            }
        } catch (IOException | InvalidPathException e) {
            throw new SQLException("Cannot open the catalog of " + url, e);
        }
        final DatabaseMetaData meta = proxy(DatabaseMetaData.class, (m, a) -> switch (m.getName() + a.length) {
            case "getSchemas2" -> select(catalog, 1, (String) a[1], null, null);
            // The fourth argument, the table types, is ignored here, whereas JDBC's getTables
            // keeps only tables of the listed types.
            case "getTables4" -> select(catalog, 2, (String) a[1], (String) a[2], null);
            case "getColumns4" -> select(catalog, 3, (String) a[1], (String) a[2], (String) a[3]);
            default -> throw new SQLFeatureNotSupportedException(m.getName());
        });
        final boolean[] closed = {false};
        return proxy(Connection.class, (m, a) -> switch (m.getName()) {
            // The metadata is returned even after close, whereas JDBC's getMetaData throws
            // SQLException on a closed connection.
            case "getMetaData" -> meta;
            case "isClosed" -> closed[0];
            case "close" -> closed[0] = true;
            default -> throw new SQLFeatureNotSupportedException(m.getName());
        });
    }

    /** Distinct rows of the namespace (1), table (2) or column (3) level, matching the patterns. */
    private static ResultSet select(List<String[]> catalog, int level, String... patterns) {
        final Set<Map<String, String>> rows = new LinkedHashSet<>();
        for (String[] c : catalog) {
            if (!like(patterns[0], c[0]) || !like(patterns[1], c[1]) || !like(patterns[2], c[3]))
                continue;
            final Map<String, String> row = new HashMap<>();
            row.put("TABLE_SCHEM", c[0]);
            if (level > 1)
                row.put("TABLE_NAME", c[1]);
            if (level > 2) {
                row.put("HBASE_FAMILY_NAME", c[2].isEmpty() ? null : c[2]);
                row.put("COLUMN_NAME", c[3]);
                row.put("HBASE_IS_ROW_KEY", c[4]);
            }
            rows.add(row);
        }
        final List<Map<String, String>> list = new ArrayList<>(rows);
        final int[] at = {-1};
        return proxy(ResultSet.class, (m, a) -> switch (m.getName()) {
            case "next" -> ++at[0] < list.size();
            // Closing does nothing, so next and getString keep working afterwards, unlike a JDBC
            // ResultSet, which throws SQLException once closed.
            case "close" -> null;
            case "getString" -> {
                if (at[0] < 0 || at[0] >= list.size())
                    throw new SQLException("The result set is not on a row");
                if (!list.get(at[0]).containsKey(a[0]))
                    throw new SQLException("No column " + a[0]);
                yield list.get(at[0]).get(a[0]);
            }
            default -> throw new SQLFeatureNotSupportedException(m.getName());
        });
    }

    private static boolean like(String pattern, String value) {
        if (pattern == null)
            return true;
        final StringBuilder re = new StringBuilder();
        // There is no escape character: every character other than % and _ matches itself, while
        // JDBC metadata patterns honour the search-string escape.
        for (char ch : pattern.toCharArray())
            re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        return Pattern.matches(re.toString(), value);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler h) {
        return (T) Proxy.newProxyInstance(HBaseStandInDriver.class.getClassLoader(), new Class<?>[] {type},
                (p, m, a) -> switch (m.getName()) {
                    case "equals" -> p == a[0];
                    case "hashCode" -> System.identityHashCode(p);
                    case "toString" -> type.getSimpleName() + " stand-in";
                    default -> h.call(m, a == null ? new Object[0] : a);
                });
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
}
