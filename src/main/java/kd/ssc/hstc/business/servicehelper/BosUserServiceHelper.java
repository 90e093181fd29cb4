/*
 * Loads bos_user records for a list of ids, fetching only the requested properties, and indexes
 * them by id so callers can look up each user directly.
 */
package kd.ssc.hstc.business.servicehelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @description: 用户相关
 */
public class BosUserServiceHelper {

    /**
     * 根据用户id查询用户信息
     * @param userIds 用户id
     * @param properties 查询字段
     * @return key是用户id，value是用户数据
     */
    public static Map<Long, DynamicObject> queryBosUserInfos(List<Long> userIds, String properties) {
        QFilter idFilter = new QFilter("id", "in", userIds);
        DynamicObject[] userDept = BusinessDataServiceHelper.load("bos_user", properties, new QFilter[] {idFilter});
        // Collectors.toMap throws IllegalStateException if two loaded rows share an id, and ids
        // that match no record are simply absent from the map.
        return Arrays.stream(userDept).collect(Collectors.toMap(obj -> obj.getLong("id"), obj -> obj));
    }


}
