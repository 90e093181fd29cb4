// Stand-in for the host platform's service dispatch: routes from dispatch.properties or registered by the host.
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.ClassUtils;

import kd.bos.exception.KDException;

public class DispatchServiceHelper {

    private static final Properties ROUTES = load("dispatch.properties");
    private static final Map<String, Object> SERVICES = new HashMap<>();

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        return invoke(cloudId + "." + appId + "." + serviceName, methodName, params);
    }

    /** The platform's own services are the same in every app: a route the app has not got goes to bos.*.<service>. */
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
        String route = "bos." + appId + "." + serviceName;
        boolean own = SERVICES.containsKey(route) || ROUTES.containsKey(route);
        return invoke(own ? route : "bos.*." + serviceName, methodName, params);
    }

    /** Host side: serve a route with this object. */
    public static void register(String cloud, String app, String service, Object impl) {
        SERVICES.put(cloud + "." + app + "." + service, impl);
    }

    /** Host side: forget registered and created services. */
    public static void reset() {
        SERVICES.clear();
    }

    private static Object invoke(String route, String methodName, Object[] params) {
        Object[] args = params == null ? new Object[0] : params;
        Object service = SERVICES.get(route);
        if (service == null) {
            service = newInstance(ROUTES.getProperty(route));
            if (service == null) {
                throw new KDException("no service for route " + route);
            }
            SERVICES.put(route, service);
        }
        Method method = findMethod(service.getClass(), methodName, args);
        if (method == null) {
            throw new KDException("no method " + methodName + " with " + args.length + " arguments on " + route);
        }
        try {
            method.setAccessible(true);
            return method.invoke(service, args);
        } catch (InvocationTargetException e) {
            throw unchecked(e.getCause());
        } catch (IllegalAccessException e) {
            throw unchecked(e);
        }
    }

    private static Method findMethod(Class<?> type, String name, Object[] args) {
        Class<?>[] argTypes = ClassUtils.toClass(args);
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && ClassUtils.isAssignable(argTypes, m.getParameterTypes(), true)) {
                return m;
            }
        }
        return null;
    }

    /** Host side: a new instance of the named class (no-argument constructor); null for no name. */
    public static Object newInstance(String className) {
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className.trim()).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw unchecked(e);
        }
    }

    private static RuntimeException unchecked(Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        KDException e = new KDException(String.valueOf(t));
        e.initCause(t);
        return e;
    }

    /** Host side: the properties of a classpath resource, empty when there is none. */
    public static Properties load(String resource) {
        Properties p = new Properties();
        try (InputStream in = DispatchServiceHelper.class.getClassLoader().getResourceAsStream(resource)) {
            if (in != null) {
                p.load(in);
            }
        } catch (IOException e) {
            throw unchecked(e);
        }
        return p;
    }
}
