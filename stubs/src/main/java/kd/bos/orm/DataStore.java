// Stand-in for the host platform's database: entity rows kept in memory (one store per JVM), and the
// flattening, filtering, ordering and projection behind the load and query helpers.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.algo.ListDataSet;
import kd.bos.algo.expr.Expr;
import kd.bos.algo.expr.Values;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    /** entity number -> rows by primary key, in insertion order. */
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();

    private DataStore() {
    }

    /** Host side: empties the store. */
    public static synchronized void clear() {
        TABLES.clear();
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity.toLowerCase(Locale.ROOT), k -> new LinkedHashMap<>());
    }

    /** Keeps a deep copy; rows (header or entry) with id 0/null get a new id, set on the caller's object too. */
    public static synchronized void save(DynamicObject obj) {
        assignIds(obj);
        table(obj.getDynamicObjectType().getName()).put(BasedataProp.toId(obj.get("id")), copy(obj));
    }

    private static void assignIds(DynamicObject obj) {
        Object id = obj.get("id");
        if (id == null || Values.equal(id, 0)) {
            obj.set("id", ID.genLongId());
        }
        for (String entry : obj.getDynamicObjectType().getEntryNames()) {
            for (DynamicObject row : obj.getDynamicObjectCollection(entry)) {
                assignIds(row);
            }
        }
    }

    public static DynamicObject copy(DynamicObject obj) {
        DynamicObjectType type = obj.getDynamicObjectType();
        DynamicObject c = new DynamicObject(type);
        for (DynamicProperty p : type.getProperties()) {
            Object v = obj.get(p.getName());
            c.set(p.getName(), v instanceof Date ? new Date(((Date) v).getTime()) : v);
        }
        for (String entry : type.getEntryNames()) {
            DynamicObjectCollection rows = c.getDynamicObjectCollection(entry);
            for (DynamicObject row : obj.getDynamicObjectCollection(entry)) {
                rows.add(copy(row));
            }
        }
        return c;
    }

    /** The stored row (not a copy) with that primary key, else null. */
    public static synchronized DynamicObject find(String entity, Object pk) {
        return table(entity).get(BasedataProp.toId(pk));
    }

    public static synchronized int delete(String entity, Collection<?> pks) {
        int n = 0;
        for (Object pk : pks) {
            n += table(entity).remove(BasedataProp.toId(pk)) != null ? 1 : 0;
        }
        return n;
    }

    public static int delete(String entity, QFilter[] filters) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject h : headers(entity, filters, null)) {
            pks.add(h.get("id"));
        }
        return delete(entity, pks);
    }

    /** Stored headers (not copies) for which some flattened row passes every filter, ordered. */
    public static List<DynamicObject> headers(String entity, QFilter[] filters, String orderBy) {
        Set<DynamicObject> out = new LinkedHashSet<>();
        for (Hit h : hits(entity, filters, Collections.<Expr>emptyList(), orderBy)) {
            out.add(h.header);
        }
        return new ArrayList<>(out);
    }

    /** Flattened rows that pass every filter, projected on the select items, ordered, at most top (top &gt; 0). */
    public static ListDataSet query(String entity, String select, QFilter[] filters, String orderBy, int top) {
        List<Expr> items = new ArrayList<>();
        List<String> columns = new ArrayList<>();
        for (String item : split(select)) {
            Expr e = Expr.parseSelectItem(item);
            items.add(e);
            columns.add(e.getAlias());
        }
        List<Object[]> rows = new ArrayList<>();
        for (Hit h : hits(entity, filters, items, orderBy)) {
            if (top > 0 && rows.size() == top) {
                break;
            }
            rows.add(h.row);
        }
        return new ListDataSet(columns, rows);
    }

    private static final class Hit {
        final DynamicObject header;
        final Object[] row;
        final Object[] keys;

        Hit(DynamicObject header, Object[] row, Object[] keys) {
            this.header = header;
            this.row = row;
            this.keys = keys;
        }
    }

    private static List<Hit> hits(String entity, QFilter[] filters, List<Expr> items, String orderBy) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entity);
        List<String> orders = split(orderBy);
        String[] orderPaths = new String[orders.size()];
        int[] orderAt = new int[orders.size()];
        boolean[] desc = new boolean[orders.size()];
        Set<String> paths = new LinkedHashSet<>();
        for (Expr e : items) {
            paths.addAll(e.identifiers());
        }
        for (QFilter f : filters == null ? new QFilter[0] : filters) {
            if (f != null) {
                paths.addAll(f.getPaths());
            }
        }
        for (int j = 0; j < orderPaths.length; j++) {
            String[] parts = orders.get(j).split("\\s+");
            orderPaths[j] = parts[0];
            desc[j] = parts.length > 1 && parts[1].equalsIgnoreCase("desc");
            orderAt[j] = -1;
            for (int i = 0; i < items.size(); i++) {
                orderAt[j] = items.get(i).getAlias().equalsIgnoreCase(parts[0]) ? i : orderAt[j];
            }
            if (orderAt[j] < 0) {
                paths.add(parts[0]);
            }
        }
        Set<String> entries = new LinkedHashSet<>();
        for (String p : paths) {
            DynamicObjectType t = type;
            String prefix = "";
            for (String seg : p.toLowerCase(Locale.ROOT).split("\\.")) {
                t = t.getEntryType(seg);
                if (t == null) {
                    break;
                }
                prefix = prefix.isEmpty() ? seg : prefix + "." + seg;
                entries.add(prefix);
            }
        }
        List<DynamicObject> stored;
        synchronized (DataStore.class) {
            stored = new ArrayList<>(table(entity).values());
        }
        List<Hit> hits = new ArrayList<>();
        for (DynamicObject header : stored) {
            for (Map<String, DynamicObject> ctx : flatten(header, entries)) {
                Function<String, Object> column = p -> resolve(header, p, ctx);
                if (!passes(filters, column)) {
                    continue;
                }
                Object[] row = new Object[items.size()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = items.get(i).eval(column, null);
                }
                Object[] keys = new Object[orderPaths.length];
                for (int j = 0; j < keys.length; j++) {
                    keys[j] = orderAt[j] >= 0 ? row[orderAt[j]] : column.apply(orderPaths[j]);
                }
                hits.add(new Hit(header, row, keys));
            }
        }
        hits.sort((a, b) -> {
            for (int j = 0; j < desc.length; j++) {
                int c = Values.compare(a.keys[j], b.keys[j]);
                if (c != 0) {
                    return desc[j] ? -c : c;
                }
            }
            return 0;
        });
        return hits;
    }

    private static boolean passes(QFilter[] filters, Function<String, Object> column) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(column)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** One context (entry path -> row, null when the entry has no rows) per combination of entry rows. */
    private static List<Map<String, DynamicObject>> flatten(DynamicObject header, Set<String> entries) {
        List<Map<String, DynamicObject>> ctxs = new ArrayList<>();
        ctxs.add(new HashMap<>(Collections.singletonMap("", header)));
        for (String entry : entries) {
            int dot = entry.lastIndexOf('.');
            String parent = dot < 0 ? "" : entry.substring(0, dot);
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> ctx : ctxs) {
                DynamicObject owner = ctx.get(parent);
                List<DynamicObject> rows = owner == null ? Collections.<DynamicObject>emptyList()
                        : owner.getDynamicObjectCollection(entry.substring(dot + 1));
                for (DynamicObject row : rows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : rows) {
                    Map<String, DynamicObject> c = new HashMap<>(ctx);
                    c.put(entry, row);
                    next.add(c);
                }
            }
            ctxs = next;
        }
        return ctxs;
    }

    /**
     * The value of a dotted path from an object: entries give the row of the context (else their first row),
     * a reference holds the referenced id, ".id" after it is that id, and any other segment reads the
     * referenced row from the store (null when absent). An unknown field throws.
     */
    public static Object resolve(DynamicObject start, String path, Map<String, DynamicObject> ctx) {
        String[] segs = path.trim().split("\\.");
        DynamicObject cur = start;
        String prefix = "";
        for (int i = 0; i < segs.length; i++) {
            if (cur == null) {
                return null;
            }
            String seg = segs[i].toLowerCase(Locale.ROOT);
            DynamicObjectType type = cur.getDynamicObjectType();
            if (type.getEntryType(seg) != null) {
                prefix = prefix.isEmpty() ? seg : prefix + "." + seg;
                DynamicObjectCollection rows = cur.getDynamicObjectCollection(seg);
                cur = ctx != null && ctx.containsKey(prefix) ? ctx.get(prefix) : rows.isEmpty() ? null : rows.get(0);
                continue;
            }
            DynamicProperty p = type.getProperty(seg);
            if (p == null) {
                throw new IllegalArgumentException("No field " + segs[i] + " on " + type.getName() + " in " + path);
            }
            Object v = cur.get(seg);
            if (i == segs.length - 1 || i == segs.length - 2 && p instanceof BasedataProp && segs[i + 1].equalsIgnoreCase("id")) {
                return v;
            }
            if (!(p instanceof BasedataProp)) {
                throw new IllegalArgumentException("Field " + segs[i] + " of " + path + " is no reference");
            }
            cur = find(((BasedataProp) p).getRefEntity(), v);
            ctx = null;
            prefix = "";
        }
        return cur;
    }

    /** Splits a select or order-by list at the commas outside parentheses and quotes. */
    private static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        if (list == null) {
            return out;
        }
        int depth = 0;
        int start = 0;
        boolean quoted = false;
        for (int i = 0; i <= list.length(); i++) {
            char c = i < list.length() ? list.charAt(i) : ',';
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && (c == '(' || c == ')')) {
                depth += c == '(' ? 1 : -1;
            } else if (!quoted && depth == 0 && c == ',') {
                String item = list.substring(start, i).trim();
                if (!item.isEmpty()) {
                    out.add(item);
                }
                start = i + 1;
            }
        }
        return out;
    }
}
