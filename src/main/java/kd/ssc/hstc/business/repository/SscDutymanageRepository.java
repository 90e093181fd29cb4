/*
 * Singleton gateway to the ssc_dutymanage entity offering two reads: a cached load keyed by
 * primary key, and an existence check for a set of filters.
 */
package kd.ssc.hstc.business.repository;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class SscDutymanageRepository {
    private static final Log LOG = LogFactory.getLog(SscDutymanageRepository.class);

    private static class InstanceHolder {
        private static final SscDutymanageRepository INSTANCE = new SscDutymanageRepository();
    }

    public static SscDutymanageRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 从缓存加载值班管理数据
     *
     * @param selectProperties 查询字段
     * @param filters 查询条件
     * @return 按主键组织的值班管理数据
     */
    public Map<Object, DynamicObject> loadFromCache(String selectProperties, QFilter[] filters) {
        return BusinessDataServiceHelper.loadFromCache("ssc_dutymanage", selectProperties, filters);
    }


    /**
     * Answers only whether any duty-management record matches the filters, without selecting any
     * fields, which suits presence tests where loadFromCache would load whole objects.
     */
    public Boolean exists(QFilter[] filters) {
        return QueryServiceHelper.exists("ssc_dutymanage", filters);
    }


}
