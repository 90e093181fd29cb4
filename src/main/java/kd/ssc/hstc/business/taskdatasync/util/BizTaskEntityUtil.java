/*
 * Decides whether a target entity may take part in task data sync, and finds the query entity
 * behind a list form. An entity is excluded when its number is empty, when it is one of the listed
 * task entities, or when its physical table alias equals the alias of a listed entity. Any
 * metadata error also excludes it. The white check is the exact negation of the black check. The
 * query entity lookup goes from list metadata to the BillList entity id, then to the form id, then
 * to the entity metadata root, and returns null as soon as a step finds nothing.
 */
package kd.ssc.hstc.business.taskdatasync.util;

import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.QueryEntity;

/**
 * 任务实体工具
 *
 */
public class BizTaskEntityUtil {

    private static final Log LOGGER = LogFactory.getLog(BizTaskEntityUtil.class);

    /**
     * 底座实现的任务,黑名单列表
     */
    private static final Set<String> BLANK_MAINQUERY = Sets.newHashSet(
            "task_task",
            "task_taskhistory"
    );

    /**
     * 获取 是否是白名单
     *
     * @param targetEntityNumber
     * @return
     */
    public static boolean isWhiteMainQuery(String targetEntityNumber) {

        // Because this only negates the black check, an empty number or a failed metadata lookup
        // is never reported as white.
        return !isBlankMainQuery(targetEntityNumber);
    }

    /**
     * 获取 是否是黑名单
     *
     * @param targetEntityNumber
     * @return
     */
    public static boolean isBlankMainQuery(String targetEntityNumber) {

        /**
         * 目标实体编号为空 认为是无效数据
         */
        if (StringUtils.isEmpty(targetEntityNumber))
            return true;

        /**
         * 直接匹配为黑名单
         */
        if (BLANK_MAINQUERY.contains(targetEntityNumber))
            return true;

        // Comparing table aliases catches entities that use a different number but store data in
        // the same table as a listed entity.
        try {
            MainEntityType dataEntityType =
                    EntityMetadataCache.getDataEntityType(targetEntityNumber);
            String tableName = dataEntityType.getAlias();
            String dbRouteKey = dataEntityType.getDBRouteKey();

            LOGGER.info("ssctasksyncdata isBlankMainQuery. targetEntityNumber:{}, tableName:{}, dbRouteKey:{}",
                    targetEntityNumber,
                    tableName,
                    dbRouteKey);

            for (String blankMainQueryEntityNumber : BLANK_MAINQUERY) {
                MainEntityType blankMainQueryEntity = EntityMetadataCache.getDataEntityType(blankMainQueryEntityNumber);

                if (StringUtils.equals(tableName, blankMainQueryEntity.getAlias()))
                    return true;
            }

        } catch (Exception e) {
            // Any failure, for example an entity number with no metadata, is logged and treated as
            // excluded rather than allowed.
            LOGGER.error(e.getMessage(), e);
            return true;
        }

        // 不在黑名单说明 在 白名单
        return false;
    }

    /**
     * 获取列表对应查询实体的主实体编号
     *
     * @param entityName
     * @return
     */
    public static String getMainEntityFormId(String entityName) {
        // 取出本次选择数据的实体中的主实体
        QueryEntity queryEntity = getQueryEntity(entityName);

        if (queryEntity == null) {
            return null;
        }

        return queryEntity.getEntityName();
    }

    /**
     * Returns null if the list metadata has no BillList entry, its entity id is empty, no form has
     * that number, or no entity metadata exists.
     */
    public static QueryEntity getQueryEntity(String entityName) {
        String queryEntityName = null;

        // 取出本次选择数据的实体中的主实体
        Map<String, Object> meta = FormMetadataCache.getListMeta(entityName);

        // List metadata keeps the BillList control as a JSON string under the key "BillList";
        // parsing it gives the query entity number through getEntityId.
        if (meta != null && meta.containsKey(BillList.class.getSimpleName())) {
            String strBillList = (String) meta.get(BillList.class.getSimpleName());
            BillList list = (BillList) ControlTypes.fromJsonString(strBillList);
            queryEntityName = list.getEntityId();
        }

        if (StringUtils.isEmpty(queryEntityName)) {
            return null;
        }

        String queryFormId = MetadataDao.getIdByNumber(queryEntityName, MetaCategory.Form);

        if (StringUtils.isEmpty(queryFormId)) {
            return null;
        }

        EntityMetadata entityMeta = (EntityMetadata) MetadataDao.readMeta(queryFormId, MetaCategory.Entity);

        if (entityMeta == null) {
            return null;
        }

        // The cast assumes the root entity of this metadata is a QueryEntity; any other root type
        // throws ClassCastException.
        return (QueryEntity) entityMeta.getRootEntity();
    }

}
