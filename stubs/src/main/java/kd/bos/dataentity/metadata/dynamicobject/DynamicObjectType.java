// Stand-in for the host platform's entity (or entry row) type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectType {

    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();
    private final Map<String, DynamicObjectType> entries = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Object createInstance() {
        return new DynamicObject(this);
    }

    public DynamicProperty getProperty(String name) {
        return name == null ? null : properties.get(name.toLowerCase(Locale.ROOT));
    }

    /** Host side: the fields of this type, in schema order. */
    public Collection<DynamicProperty> getProperties() {
        return properties.values();
    }

    /** Host side: the row type of an entry (or multi-basedata field) of this type, else null. */
    public DynamicObjectType getEntryType(String name) {
        return name == null ? null : entries.get(name.toLowerCase(Locale.ROOT));
    }

    /** Host side: the entry names of this type. */
    public Collection<String> getEntryNames() {
        return entries.keySet();
    }

    /** Host side: builds the type. */
    public void addProperty(DynamicProperty property) {
        properties.put(property.getName().toLowerCase(Locale.ROOT), property);
    }

    /** Host side: builds the type. */
    public void addEntry(String entryName, DynamicObjectType rowType) {
        entries.put(entryName.toLowerCase(Locale.ROOT), rowType);
    }
}
