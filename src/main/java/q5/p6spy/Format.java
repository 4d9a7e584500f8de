package q5.p6spy;

import com.p6spy.engine.spy.appender.MessageFormattingStrategy;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Format implements MessageFormattingStrategy {
    /**
     * Standard ANSI escape sequences: ANSI_RESET ends coloring, JPQL selects cyan for the comment
     * part and SQL selects magenta for the statement.
     */
    public static final String ANSI_RESET = "\u001B[0m";
    public static final String JPQL = "\u001B[36m";
    public static final String SQL = "\u001B[35m";

    /**
     * Compile-time switch; if it were false, formatMessage would return only the magenta-wrapped
     * SQL, with no filtering, no comment split and no alias cleanup.
     */
    private static final boolean APPLY_FILTERS = true;
    /**
     * Substrings that suppress a statement when found in the prepared text; while the array is
     * empty, nothing is suppressed.
     */
    private static final String[] FILTER = {};

    /**
     * The table and field alias maps are built from the raw text. The clash map is built from the
     * table-replaced text, so it sees table names instead of aliases. The last replacement runs on
     * the text after both earlier replacements.
     */
    private String cleanAliases(String s) {
        StringBuilder sb = new StringBuilder();
        Map<String, String> mapTableAliases = getMapTableAliases(s);
        String replaceTableAliases = getReplaceTableAliases(mapTableAliases, s);
        Map<String, String> mapFieldAliases = getMapFieldAliases(s);
        String replaceDoubleFieldAliases = getReplaceDoubleFieldAliases(mapFieldAliases, replaceTableAliases);
        Map<String, String> mapNewFieldAliases = getMapNewFieldAliases(replaceTableAliases);
        String replaceFieldAliases = getReplaceFieldAliases(mapNewFieldAliases, replaceDoubleFieldAliases);
        sb.append(replaceFieldAliases);
        return sb.toString();
    }

    private boolean filterApplied(String sql) {
        for (String f : FILTER) {
            if (sql.contains(f)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects the entries whose bare column equals find; for example {users.id=id, roles.id=id,
     * users.name=name} with find id gives the two id entries.
     */
    private Map<String, String> filterForFieldAliases(Map<String, String> in, String find) {
        Map<String, String> newMap = new HashMap<>();
        for (String a : in.keySet()) {
            String o = in.get(a);
            if (o.equals(find)) newMap.put(a, o);
        }
        return newMap;
    }

    @Override
    public String formatMessage(int connectionId, String now, long elapsed, String category, String prepared, String sql,
                                String url) {
        // Wrapped first, so when no comment is found the returned SQL is already colored.
        sql = SQL + sql + ANSI_RESET;
        String jpql = "";
        if (APPLY_FILTERS) {
            if (filterApplied(prepared)) return "";
            // Split the leading JPQL comment from the SQL and color each part separately
            if (sql.contains("/*") && sql.contains("*/")) {
                jpql = sql.substring(sql.indexOf("/*"), sql.indexOf("*/") + 3)
                        .replace("/* ", JPQL)
                        .replace(" */ ", ANSI_RESET);
                sql = SQL + sql.substring(sql.indexOf("*/") + 3) + ANSI_RESET + '\n';
            }
            // Only the SQL part is cleaned; the comment piece is prepended unchanged.
            sql = cleanAliases(sql + '\n');
        }
        return jpql + sql;
    }

    /**
     * Maps each alias written as 'word as alias' or 'word) as alias' to the word before it, then
     * counts the alias's substring matches across the input. An alias found fewer than two times
     * (only its own declaration) maps to empty, so it gets deleted; the others map to the source
     * word. Example: 'u.id as id1_0_ from' with id1_0_ appearing once gives id1_0_=''.
     */
    private Map<String, String> getMapFieldAliases(String in) {
        final Matcher m1 = Pattern.compile("(\\w+)\\)?(\\sas\\s(\\w+))").matcher(in);
        Map<String, String> sourceFieldNum = new HashMap<>();
        while (m1.find()) {
            sourceFieldNum.put(m1.group(3), m1.group(1));
        }
        Map<Integer, String> fieldnames = new HashMap<>();
        Pattern p;
        Integer i = 0;
        Matcher m2;
        for (String a : sourceFieldNum.keySet()) {
            p = Pattern.compile(a);
            m2 = p.matcher(in);
            while (m2.find()) {
                fieldnames.put(i++, a);
            }
        }
        Map<String, Integer> counts = new HashMap<>();
        for (String k : fieldnames.values()) {
            counts.put(k, counts.containsKey(k) ? counts.get(k) + 1 : 1);
        }
        // Every counted key came from sourceFieldNum, so this test reduces to a count below two.
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (!(sourceFieldNum.containsKey(e.getKey()) && e.getValue() >= 2)) {
                sourceFieldNum.put(e.getKey(), "");
            }
        }
        return sourceFieldNum;
    }

    /**
     * Maps each 'qualifier.column as' to a suffix. When two or more qualified names share a bare
     * column, each gets " as 'qualifier.column'"; otherwise the suffix is empty. Example: users.id
     * and roles.id both get labels, while users.name gets ''.
     */
    private Map<String, String> getMapNewFieldAliases(String in) {
        final Pattern p0 = Pattern.compile("((\\w+)\\.(\\w+))(\\sas)");
        final Matcher m0 = p0.matcher(in);
        Map<String, String> sourceFields = new HashMap<>();
        Map<String, String> newFields = new HashMap<>();
        while (m0.find()) {
            sourceFields.put(m0.group(1), m0.group(3));
        }
        for (String m : sourceFields.values()) {
            Map<String, String> fieldAliasesMap = filterForFieldAliases(sourceFields, m);
            if (fieldAliasesMap.size() > 1) {
                for (Map.Entry<String, String> e : fieldAliasesMap.entrySet()) {
                    newFields.put(e.getKey(), " as '" + e.getKey() + "'");
                }
            } else {
                for (Map.Entry<String, String> e : fieldAliasesMap.entrySet()) {
                    newFields.put(e.getKey(), "");
                }
            }
            fieldAliasesMap.clear();
        }
        return newFields;
    }

    /**
     * Maps alias to table for ', table alias', 'from table alias' and 'join table alias'. Comma
     * matches are put first, so from and join matches win for the same alias. Only lowercase
     * keywords match; for example 'from users u1 join roles r1 on' gives {u1=users, r1=roles}.
     */
    private Map<String, String> getMapTableAliases(String in) {
        final Matcher m1 = Pattern.compile("(from\\s(\\w+))(\\s(\\w+))").matcher(in);
        final Matcher m2 = Pattern.compile("(join\\s(\\w+))(\\s(\\w+))").matcher(in);
        Map<String, String> aliasesMap = new HashMap<>();
        Matcher m3 = Pattern.compile("(((\\,\\s)(\\w+))(\\s(\\w+)))\\*?").matcher(in);
        while (m3.find()) {
            aliasesMap.put(m3.group(6), m3.group(4));
        }
        while (m1.find()) {
            aliasesMap.put(m1.group(4), m1.group(2));
        }
        while (m2.find()) {
            aliasesMap.put(m2.group(4), m2.group(2));
        }
        return aliasesMap;
    }

    /**
     * Replaces every occurrence of each alias as plain text with its value, in map iteration
     * order.
     */
    private String getReplaceDoubleFieldAliases(Map<String, String> fieldAliases, String sqlFrom) {
        for (Map.Entry<String, String> e : fieldAliases.entrySet()) {
            sqlFrom = sqlFrom
                    .replace(e.getKey(), e.getValue());
        }
        return sqlFrom;
    }

    /**
     * The matchers scan the text as it was when they were created, while each replace rewrites all
     * occurrences in the current copy. 'q.col as' becomes q.col plus its suffix. Then ' as,' and '
     * as from', left where an alias was deleted, collapse to ',' and ' from'; for example 'id as ,
     * name as from' becomes 'id, name from'.
     */
    private String getReplaceFieldAliases(Map<String, String> fieldAliases, String sqlFrom) {
        final Pattern p3 = Pattern.compile("((\\w+)\\.(\\w+))(\\sas)");
        final Matcher m3 = p3.matcher(sqlFrom);
        while (m3.find()) {
            for (Map.Entry<String, String> e : fieldAliases.entrySet()) {
                if (m3.group(1).equals(e.getKey())) {
                    sqlFrom = sqlFrom.replace(m3.group(), e.getKey().concat(e.getValue()));
                }
            }
        }
        final Pattern p4 = Pattern.compile("\\sas\\,");
        final Pattern p5 = Pattern.compile("\\sas\\sfrom");
        final Matcher m4 = p4.matcher(sqlFrom);
        final Matcher m5 = p5.matcher(sqlFrom);
        while (m4.find()) {
            sqlFrom = sqlFrom.replace(m4.group(), ",");
        }
        while (m5.find()) {
            sqlFrom = sqlFrom.replace(m5.group(), " from");
        }
        return sqlFrom;
    }

    /**
     * First drops alias tokens ending in a digit and an underscore that stand before a space or
     * comma; for example 'from users users0_ where' becomes 'from users where'. With one table,
     * the 'alias.' prefixes are removed ('users0_.id' becomes 'id'). With several tables, each
     * alias is replaced by its table name.
     */
    private String getReplaceTableAliases(Map<String, String> tableAliases, String sqlFrom) {
        sqlFrom = sqlFrom
                .replaceAll("(\\s(\\w+)\\d(\\_)\\s)", " ")
                .replaceAll("(\\s(\\w+)\\d(\\_)\\,)", ",");
        for (String aliasTable : tableAliases.keySet()) {
            sqlFrom = tableAliases.size() == 1 ? sqlFrom.replace(aliasTable + '.', "") :
                    sqlFrom.replace(aliasTable, tableAliases.get(aliasTable));
        }
        return sqlFrom;
    }
}
