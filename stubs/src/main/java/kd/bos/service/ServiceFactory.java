// Stand-in for the host platform's service factory: implementations from services.properties or registered by the host.
package kd.bos.service;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import kd.bos.exception.KDException;

public class ServiceFactory {

    private static final Properties IMPLS = new Properties();
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    static {
        try (InputStream in = ServiceFactory.class.getClassLoader().getResourceAsStream("services.properties")) {
            if (in != null) {
                IMPLS.load(in);
            }
        } catch (IOException e) {
            throw new KDException(e.toString());
        }
    }

    public static Object getService(Class<?> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            String impl = IMPLS.getProperty(type.getName());
            if (impl == null) {
                throw new KDException("no service for " + type.getName());
            }
            try {
                service = Class.forName(impl.trim()).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new KDException(e.toString());
            }
            SERVICES.put(type, service);
        }
        return service;
    }

    /** Host side: serve this interface with this object. */
    public static void register(Class<?> type, Object impl) {
        SERVICES.put(type, impl);
    }

    /** Host side: forget registered and created services. */
    public static void reset() {
        SERVICES.clear();
    }
}
