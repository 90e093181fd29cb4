// Stand-in for the host platform's org-structure helper: reads the stored bos_org_structure rows (org, parent, view).
package kd.bos.servicehelper.org;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {

    /** The orgs below the given ones in the view, at any depth (and the given ones when includeSelf). */
    public static List<Long> getAllSubordinateOrgs(Long viewId, List<Long> orgIds, boolean includeSelf) {
        Set<Long> out = new LinkedHashSet<>();
        if (includeSelf) {
            out.addAll(orgIds);
        }
        Deque<Long> parents = new ArrayDeque<>(orgIds);
        while (!parents.isEmpty()) {
            for (DynamicObject row : QueryServiceHelper.query("bos_org_structure", "org", new QFilter[]{
                    new QFilter("view", "=", viewId), new QFilter("parent", "=", parents.poll())})) {
                if (out.add(row.getLong("org"))) {
                    parents.add(row.getLong("org"));
                }
            }
        }
        return new ArrayList<>(out);
    }

    /** Every org placed in the view. */
    public static List<Long> getAllOrgByViewId(long viewId, boolean flag) {
        Set<Long> out = new LinkedHashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_org_structure", "org",
                new QFilter[]{new QFilter("view", "=", viewId)})) {
            out.add(row.getLong("org"));
        }
        return new ArrayList<>(out);
    }
}
