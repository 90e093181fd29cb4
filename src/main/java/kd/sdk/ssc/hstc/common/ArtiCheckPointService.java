package kd.sdk.ssc.hstc.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

/**
 * 人工检查项生成
 */
public class ArtiCheckPointService {

    /**
     * Operation result type of an approval that passed. Approving from a list stands for ticking every
     * check point (the form refuses approval while one is unticked), so its records are all contented.
     */
    public static final String RESULT_PASS = "1";

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, with no locking.
     */
    private static class InstanceHolder {
        private static final ArtiCheckPointService INSTANCE = new ArtiCheckPointService();
    }

    public static ArtiCheckPointService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Builds the task_articheckpointrecord rows for tasks of one bill type and task type: one per task and
     * check point configured for it, the task's bill (billlongid) deciding which conditional check points
     * apply. A record is contented when the operation passed, else as its check point is ticked by default.
     */
    public List<DynamicObject> genArtiCheckPointWithTaskInfos(Long billTypeId, Long taskTypeId, List<DynamicObject> tasks,
            String operationResultType) {
        // Distinct bill ids, so the check-point lookup runs once for all tasks.
        Set<Long> billIds = tasks.stream().map(task -> task.getLong("billlongid")).collect(Collectors.toSet());
        Map<Long, DynamicObjectCollection> pointsByBill = kd.ssc.hstc.business.service.ArtiCheckPointService.getInstance()
                .getArtiCheckPointByBillTypeId(billTypeId, taskTypeId, billIds);
        boolean passed = RESULT_PASS.equals(operationResultType);
        DynamicObjectType type = EntityMetadataCache.getDataEntityType("task_articheckpointrecord");
        Date now = new Date();
        List<DynamicObject> records = new ArrayList<>();
        for (DynamicObject task : tasks) {
            DynamicObjectCollection points = pointsByBill.get(task.getLong("billlongid"));
            // A bill with no applicable check point is absent from the map, and its task gets no
            // record.
            if (points == null) {
                continue;
            }
            for (DynamicObject point : points) {
                DynamicObject record = new DynamicObject(type);
                // taskid is stored as the string form of the task id.
                record.set("taskid", task.getString("id"));
                record.set("articheckpoint", point.get("articheckpointid"));
                record.set("createtime", now);
                // A passed operation makes every record contented. Otherwise the check point's
                // default tick decides.
                record.set("iscontented", passed || point.getBoolean("articheckpointselected"));
                records.add(record);
            }
        }
        return records;
    }
}
