/*
 * Shared base for the sync services. The constructor reads the sync record's entries, batch
 * number, source entity, change type and retry count, and sets isProcessing only when the source
 * entity is task_task. syncData is the entry point: it runs the subclass's doSyncData, turns any
 * escaped exception into a failure, and always calls updateRecord to save the record's final
 * status. The delete, insert and update helpers cut id lists into chunks of BATCH_COUNT through
 * splitData, and the insert and update helpers copy the fields chosen by getSelectProperty from
 * the source entity into the target rows that share the task's id.
 */
package kd.ssc.hstc.business.taskdatasync.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ssc.hstc.common.taskdatasync.enums.TaskRecordSyncStatusEnum;

import org.apache.commons.lang3.ArrayUtils;

public abstract class TaskDataSyncBusinessService {

    private static final Log LOGGER = LogFactory.getLog(TaskDataSyncBusinessService.class);
    /**
     * Largest id list handed to one delete, save or update call.
     */
    private static final Integer BATCH_COUNT = 1000;

    protected final DynamicObject taskdataSyncRecordDy;
    protected final DynamicObjectCollection taskdataSyncRecordEntryEntityDyColl;
    protected final Long batchNumber; // 批次号

    protected final String taskEntityNumber; // 数据来源实体
    protected final String dataChangeType; // 数据操作类型，删除、新增、修改
    protected final int retrycount; // 重试次数
    protected final boolean isProcessing; // 是否代办实体
    /**
     * Starts true and is only ever set to false, by syncData or by the subclasses' per-entry
     * failure handling; updateRecord reads it once at the end.
     */
    protected boolean syncStatus = true; // 最终更新值

    public TaskDataSyncBusinessService(DynamicObject taskdataSyncRecordDy) {
        this.taskdataSyncRecordDy = taskdataSyncRecordDy;
        this.taskdataSyncRecordEntryEntityDyColl = taskdataSyncRecordDy.getDynamicObjectCollection("entryentity");
        this.batchNumber = taskdataSyncRecordDy.getLong("batchnumber");
        this.taskEntityNumber = taskdataSyncRecordDy.getString("taskentitynumber");
        this.dataChangeType = taskdataSyncRecordDy.getString("datachangetype");
        this.retrycount = taskdataSyncRecordDy.getInt("retrycount");
        // Selects the mainquery rather than the mainqueryh pool field when subclasses resolve
        // target tasks.
        this.isProcessing = StringUtils.equals(this.taskEntityNumber, "task_task");
    }

    // 对外提供的同步入口
    public DynamicObject syncData(){
        // Because updateRecord runs in finally, the record's status is saved even when doSyncData
        // throws, and the same record object is returned after it has been updated.
        try {
            doSyncData();
        }catch (Exception e){
            LOGGER.error(batchNumber + ": " + e.getMessage(), e);
            taskdataSyncRecordDy.set("syncmsg", "TaskData.syncData fail.");
            syncStatus = false;
        }finally {
            updateRecord();
        }
        return taskdataSyncRecordDy;
    }

    // 子类实现各自执行入口
    public abstract void doSyncData();

    // 根据id列表进行增删改
    protected void splitData(String targetEntityNumber, List<Long> idList, TaskDataSyncFunctionInterface function){
        // 对id列表进行拆分
        if (idList.size() > BATCH_COUNT) {
            // Example: 2500 ids make calls of 1000, 1000, then 500 from the remainder check below;
            // exactly 1000 ids takes the else branch and makes a single call. The same list is
            // cleared after each call, so a callback must finish using it before returning.
            List<Long> splitList= new ArrayList<>(10);
            for (Long taskId : idList) {
                splitList.add(taskId);
                if (splitList.size() == BATCH_COUNT) {
                    function.apply(targetEntityNumber, splitList);
                    splitList.clear();
                }
            }
            if (!splitList.isEmpty()) {
                function.apply(targetEntityNumber, splitList);
            }
        }else {
            // Lists of BATCH_COUNT or fewer, including an empty list, reach the callback
            // unchanged.
            function.apply(targetEntityNumber, idList);
        }
    }

    // 删除数据
    protected void deleteData(String targetEntityNumber, List<Long> idList) {
        splitData(targetEntityNumber, idList, this::doDeleteData);
    }

