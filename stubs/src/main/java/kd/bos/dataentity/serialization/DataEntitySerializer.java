// Stand-in for the host platform's data-entity deserializer (fastjson underneath).
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public class DataEntitySerializer {

    /** Rebuilds an object of the given type (a bean class, see OrmUtils) from its JSON text. */
    public static Object deSerializerFromString(String text, Class<?> dataEntityType) {
        return JSON.parseObject(text, dataEntityType);
    }
}
