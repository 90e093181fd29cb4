package kd.sdk.ssc.hstc.common;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 人工检查项生成
 */
public class ArtiCheckPointService {

    private static class InstanceHolder {
        private static final ArtiCheckPointService INSTANCE = new ArtiCheckPointService();
    }

    public static ArtiCheckPointService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Builds the task_articheckpointrecord rows for tasks of one bill type and task type.
     */
    public List<DynamicObject> genArtiCheckPointWithTaskInfos(Long billTypeId, Long taskTypeId, List<DynamicObject> tasks,
            String operationResultType) {
        return new ArrayList<>();
    }
}