    // 实现删除数据
    protected void doDeleteData(String targetEntityNumber, List<Long> idList) {
        MainEntityType targetDataEntityType = MetadataServiceHelper.getDataEntityType(targetEntityNumber);
        // Target rows are deleted by primary key, which here are the task ids, since synced target
        // rows reuse the task's id.
        DeleteServiceHelper.delete(targetDataEntityType, idList.toArray(new Object[0]));
    }

    //插入数据
    protected void insertData(String targetEntityNumber, List<Long> idList) {
        splitData(targetEntityNumber, idList, this::doSaveData);
    }

    protected void doSaveData(String targetEntityNumber, List<Long> idList) {
        Set<String> selectPropertiesSet = getSelectProperty(targetEntityNumber);
        String selectProperties = String.join(",", selectPropertiesSet);
        // Source tasks are loaded with only the fields both entities share, limited to this
        // chunk's ids.
        DynamicObject[] taskDyArr = BusinessDataServiceHelper.load(taskEntityNumber, selectProperties, new QFilter[]{buildPrimaryQFilter(idList)});
        if (ArrayUtils.isNotEmpty(taskDyArr)) {
            try {
                DynamicObjectType targetDyType = BusinessDataServiceHelper.newDynamicObject(targetEntityNumber).getDynamicObjectType();
                // Existing target rows are loaded by the same ids so that they are overwritten in
                // place instead of being added a second time.
                DynamicObject[] targetDyArr = BusinessDataServiceHelper.load(idList.toArray(), targetDyType);
                Map<Long, DynamicObject>  targetDyMap = ArrayUtils.isNotEmpty(taskDyArr)? Arrays.stream(targetDyArr).collect(Collectors.toMap(
                        targetDy -> targetDy.getLong("id"),
                        targetDy -> targetDy
                )) : new HashMap<>(10);
                DynamicObject[] saveDyArr = Arrays.stream(taskDyArr).map(taskDy -> {
                    long taskId = taskDy.getLong("id");
                    // A task with no target row gets a new target object, which is then filled
                    // from the task.
                    DynamicObject targetDy = targetDyMap.getOrDefault(
                            taskId,
                            BusinessDataServiceHelper.newDynamicObject(targetEntityNumber)
                    );
                    for (String field : selectPropertiesSet) {
                        targetDy.set(field, taskDy.get(field));
                    }
                    // The id is forced to the task id so new and existing target rows stay keyed
                    // exactly like their source tasks.
                    targetDy.set("id", taskId);
                    return targetDy;
                }).toArray(DynamicObject[]::new);
                // New and existing rows are written together in one save call per chunk.
                SaveServiceHelper.save(saveDyArr);

            }catch (Exception e){
                // 记录异常后重新抛出
                LOGGER.error(String.format("%s: sscsynctaskdata targetEntityNumber:%s save error! ", batchNumber, targetEntityNumber) + e.getMessage(), e);
                // Rethrowing lets the subclass loop mark its entry failed instead of treating the
                // chunk as done.
                throw e;
            }
        }
    }

    // 更新数据
    protected void updateData(String targetEntityNumber, List<Long> idList) {
        splitData(targetEntityNumber, idList, this::doUpdateData);
    }

    /**
     * Loads both sides with the same field list; only target rows that already exist are written,
     * and tasks without a target row are ignored.
     */
    protected void doUpdateData(String targetEntityNumber, List<Long> idList) {
        Set<String> selectPropertiesSet = getSelectProperty(targetEntityNumber);

        String selectProperties = String.join(",", selectPropertiesSet);
        DynamicObject[] taskDyArr = BusinessDataServiceHelper.load(taskEntityNumber, selectProperties, new QFilter[]{buildPrimaryQFilter(idList)});
        DynamicObject[] targetDyArr = BusinessDataServiceHelper.load(targetEntityNumber, selectProperties, new QFilter[]{buildPrimaryQFilter(idList)});
        // If either side loads nothing, the chunk changes nothing and raises no error.
        if (ArrayUtils.isNotEmpty(taskDyArr) && ArrayUtils.isNotEmpty(targetDyArr)) {
            Map<Long, DynamicObject>  taskDyMap = Arrays.stream(taskDyArr).collect(Collectors.toMap(
                    taskDy -> taskDy.getLong("id"),
                    taskDy -> taskDy
            ));
            for (DynamicObject targetDy : targetDyArr) {
                DynamicObject taskDy = taskDyMap.get(targetDy.getLong("id"));
                for (String field : selectPropertiesSet) {
                    targetDy.set(field, taskDy.get(field));
                }
                targetDy.set("id", taskDy.get("id"));
            }

            try {
                SaveServiceHelper.update(targetDyArr);
            }catch (Exception e){
                // 记录异常后重新抛出
                LOGGER.error(String.format("%s: sscsynctaskdata targetEntityNumber:%s update error! ", batchNumber, targetEntityNumber) + e.getMessage(), e);
                throw e;
            }
        }
    }

