// Stand-in for the host platform's query filter: a condition on a field path, and-ed with others.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.algo.expr.Expr;
import kd.bos.algo.expr.Values;

public class QFilter {

    private static final String IS_NOT_NULL = "is not null";

    private final String property;
    private final String cp;
    private final Object value;
    private final Expr expr;
    private final Object[] params;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " "), value, null, null);
    }

    private QFilter(String property, String cp, Object value, Expr expr, Object[] params) {
        this.property = property;
        this.cp = cp;
        this.value = value;
        this.expr = expr;
        this.params = params;
    }

    public static QFilter of(String expr, Object... params) {
        return new QFilter(null, null, null, Expr.parse(expr), params);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, IS_NOT_NULL, null, null, null);
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            ands.add(other);
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Host side: the field paths this filter reads. */
    public Set<String> getPaths() {
        Set<String> paths = new LinkedHashSet<>(expr != null ? expr.identifiers() : Collections.singleton(property));
        for (QFilter f : ands) {
            paths.addAll(f.getPaths());
        }
        return paths;
    }

    /** Host side: whether a row, whose paths are read through column, passes this filter. */
    public boolean test(Function<String, Object> column) {
        if (!testSelf(column)) {
            return false;
        }
        for (QFilter f : ands) {
            if (!f.test(column)) {
                return false;
            }
        }
        return true;
    }

    private boolean testSelf(Function<String, Object> column) {
        if (expr != null) {
            return Values.truth(expr.eval(column, params));
        }
        Object v = column.apply(property);
        if (IS_NOT_NULL.equals(cp)) {
            return v != null;
        }
        if (v == null || value == null) {
            return false;
        }
        switch (cp) {
            case "in":
                return contains(v);
            case "not in":
                return !contains(v);
            case "like":
                String regex = ("\\Q" + value + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return Pattern.compile(regex, Pattern.DOTALL).matcher(String.valueOf(v)).matches();
            default:
                int c = Values.compare(v, value);
                switch (cp) {
                    case "=":
                        return c == 0;
                    case "!=":
                    case "<>":
                        return c != 0;
                    case ">":
                        return c > 0;
                    case ">=":
                        return c >= 0;
                    case "<":
                        return c < 0;
                    case "<=":
                        return c <= 0;
                    default:
                        throw new IllegalArgumentException("Unknown compare type: " + cp);
                }
        }
    }

    private boolean contains(Object v) {
        Collection<?> items;
        if (value instanceof Collection) {
            items = (Collection<?>) value;
        } else if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            items = list;
        } else {
            items = Arrays.asList(value);
        }
        for (Object item : items) {
            if (Values.equal(v, item)) {
                return true;
            }
        }
        return false;
    }
}
