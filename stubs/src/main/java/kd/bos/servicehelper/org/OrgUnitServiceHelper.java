// Stand-in for the host platform's org-structure helper.
package kd.bos.servicehelper.org;

import java.util.List;

public class OrgUnitServiceHelper {

    public static List<Long> getAllSubordinateOrgs(Long viewId, List<Long> orgIds, boolean includeSelf) {
        throw new UnsupportedOperationException("stand-in: not wired yet");
    }

    public static List<Long> getAllOrgByViewId(long viewId, boolean flag) {
        throw new UnsupportedOperationException("stand-in: not wired yet");
    }
}
