/*
 * Singleton pass-through for work calendar queries. The caller supplies the selected fields and
 * filters, and WorkCalendarRepository runs the query unchanged and returns its rows.
 */
package kd.ssc.hstc.business.service;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.repository.WorkCalendarRepository;

public class WorkCalendarService {

    private static class InstanceHolder {
        private static final WorkCalendarService INSTANCE = new WorkCalendarService();
    }

    public static WorkCalendarService getInstance() {
        return WorkCalendarService.InstanceHolder.INSTANCE;
    }

    public DynamicObjectCollection queryData(String selectProperties, QFilter[] filters) {
        return WorkCalendarRepository.getInstance().queryData(selectProperties, filters);
    }
}
