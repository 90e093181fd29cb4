/*
 * Queries rows of the ssc_workcalendarsetting entity through QueryServiceHelper, with fields and
 * filters chosen by the caller and passed straight through, behind a lazily created singleton.
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class WorkCalendarRepository {

    private static class InstanceHolder {
        private static final WorkCalendarRepository INSTANCE = new WorkCalendarRepository();
    }

    public static WorkCalendarRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public DynamicObjectCollection queryData(String selectProperties, QFilter[] filters) {
        return QueryServiceHelper.query("ssc_workcalendarsetting", selectProperties, filters);
    }
}
