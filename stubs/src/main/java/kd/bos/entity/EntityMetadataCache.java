// Stand-in for the host platform's metadata cache: entity types read from classpath metadata/<number>.json.
package kd.bos.entity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.PKFieldProp;

public final class EntityMetadataCache {

    private static final String BASIC_TYPES = " text long int decimal boolean date ";
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String number) {
        return TYPES.computeIfAbsent(number, EntityMetadataCache::read);
    }

    /** Host side: whether a schema file exists for the number. */
    public static boolean exists(String number) {
        return number != null && resource(number) != null;
    }

    private static URL resource(String number) {
        return EntityMetadataCache.class.getClassLoader().getResource("metadata/" + number + ".json");
    }

    private static MainEntityType read(String number) {
        URL url = resource(number);
        if (url == null) {
            throw new IllegalArgumentException("Unknown entity: " + number);
        }
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            JSONObject schema = JSON.parseObject(bytes.toString("UTF-8"), Feature.OrderedField);
            MainEntityType type = new MainEntityType(number, schema);
            fill(type, schema);
            return type;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Adds the implicit id, the fields and the entries (with multi-basedata fields as entries) of a schema level. */
    private static void fill(DynamicObjectType type, JSONObject def) {
        type.addProperty(new PKFieldProp());
        JSONObject fields = def.getJSONObject("fields");
        if (fields != null) {
            for (String name : fields.keySet()) {
                String kind = fields.getString(name).trim();
                String alias = "f" + name;
                if (kind.startsWith("[")) {
                    DynamicObjectType rows = new DynamicObjectType(name);
                    rows.addProperty(new PKFieldProp());
                    rows.addProperty(new BasedataProp("fbasedataid", "fbasedataid", kind.substring(1, kind.length() - 1).trim()));
                    type.addEntry(name, rows);
                } else if ("long".equals(kind)) {
                    type.addProperty(new LongProp(name, alias));
                } else if (BASIC_TYPES.contains(" " + kind + " ")) {
                    type.addProperty(new DynamicProperty(name, alias, kind));
                } else {
                    type.addProperty(new BasedataProp(name, alias, kind));
                }
            }
        }
        JSONObject entries = def.getJSONObject("entries");
        if (entries != null) {
            for (String name : entries.keySet()) {
                DynamicObjectType rows = new DynamicObjectType(name);
                fill(rows, entries.getJSONObject(name));
                type.addEntry(name, rows);
            }
        }
    }
}
