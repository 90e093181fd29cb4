/*
 * Checks whether the duty table has any record for a given shared organization whose business type
 * is in a given list. It builds two filters and passes the existence check to the repository
 * singleton, and it keeps no state beyond its own lazily created singleton instance.
 */
package kd.ssc.hstc.business.service;

import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.ssc.hstc.business.repository.SscDutymanageRepository;

/**
 * @Description 共享服务,值班表相关业务类
 */
public class SscDutymanageService {

    private static final Log LOG = LogFactory.getLog(SscDutymanageService.class);

    private static class InstanceHolder {
        private static final SscDutymanageService INSTANCE = new SscDutymanageService();
    }

    public static SscDutymanageService getInstance() {
        return SscDutymanageService.InstanceHolder.INSTANCE;
    }

    /**
     * 判断值班表中是否存在该共享组织下指定业务类型的数据
     *
     * @param sscid - 共享组织
     * @param sscCenterList - 业务类型列表
     * @return - true/false
     */
    public boolean matchSscCenter(Long sscid, List<String> sscCenterList) {
        // Both filters apply together, so a record matches only when its organization equals sscid
        // and its business type is one of sscCenterList.
        return SscDutymanageRepository.getInstance().exists(
                new QFilter[]{
                        new QFilter("sscorg", QCP.equals, sscid),
                        new QFilter("sscbusinesstype", QCP.in, sscCenterList)});
    }

}
