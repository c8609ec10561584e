// Stand-in part of the school's Microsoft SQL Server: rewrites the T-SQL the app sends into SQL that H2 runs.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bridges the few T-SQL forms H2 lacks:
 * CONVERT(varchar, x, 103) becomes FORMATDATETIME(x, 'dd/MM/yyyy'),
 * DATENAME(WEEKDAY, x) becomes DAYNAME(x),
 * UPDATE t SET ... FROM t WHERE ... loses its FROM t, and
 * UPDATE vwStudentDetails becomes an update of its base table StudentDetails.
 */
public final class TsqlBridge {

    private static final Pattern UPDATE_FROM_SAME = Pattern.compile(
            "(?is)^(\\s*UPDATE\\s+\\[?(\\w+)\\]?\\s+SET\\s+.*?)\\s+FROM\\s+\\[?\\2\\]?(\\s+WHERE\\s.*)$");
    private static final Pattern UPDATE_VIEW = Pattern.compile("(?i)^(\\s*UPDATE\\s+)\\[?vwStudentDetails\\]?(?=\\s)");

    private TsqlBridge() {
    }

    /**
     * Only CONVERT with varchar and style 103 and DATENAME with WEEKDAY are rewritten; other
     * styles and date parts, many of which SQL Server accepts, reach H2 as written.
     */
    public static String toH2(String sql) {
        if (sql == null) {
            return null;
        }
        String out = rewriteCalls(sql, "CONVERT");
        out = rewriteCalls(out, "DATENAME");
        // FROM is dropped only when it names the target table again; an UPDATE ... FROM with a
        // join or another table, valid in SQL Server, reaches H2 unchanged.
        Matcher m = UPDATE_FROM_SAME.matcher(out);
        if (m.matches()) {
            out = m.group(1) + m.group(3);
        }
        return UPDATE_VIEW.matcher(out).replaceFirst("$1StudentDetails");
    }

    /** Replaces every call of the named function (outside string literals) that has a bridged form. */
    private static String rewriteCalls(String sql, String name) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            if (c == '\'') {
                int end = skipLiteral(sql, i);
                out.append(sql, i, end);
                i = end;
                continue;
            }
            int open = callStart(sql, i, name);
            if (open < 0) {
                out.append(c);
                i++;
                continue;
            }
            int close = matchingParen(sql, open);
            if (close < 0) {
                out.append(sql.substring(i));
                break;
            }
            List<String> args = splitArgs(sql.substring(open + 1, close));
            for (int k = 0; k < args.size(); k++) {
                args.set(k, rewriteCalls(args.get(k), name));
            }
            String bridged = bridge(name, args);
            out.append(bridged != null ? bridged : sql.substring(i, open + 1) + String.join(",", args) + ")");
            i = close + 1;
        }
        return out.toString();
    }

    private static String bridge(String name, List<String> args) {
        if (name.equals("CONVERT") && args.size() == 3
                && args.get(0).trim().equalsIgnoreCase("varchar") && args.get(2).trim().equals("103")) {
            return "FORMATDATETIME(" + args.get(1).trim() + ", 'dd/MM/yyyy')";
        }
        if (name.equals("DATENAME") && args.size() == 2 && args.get(0).trim().equalsIgnoreCase("WEEKDAY")) {
            return "DAYNAME(" + args.get(1).trim() + ")";
        }
        return null;
    }

    /** Index of the '(' if a call of name starts at i, else -1. */
    private static int callStart(String sql, int i, String name) {
        int end = i + name.length();
        if (end > sql.length() || !sql.regionMatches(true, i, name, 0, name.length())) {
            return -1;
        }
        if (i > 0 && isWordChar(sql.charAt(i - 1))) {
            return -1;
        }
        while (end < sql.length() && Character.isWhitespace(sql.charAt(end))) {
            end++;
        }
        return end < sql.length() && sql.charAt(end) == '(' ? end : -1;
    }

    private static int matchingParen(String sql, int open) {
        int depth = 0;
        for (int i = open; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                i = skipLiteral(sql, i) - 1;
            } else if (c == '(') {
                depth++;
            } else if (c == ')' && --depth == 0) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> splitArgs(String inner) {
        List<String> args = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < inner.length(); i++) {
            char c = inner.charAt(i);
            if (c == '\'') {
                i = skipLiteral(inner, i) - 1;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (c == ',' && depth == 0) {
                args.add(inner.substring(start, i));
                start = i + 1;
            }
        }
        args.add(inner.substring(start));
        return args;
    }

    /** Index just past the string literal that opens at i ('' inside counts as a quote). */
    private static int skipLiteral(String sql, int i) {
        int j = i + 1;
        while (j < sql.length()) {
            if (sql.charAt(j) == '\'') {
                if (j + 1 < sql.length() && sql.charAt(j + 1) == '\'') {
                    j += 2;
                    continue;
                }
                return j + 1;
            }
            j++;
        }
        return j;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '#' || c == '$';
    }
}
