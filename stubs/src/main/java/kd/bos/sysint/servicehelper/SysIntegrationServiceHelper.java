// Stand-in for the host platform's system-integration helper (external user mapping).
package kd.bos.sysint.servicehelper;

import java.util.Map;

public class SysIntegrationServiceHelper {

    public static Map<String, String> getExternalData(long systemId, String entityNumber, String userId, String p4,
            String p5) {
        throw new UnsupportedOperationException("stand-in: not wired yet");
    }
}