    // 获取同步字段
    protected Set<String> getSelectProperty(String targetEntityNumber) {
        // Keeps a target field only if it has an alias, exists on the source entity under the same
        // name, and has a property type with the same simple class name; the rest are removed
        // through the iterator.
        MainEntityType taskEntityType = MetadataServiceHelper.getDataEntityType(taskEntityNumber);
        MainEntityType targetEntityType = MetadataServiceHelper.getDataEntityType(targetEntityNumber);
        Map<String, IDataEntityProperty> allFields = targetEntityType.getAllFields();
        Iterator<Map.Entry<String, IDataEntityProperty>> iterator = allFields.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, IDataEntityProperty> entry = iterator.next();
            String field = entry.getKey();
            IDataEntityProperty property = entry.getValue();
            // Target fields without an alias are dropped from the copy list.
            if (StringUtils.isEmpty(property.getAlias())) {
                LOGGER.info("{}: sscsynctaskdata not support alias field:{}, property:{}", batchNumber, field, property.getClass().getSimpleName());
                iterator.remove();
                continue;
            }else {
                // 校验本地字段
                DynamicProperty taskProperty = taskEntityType.getProperty(field);
                if (taskProperty == null) {
                    LOGGER.info("{}: sscsynctaskdata getSelectProperty taskEntityNumber:{} has not field:{}. targetEntityNumber:{}", batchNumber, taskEntityNumber, field, targetEntityNumber);
                    iterator.remove();
                    continue;
                }
                // 校验字段类型
                String targetType = property.getPropertyType().getSimpleName();
                String taskType = taskProperty.getPropertyType().getSimpleName();
                // Only simple class names are compared, so the types must match by name.
                if (!StringUtils.equals(targetType, taskType)) {
                    LOGGER.info("{}: sscsynctaskdata getSelectProperty taskEntityNumber:{} not match propertyType field:{}. targetEntityNumber:{}, targetType:{}, taskType:{}",
                            batchNumber, taskEntityNumber, field, targetEntityNumber, targetType, taskType);
                    iterator.remove();
                }
            }
        }
        // The primary key is added after filtering, so it is always in the select list and rows
        // can be matched by id.
        String primaryKey = targetEntityType.getPrimaryKey().getName();
        Set<String> resultSet = new HashSet<>(allFields.keySet());
        resultSet.add(primaryKey);
        return resultSet;
    }

    protected QFilter buildPrimaryQFilter(List<Long> idList){
        // Chunks produced by splitData hold at most BATCH_COUNT ids, which bounds the size of this
        // in filter.
        return new QFilter("id", "in", idList);
    }

    // 执行完成后更新状态
    protected void updateRecord() {
        // On success the message is cleared and a finish time is set; on failure the status
        // becomes FAIL, the retry count rises by one (2 becomes 3), and the existing message is
        // kept. Either way the record is saved with update.
        if (syncStatus) {
            taskdataSyncRecordDy.set("syncstatus", TaskRecordSyncStatusEnum.FINISH.getCode());
            taskdataSyncRecordDy.set("taskfinishtime", new Date());
            taskdataSyncRecordDy.set("syncmsg", "");
        }else {
            taskdataSyncRecordDy.set("syncstatus", TaskRecordSyncStatusEnum.FAIL.getCode());
            taskdataSyncRecordDy.set("retrycount", retrycount + 1);
        }
        SaveServiceHelper.update(taskdataSyncRecordDy);
    }
}
