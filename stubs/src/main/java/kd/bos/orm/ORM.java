// Stand-in for the host platform's ORM entry point, answering from the in-memory store.
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.algo.ListDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    /** The number of distinct headers with a row that passes every filter. */
    public int count(String algoKey, String entityName, QFilter[] filters) {
        return DataStore.headers(entityName, filters, null).size();
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return queryDataSet(algoKey, entityName, selectFields, filters, null);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return queryDataSet(algoKey, entityName, selectFields, filters, orderBys, -1);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys,
            int top) {
        return DataStore.query(entityName, selectFields, filters, orderBys, top);
    }

    /** Plain objects whose type has just the data set's columns. */
    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet ds) {
        // Casts to this stub's ListDataSet, so any other DataSet implementation throws
        // ClassCastException here. The platform's method accepts any DataSet.
        ListDataSet rows = (ListDataSet) ds;
        DynamicObjectType type = new DynamicObjectType("plain");
        for (String column : rows.getColumns()) {
            type.addProperty(new DynamicProperty(column, null, null));
        }
        DynamicObjectCollection out = new DynamicObjectCollection(type);
        for (Object[] row : rows.getRows()) {
            DynamicObject obj = new DynamicObject(type);
            for (int i = 0; i < row.length; i++) {
                obj.set(rows.getColumns().get(i), row[i]);
            }
            out.add(obj);
        }
        return out;
    }
}
