/*
 * Reads a task's pause-related state-change records, newest first. Pending tasks are read from the
 * live change store and completed ones from its history store. A second method runs the same
 * ordered query as a DataSet against any entity the caller names.
 */
package kd.ssc.hstc.business.service;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.repository.TaskRepository;
import kd.ssc.hstc.business.repository.TaskStatechangeRepository;
import kd.ssc.hstc.business.repository.TaskStatechangehisRepository;

public class TaskStatechangeService {

    /**
     * The logger is registered under TaskRepository, so any output appears under that class name.
     */
    private static final Log LOG =LogFactory.getLog(TaskRepository.class);
    private static class InstanceHolder {
        private static final TaskStatechangeService INSTANCE = new TaskStatechangeService();
    }

    public static TaskStatechangeService getInstance(){
        return InstanceHolder.INSTANCE;
    }


    /**
     * 根据jobid，查询搁置记录
     * @param taskId jobid
     * @param processTask true:待办 false：已办
     * @return DynamicObjectCollection
     */
    public DynamicObjectCollection queryCollPauserecord(Long taskId, boolean processTask){
        QFilter jobItem = new QFilter("jobid", "=", taskId);
        // Keeps only rows whose operation code is "3" or "4", combined with the jobid filter.
        QFilter opItem = QFilter.of("operation = ? or operation = ?", "3", "4");
        QFilter[] filterItems = { jobItem, opItem };
        // Operator fields are read through the operatorid reference, so each record carries its
        // operator's name and picture.
        String selectProperties = "id,jobid,newjobstate,oldjobstate,changetime,message,operation,operatorid.id,operatorid.useropenid,operatorid.name,operatorid.picturefield";
        String orderBy = "changetime desc";

        // Both repositories get the same fields, filters and changetime desc ordering. Only the
        // source store differs.
        if(processTask){
            return TaskStatechangeRepository.getInstance().queryCollStatechange(selectProperties, filterItems, orderBy);
        }else{
            return TaskStatechangehisRepository.getInstance().queryCollStatechangehis(selectProperties, filterItems, orderBy);
        }

    }

    /**
     * 按条件查询搁置记录
     * @param entityName 实体名称
     * @param selectProperties selectProperties
     * @param filterItems filterItems
     * @return DataSet
     */
    public DataSet queryCollPauserecord(String entityName, String selectProperties, QFilter[] filterItems){
        // The entity is caller-chosen, while the algo key and changetime desc ordering are fixed,
        // so the entity must have a changetime field.
        ORM orm = ORM.create();
        return orm.queryDataSet("ssc.taskAppreval.pauseRecords",
                entityName,
                selectProperties,
                filterItems,
                "changetime desc");
    }
}
