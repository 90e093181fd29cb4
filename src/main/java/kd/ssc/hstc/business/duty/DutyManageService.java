/*
 * Looks up the shared-center organization ids configured in duty-management records for one
 * business type, returning an empty set without querying when the type is empty, and an empty set
 * when no record matches.
 */
package kd.ssc.hstc.business.duty;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 根据业务类型获取值班管理中配置的共享中心组织
 */
public class DutyManageService {

    public DutyManageService() {
    }

    public static DutyManageService getInstance() {
        return DutyManageService.InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final DutyManageService INSTANCE = new DutyManageService();
    }

    public Set<Long> getOrgSet(String businessType) {
        if (StringUtils.isEmpty(businessType))
            return new HashSet<>();
        QFilter type = new QFilter("sscbusinesstype", "=", businessType);
        DynamicObject[] dutyManageArr = BusinessDataServiceHelper.load("ssc_dutymanage",
                "id,sscorg.id", new QFilter[]{type});
        if (dutyManageArr == null || dutyManageArr.length == 0)
            return new HashSet<>();
        // Duplicate organizations across records collapse into one set entry; for example, three
        // records pointing at orgs 10, 10 and 20 yield {10, 20}.
        return Arrays.stream(dutyManageArr).map(dutyManage -> dutyManage.getLong("sscorg.id")).collect(Collectors.toSet());
    }
}
