/*
 * Builds the detail extension plugins configured for a business entity. DetailPluginConfRepository
 * returns the configuration objects, and the class field of each one is loaded by name and
 * instantiated reflectively. The service is a lazily created singleton with no other state.
 */
package kd.ssc.hstc.business.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.ssc.hstc.AbstractHRTaskDetailPlugin;
import kd.ssc.hstc.business.repository.DetailPluginConfRepository;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * 详情扩展点业务服务类
 */
public class DetailPluginConfService {
    private static final Log LOGGER = LogFactory.getLog(DetailPluginConfService.class);

    private static class InstanceHolder {
        private static final DetailPluginConfService INSTANCE = new DetailPluginConfService();
    }

    public static DetailPluginConfService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 获取指定业务类型的所有详情扩展插件
     *
     * @param entityNumber entityNumber
     * @return List<AbstractHRTaskDetailPlugin>
     */
    public List<AbstractHRTaskDetailPlugin> getDetailPlugins(String entityNumber) {
        List<AbstractHRTaskDetailPlugin> detailPlugins = new ArrayList<>();
        DynamicObject[] detailPluginConfDys = DetailPluginConfRepository.queryDetailPlugins(entityNumber);
        // A null result from the repository yields an empty list rather than null, and entries
        // with an empty class path are skipped.
        if (detailPluginConfDys != null) {
            for (DynamicObject detailPluginConfDy : detailPluginConfDys) {
                String classPath = detailPluginConfDy.getString("class");
                if (ObjectUtils.isEmpty(classPath)) {
                    continue;
                }
                // The class name is trimmed before loading, and newInstance needs an accessible
                // no-argument constructor. Any Throwable from loading or construction is logged
                // and only that entry is skipped, so one bad configuration does not stop the
                // others.
                try {
                    Class<AbstractHRTaskDetailPlugin> detailPlugin = (Class<AbstractHRTaskDetailPlugin>) Class.forName(classPath.trim());
                    detailPlugins.add(detailPlugin.newInstance());
                } catch (Throwable e) {
                    LOGGER.error(e);
                }
            }
        }
        return detailPlugins;
    }
}
