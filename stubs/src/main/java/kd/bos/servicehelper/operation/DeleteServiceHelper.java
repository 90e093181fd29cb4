// Stand-in for the host platform's delete service: removes rows from the in-memory store.
package kd.bos.servicehelper.operation;

import java.util.Arrays;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public final class DeleteServiceHelper {

    private DeleteServiceHelper() {
    }

    public static int delete(String entityName, QFilter[] filters) {
        return DataStore.delete(entityName, filters);
    }

    public static int delete(DynamicObjectType entityType, Object[] pkIds) {
        return DataStore.delete(entityType.getName(), Arrays.asList(pkIds));
    }
}
