// Stand-in for the host platform's save service: writes deep copies into the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public final class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    /** Rows with id 0/null get a new id, also set on the given objects. */
    public static DynamicObject[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            DataStore.save(obj);
        }
        return objs;
    }

    /** A stored row with the same id is replaced. */
    public static void update(DynamicObject... objs) {
        save(objs);
    }
}
