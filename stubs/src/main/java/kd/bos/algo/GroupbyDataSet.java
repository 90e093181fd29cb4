// Stand-in for the host platform's grouping step of a data set.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.expr.Values;

public class GroupbyDataSet {

    private final ListDataSet source;
    private final String[] keys;
    /** Aggregates as {field or null for count, alias}. */
    private final List<String[]> aggregates = new ArrayList<>();

    GroupbyDataSet(ListDataSet source, String[] keys) {
        this.source = source;
        this.keys = keys;
    }

    public GroupbyDataSet sum(String field) {
        return sum(field, field);
    }

    public GroupbyDataSet sum(String field, String alias) {
        aggregates.add(new String[] {field, alias});
        return this;
    }

    public GroupbyDataSet count(String alias) {
        aggregates.add(new String[] {null, alias});
        return this;
    }

    /** One row per group, in the order the groups were first seen. */
    public DataSet finish() {
        List<String> columns = new ArrayList<>();
        int[] keyIndex = new int[keys.length];
        for (int i = 0; i < keys.length; i++) {
            columns.add(keys[i]);
            keyIndex[i] = source.index(keys[i]);
        }
        int[] aggIndex = new int[aggregates.size()];
        for (int i = 0; i < aggIndex.length; i++) {
            String[] a = aggregates.get(i);
            columns.add(a[1]);
            aggIndex[i] = a[0] == null ? -1 : source.index(a[0]);
        }
        Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
        for (Object[] row : source.getRows()) {
            List<Object> key = new ArrayList<>();
            for (int k : keyIndex) {
                key.add(Values.normalize(row[k]));
            }
            Object[] out = groups.get(key);
            if (out == null) {
                out = new Object[columns.size()];
                for (int i = 0; i < keyIndex.length; i++) {
                    out[i] = row[keyIndex[i]];
                }
                groups.put(key, out);
            }
            for (int i = 0; i < aggIndex.length; i++) {
                int at = keyIndex.length + i;
                if (aggIndex[i] < 0) {
                    out[at] = out[at] == null ? 1L : (Long) out[at] + 1;
                } else {
                    BigDecimal v = Values.toDecimal(row[aggIndex[i]]);
                    if (v != null) {
                        out[at] = out[at] == null ? v : ((BigDecimal) out[at]).add(v);
                    }
                }
            }
        }
        return new ListDataSet(columns, new ArrayList<>(groups.values()));
    }
}
