// Stand-in for the host platform's form data model: entry rows kept by entry key.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class PlainDataModel implements IDataModel {

    private final Map<String, DynamicObjectCollection> entries = new HashMap<>();

    /** The rows of that entry; an empty collection, kept, when none were put. */
    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return entries.computeIfAbsent(entryKey, k -> new DynamicObjectCollection());
    }

    /** Host side: set the rows of an entry. */
    public void put(String entryKey, DynamicObjectCollection rows) {
        entries.put(entryKey, rows);
    }
}
