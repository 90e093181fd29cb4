package kd.ssc.hstc.business.service;

import kd.bos.context.RequestContext;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.servicehelper.license.LicenseServiceHelper;

public class HstcLicenseService {

    private static class InstanceHolder {
        private static final HstcLicenseService INSTANCE = new HstcLicenseService();
    }

    public static HstcLicenseService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 根据业务对象后台标识校验授权
     * @param bizObjID 业务对象后台标识
     * @return true 有权限授权 false 没有权限授权
     */
    public boolean checkLicenseByBizObj(String bizObjID) {
        // The form id is looked up by number, and its runtime metadata supplies the app id used
        // for the license check.
        String formId = MetadataDao.getIdByNumber(bizObjID, MetaCategory.Form);
        FormMetadata formMeta = (FormMetadata) MetadataDao.readRuntimeMeta(formId, MetaCategory.Form);
        return checkLicenseByAppAndBizObj(formMeta.getBizappId(), bizObjID);
    }

    /**
     * 根据应用标识、业务对象标识校验授权
     * @param bizAppID 应用标识
     * @param bizObjID 业务对象标识
     * @return true 有权限授权 false 没有权限授权
     */
    public boolean checkLicenseByAppAndBizObj(String bizAppID, String bizObjID) {
        // 获取当前用户ID
        return checkLicenseByAppAndBizObj(bizAppID, bizObjID, Long.valueOf(RequestContext.getOrCreate().getCurrUserId()));
    }

    /**
     * 根据应用标识、业务对象标识、用户ID校验授权
     * @param bizAppID 应用标识
     * @param bizObjID 业务对象标识
     * @param userID 用户ID
     * @return true 有权限授权 false 没有权限授权
     */
    public boolean checkLicenseByAppAndBizObj(String bizAppID, String bizObjID, Long userID) {
        // 校验授权
        LicenseCheckResult licenseCheckResult = LicenseServiceHelper.checkByAppAndBizObj(bizAppID, bizObjID, userID);
        // A null check result counts as licensed, so a missing result never blocks the caller.
        if (licenseCheckResult != null) {
            return licenseCheckResult.getHasLicense();
        }
        return true;
    }
}
