// Stand-in for the host platform's ORM type helper.
package kd.bos.dataentity.utils;

public class OrmUtils {

    public static Object getDataEntityType(Class<?> type) {
        throw new UnsupportedOperationException("stand-in: not wired yet");
    }
}
