// Stand-in for the host platform's data set: named columns over rows held in memory.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.expr.Expr;
import kd.bos.algo.expr.Values;

public class ListDataSet implements DataSet {

    private final List<String> columns;
    private final List<Object[]> rows;

    public ListDataSet(List<String> columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public List<String> getColumns() {
        return columns;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    /** Host side: the index of a column (case-insensitive); an unknown name throws. */
    public int index(String name) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).equalsIgnoreCase(name.trim())) {
                return i;
            }
        }
        throw new IllegalArgumentException("No column " + name + " in " + columns);
    }

    @Override
    public DataSet select(String[] fields) {
        List<String> names = new ArrayList<>();
        List<Expr> exprs = new ArrayList<>();
        for (String f : fields) {
            Expr e = Expr.parseSelectItem(f);
            exprs.add(e);
            names.add(e.getAlias());
        }
        List<Object[]> out = new ArrayList<>();
        for (Object[] row : rows) {
            Object[] r = new Object[exprs.size()];
            for (int i = 0; i < r.length; i++) {
                r[i] = exprs.get(i).eval(c -> row[index(c)], null);
            }
            out.add(r);
        }
        return new ListDataSet(names, out);
    }

    @Override
    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    /** "col [asc|desc]" each; nulls first when ascending. */
    @Override
    public DataSet orderBy(String[] orderBys) {
        int[] idx = new int[orderBys.length];
        boolean[] desc = new boolean[orderBys.length];
        for (int i = 0; i < orderBys.length; i++) {
            String[] parts = orderBys[i].trim().split("\\s+");
            idx[i] = index(parts[0]);
            desc[i] = parts.length > 1 && parts[1].equalsIgnoreCase("desc");
        }
        List<Object[]> out = new ArrayList<>(rows);
        out.sort((a, b) -> {
            for (int i = 0; i < idx.length; i++) {
                int c = Values.compare(a[idx[i]], b[idx[i]]);
                if (c != 0) {
                    return desc[i] ? -c : c;
                }
            }
            return 0;
        });
        return new ListDataSet(columns, out);
    }

    /**
     * Does nothing in this stub, unlike the platform's data sets, which release their query
     * resources on close.
     */
    @Override
    public void close() {
    }

    @Override
    public Iterator<Row> iterator() {
        Iterator<Object[]> it = rows.iterator();
        return new Iterator<Row>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public Row next() {
                return new ArrayRow(it.next());
            }
        };
    }

    private final class ArrayRow implements Row {

        private final Object[] values;

        ArrayRow(Object[] values) {
            this.values = values;
        }

        @Override
        public Object get(String field) {
            return values[index(field)];
        }

        @Override
        public Long getLong(String field) {
            return getLong(index(field));
        }

        @Override
        public Long getLong(int i) {
            BigDecimal d = decimal(values[i]);
            return d == null ? null : d.longValue();
        }

        @Override
        public String getString(String field) {
            Object v = get(field);
            return v == null || v instanceof String ? (String) v : String.valueOf(v);
        }

        @Override
        public Integer getInteger(String field) {
            Long v = getLong(field);
            return v == null ? null : v.intValue();
        }

        @Override
        public BigDecimal getBigDecimal(String field) {
            return decimal(get(field));
        }

        private BigDecimal decimal(Object v) {
            return Values.toDecimal(v instanceof Number ? v : Values.normalize(v));
        }
    }
}
