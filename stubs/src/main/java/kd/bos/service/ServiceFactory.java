// Stand-in for the host platform's service factory: implementations named in services.properties.
package kd.bos.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import kd.bos.exception.KDException;
import kd.bos.servicehelper.DispatchServiceHelper;

public class ServiceFactory {

    private static final Properties IMPLS = DispatchServiceHelper.load("services.properties");
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    public static Object getService(Class<?> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            service = DispatchServiceHelper.newInstance(IMPLS.getProperty(type.getName()));
            if (service == null) {
                throw new KDException("no service for " + type.getName());
            }
            SERVICES.put(type, service);
        }
        return service;
    }

    /** Host side: forget created services. */
    public static void reset() {
        SERVICES.clear();
    }
}
