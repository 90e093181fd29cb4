// Stand-in for the host platform's business data service: whole objects (deep copies) from the in-memory store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public final class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    /** The select list is accepted; all fields come back. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null, -1);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject h : DataStore.headers(entityName, filters, orderBy)) {
            if (top > 0 && out.size() == top) {
                break;
            }
            out.add(DataStore.copy(h));
        }
        return out.toArray(new DynamicObject[0]);
    }

    /** The stored objects with these primary keys, in key order. */
    public static DynamicObject[] load(Object[] pkIds, DynamicObjectType type) {
        List<DynamicObject> out = new ArrayList<>();
        for (Object pk : pkIds) {
            DynamicObject h = DataStore.find(type.getName(), pk);
            if (h != null) {
                out.add(DataStore.copy(h));
            }
        }
        return out.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject h = DataStore.find(entityName, pk);
        return h == null ? null : DataStore.copy(h);
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        DynamicObject[] found = load(entityName, selectProperties, filters, null, 1);
        return found.length == 0 ? null : found[0];
    }

    /**
     * Each call reads the store again and keeps nothing, unlike the platform's version, which
     * answers from a cache.
     */
    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingle(entityName, selectProperties, filters);
    }

    /**
     * Keyed by each object's "id" in the order the store returns them; nothing is cached here,
     * unlike the platform's version.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        Map<Object, DynamicObject> out = new LinkedHashMap<>();
        for (DynamicObject obj : load(entityName, selectProperties, filters)) {
            out.put(obj.get("id"), obj);
        }
        return out;
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return (DynamicObject) EntityMetadataCache.getDataEntityType(entityName).createInstance();
    }
}
