// Stand-in for the host platform's distributed-cache availability policy (nothing to choose in memory).
package kd.bos.cache;

public class DistributeCacheHAPolicy {

    public DistributeCacheHAPolicy(boolean ha, boolean failover) {
    }
}
