// Stand-in for the host platform's ORM type helper: a bean's data-entity type is its class.
package kd.bos.dataentity.utils;

public class OrmUtils {

    public static Class<?> getDataEntityType(Class<?> type) {
        return type;
    }
}
