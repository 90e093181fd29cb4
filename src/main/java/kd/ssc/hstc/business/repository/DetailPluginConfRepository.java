/*
 * Loads the enabled detail plugin configuration rows for one entity number, with id, entity
 * number, class and enable flag; rows whose enable value is not "1" are excluded by the combined
 * filter.
 */
package kd.ssc.hstc.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DetailPluginConfRepository {
    public static DynamicObject[] queryDetailPlugins(String entityNumber) {
        String selectFields = "id,entitynumber,class,enable";
        QFilter qFilter = new QFilter("entitynumber", "=", entityNumber);
        qFilter.and(new QFilter("enable", "=", "1"));
        return BusinessDataServiceHelper.load("hstc_detailpluginconf",
            selectFields, new QFilter[]{qFilter});
    }
}
