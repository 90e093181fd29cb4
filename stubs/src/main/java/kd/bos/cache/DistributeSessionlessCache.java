// Stand-in for the host platform's distributed cache: string values and string sets with timeouts in seconds.
package kd.bos.cache;

public interface DistributeSessionlessCache {

    String[] getSetValues(String key);

    void addToSet(String key, String[] values, int timeoutSeconds);

    void removeSetValues(String key, String[] values);

    Object get(String key);

    void put(String key, String value, int timeoutSeconds);

    void remove(String key);
}
