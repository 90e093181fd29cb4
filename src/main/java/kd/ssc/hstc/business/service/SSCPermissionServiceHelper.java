/*
 * Checks the current user's permissions for forms and business objects and reports denials on a
 * view, as a confirmation box, an error notification or a thrown business exception. Super-user
 * status comes from SuperUserCache. Function-right changes are read from the view's show
 * parameter; data-right changes are inherited from the parent page or derived by matching the
 * opened bill's id against the user's data rules. The app id used in checks falls back through the
 * show parameter and form configuration in an order that differs between the data-rule path and
 * checkPer.
 */
package kd.ssc.hstc.business.service;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.cache.SuperUserCache;
import kd.bos.permission.cache.helper.PermItemHelper;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;
import kd.bos.utils.DbTypeConverter;
import kd.ssc.hstc.common.enums.SSCErrorInfoEnum;

/**
 * <p>描述> 权限校验辅助类
 */
public class SSCPermissionServiceHelper {

    private static Log logger = LogFactory.getLog(SSCPermissionServiceHelper.class);

    /**
     * 当前上下文用户是否为管理员
     */
    public static boolean isSuperUser(){
        long currUserId  = RequestContext.get().getCurrUserId();
        return  SuperUserCache.isSuperUser(currUserId );
    }

    /**
     * Resolves the permission item number to its id via the cached perm_permitem record, then
     * delegates to hasPerm; an unknown number throws a business exception naming it instead of
     * returning false.
     */
    public static boolean hasPermByPermItemNum(long userId, String appId, String entityName, String permItemNum) {
        String permItemId = "";
        QFilter[] permItemFilters = new QFilter[1];
        permItemFilters[0] = new QFilter("number", "=", permItemNum);
        DynamicObject permItemDy = BusinessDataServiceHelper.loadSingleFromCache("perm_permitem", "id", permItemFilters);

        if (permItemDy == null) {
            throw new KDBizException(ResManager.loadKDString("{0}权限项不存在！", "SSCPermissionServiceHelper_1", "ssc-hstc-business", new Object[]{permItemNum}));
        } else {
            permItemId = permItemDy.getString("id");
            return hasPerm(userId, appId, entityName, permItemId);
        }
    }

    public static boolean hasPerm(long userId, String appId, String entityName, String permItemId) {
        return PermissionServiceHelper.hasSpecificPerm(userId, appId, entityName, permItemId);
    }

    /**
     * 检查授权和功能权限变更，若变更，提示用户，拦截主动操作行为，返回 true 表示需中断操作
     *
     * @param iFormView 弹框视图
     * @return 无变更返回 false，有变更返回 true。
     */
    public static boolean checkCancelDataAndFunctionRight(IFormView iFormView, boolean fillEntityName) {
        // Short-circuits: when the function right has changed, the data-right check is skipped, so
        // at most one confirmation box appears; neither check throws here.
        return checkCancelFunctionRight(iFormView, fillEntityName, false) || checkCancelDataRight(iFormView, false);
    }

    /**
     * 检查功能权限变更，若变更提示，拦截操作行为，返回 true 表示需中断操作
     *
     * @param iFormView 弹框的父视图
     * @return 无变更返回 false，有变更返回 true。
     */
    public static boolean checkCancelFunctionRight(IFormView iFormView, boolean fillEntityName, boolean withException) {
        if(iFormView == null) {
            return false;
        }

        FormShowParameter formShowParameter = iFormView.getFormShowParameter();
        if (formShowParameter == null) {
            return false;
        }
        // A non-zero cancel right marks the function right as changed; with fillEntityName the
        // caption is quoted, e.g. caption 报销单 becomes "报销单" in the message, otherwise the name
        // part is empty. The confirm callback id is the error code, so a listener can tell which
        // check fired.
        if (formShowParameter.getCancelRight() != 0) {
            FormConfig config = formShowParameter.getFormConfig();
            String formName = fillEntityName ? "\"" + config.getCaption().toString() + "\"" : "";
            if (withException) {
                throw new KDBizException(SSCErrorInfoEnum.COMMON_FUNCTION_RIGHT_CHANGED.getErrInfo(formName));
            } else {
                iFormView.showConfirm(SSCErrorInfoEnum.COMMON_FUNCTION_RIGHT_CHANGED.getErrInfo(formName), MessageBoxOptions.OK, ConfirmTypes.Default, new ConfirmCallBackListener(SSCErrorInfoEnum.COMMON_FUNCTION_RIGHT_CHANGED.getErrCode()));
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查数据权限变更，若变更提示，拦截操作行为，返回 true 表示需中断操作
     *
     * @return 无变更返回 false，有变更返回 true。
     */
    public static boolean checkCancelDataRight(IFormView iFormView, Boolean withException) {
        if(iFormView == null) {
            return false;
        }

        // A data-right change on the parent page is inherited; only when the parent carries no
        // such flag is the user's data permission on this page checked directly.
        FormShowParameter parentViewParameter = (FormShowParameter) SessionManager.getCurrent().getFormShowParameter(iFormView.getFormShowParameter().getParentPageId());
        boolean isCancelDataRight = parentViewParameter != null && parentViewParameter.isCancelDataRight();
        if (!isCancelDataRight) {
            boolean hasDataPerm = checkHasDataPerm(iFormView.getFormShowParameter());
            if (!hasDataPerm) {
                isCancelDataRight = true;
            }
        }

        if (isCancelDataRight) {
            // Setting the flag on this page's parameter lets pages opened from it inherit the
            // change through the parent lookup above.
            iFormView.getFormShowParameter().setCancelDataRight(true);
            if (withException) {
                throw new KDBizException(SSCErrorInfoEnum.COMMON_DATA_RIGHT_CHANGED.getErrInfo());
            } else {
                iFormView.showConfirm(SSCErrorInfoEnum.COMMON_DATA_RIGHT_CHANGED.getErrInfo(), MessageBoxOptions.OK, ConfirmTypes.Default, new ConfirmCallBackListener(SSCErrorInfoEnum.COMMON_DATA_RIGHT_CHANGED.getErrCode()));
            }
        }

        return isCancelDataRight;

    }

    /**
     * Returns true unless an opened bill that still exists fails the user's data rule or, when
     * enabled, the operation rule; lists, non-bill forms and hard-deleted bills pass because their
     * pkId stays null.
     */
    private static boolean checkHasDataPerm(FormShowParameter showParameter) {
        //单据/列表的实体id
        String entityTypeId = getEntityTypeId(showParameter);
        //单据的权限点
        String permItem = showParameter.getPermissionItemId();
        //控制单据应用id
        String appId = showParameter.getCheckRightAppId();
        //当前登录用户
        long userId = RequestContext.get().getCurrUserId();
        //如果单据本身未携带应用id则按照formid获取
        String bizAppId;
        // Without an explicit check-right app id, the app is found from the form configuration's
        // app number, or from the form number when the configuration has none.
        if (StringUtils.isBlank(appId)) {
            FormConfig fc = FormMetadataCache.getFormConfig(entityTypeId);
            if (StringUtils.isBlank(fc.getBizAppNumber())) {
                bizAppId = BizAppServiceHelp.getAppIdByFormNum(entityTypeId);
            } else {
                bizAppId = BizAppServiceHelp.getAppIdByAppNumber(fc.getBizAppNumber());
            }
        } else {
            bizAppId = AppMetadataCache.getAppInfo(appId).getId();
        }
        //单据校验时需要取出单据pKid，因为会存在单据被删除了还校验status的问题
        Object pkId = null;
        if (showParameter instanceof BillShowParameter) {
            BillShowParameter billParam = (BillShowParameter) showParameter;
            //单据的实体id
            String entityId = billParam.getFormConfig().getEntityTypeId();
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityId);
            int dbType = entityType.getPrimaryKey().getDbType();
            //单据的数据id，按照元数据主键类型转换
            pkId = DbTypeConverter.safeConvert(dbType, billParam.getPkId());
            if (pkId != null) {
                boolean exists = QueryServiceHelper.exists(entityTypeId, pkId);
                if (!exists) {
                    //如果数据已被硬删除，则无需判断pkId，pkId相当于规则匹配的条件，为null时是不会带入规则匹配的filter的
                    pkId = null;
                }
            }
        }
        boolean hasPerm = true;
        if (pkId != null) {
            //单据详情才需要增加id规则匹配
            QFilter[] qfilters = new QFilter[]{new QFilter("id", "=", pkId)};
            PermissionService permissionService = (PermissionService) ServiceFactory.getService(PermissionService.class);
            hasPerm = permissionService.matchDataRule(userId, bizAppId, entityTypeId, permItem, qfilters);
            if (!hasPerm) {
                return hasPerm;
            }
            // The extra operation-rule check runs only when the system property
            // specialDataRuleDisable.on parses as true, ignoring case; otherwise the data rule
            // alone decides.
            boolean specialDataRuleDisable = Boolean.parseBoolean(System.getProperty("specialDataRuleDisable.on", "false"));
            if (specialDataRuleDisable) {
                hasPerm = matchSpecialDataRule(permItem, entityTypeId, bizAppId, pkId, permissionService);
                if (!hasPerm) {
                    return hasPerm;
                }
            }
        }
        return hasPerm;
    }

    private static String getEntityTypeId(FormShowParameter showParameter) {
        String entityTypeId = null;
        // Lists are checked against the entity of the bill they show, falling back to the list's
        // own form id when no bill form is bound; bills and mobile forms use their configured
        // entity type, anything else its form id.
        if (showParameter instanceof ListShowParameter) {
            //列表这里的实体id需要按照列表绑定的单据再取对应实体
            String formId = ((ListShowParameter) showParameter).getBillFormId();
            if (StringUtils.isBlank(formId)) {
                entityTypeId = showParameter.getFormId();
            } else {
                entityTypeId = FormMetadataCache.getFormConfig(formId).getEntityTypeId();
            }
        } else if (showParameter instanceof BillShowParameter || showParameter instanceof MobileFormShowParameter) {
            entityTypeId = showParameter.getFormConfig().getEntityTypeId();
        } else {
            entityTypeId = showParameter.getFormId();
        }
        return entityTypeId;
    }

    private static boolean matchSpecialDataRule(String permItem, String entityTypeId, String bizAppId, Object pkId, PermissionService permissionService) {
        StringBuilder sbNotMatchTips = new StringBuilder();
        // The view operation rule applies except for the one permission item id below, which
        // selects the modify rule.
        String operationKey = "view";
        if ("4715a0df000000ac".equals(permItem)) {
            //修改
            operationKey = "modify";
        }
        QFilter specialDataPermFilter = permissionService.getOperationRuleFilter(bizAppId, entityTypeId, operationKey, sbNotMatchTips);
        // A null filter means no operation rule is configured, which passes; otherwise the bill
        // passes only if a record with its id also satisfies the rule filter.
        if (specialDataPermFilter != null) {
            List<QFilter> allFilterList = new ArrayList<>();
            allFilterList.add(specialDataPermFilter);
            //补充pkId为条件进行校验，主要过滤单据已被删除的情况
            allFilterList.add(new QFilter("id", "=", pkId));
            return QueryServiceHelper.exists(entityTypeId, allFilterList.toArray(new QFilter[0]));
        }
        return true;
    }

    public static String getNoPermTips(String entityName, String opName) {
        // Both names are needed for the specific message, e.g. entity 报销单 and operation 查看 give
        // 无“报销单”的“查看”权限，请联系管理员。; if either is empty the generic message is used. The resource keys
        // are looked up in the swc-hsbp-business project.
        if (!StringUtils.isEmpty(entityName) && !StringUtils.isEmpty(opName)) {
            return MessageFormat.format(ResManager.loadKDString("无“{0}”的“{1}”权限，请联系管理员。", "SWCPermissionServiceHelper_4", "swc-hsbp-business"), entityName, opName);
        } else {
            return ResManager.loadKDString("无操作权限，请联系管理员。", "SWCPermissionServiceHelper_2", "swc-hsbp-business");
        }

    }

    /**
     * 角色权限校验
     *
     * @param roleMap    角色权限id
     * @param itemKey    校验的key
     * @param iFormView  页面
     * @param appId      应用id
     * @param entityName 实体
     * @return 是否有权限的
     */
    public static boolean checkRole(Map<String, String> roleMap, String itemKey, IFormView iFormView, String appId, String entityName) {
        // Item keys absent from roleMap are not controlled and pass; for present keys the map
        // value is used as the permission item id.
        if (roleMap.containsKey(itemKey)) {
            long userId = RequestContext.get().getCurrUserId();
            // 获取是否是管理员
            boolean superUser = SSCPermissionServiceHelper.isSuperUser();
            // hasPerm is called even for super users, since both values are computed before the
            // condition.
            boolean hasPermByPermItemNum = SSCPermissionServiceHelper.hasPerm(userId, appId, entityName, roleMap.get(itemKey));
            if (superUser || hasPermByPermItemNum) {
                logger.info("checkRole.hasPermByPermItemNum");
                return true;
            } else {
                // The denial message uses the entity's localized display name and the permission
                // item's name looked up by its id.
                iFormView.showErrorNotification(SSCPermissionServiceHelper.notPerError(entityName,roleMap.get(itemKey)));
                return false;
            }
        }
        return true;
    }

    public static String notPerError(String entityName, String perId) {
        String otherCaption = EntityMetadataCache.getDataEntityType(entityName).getDisplayName().getLocaleValue();
        String permissionName = PermItemHelper.getPermItemNameById(perId);
        return getNoPermTips(otherCaption, permissionName);
    }

    /**
     * 权限校验
     */
    public static  boolean checkPer(IFormView view, String entityName, String perId) {
        long userId = RequestContext.get().getCurrUserId();
        boolean superUser = SSCPermissionServiceHelper.isSuperUser();
        // 超级管理员，直接放行
        if (superUser){
            return true;
        } else {
            // 校验权限
            return checkPer(view, userId, entityName, perId);
        }
    }

    /**
     * 权限校验
     */
    public static boolean checkPer(IFormView view, long userId, String entityName, String perId) {
        PermissionService permissionService = (PermissionService) ServiceFactory.getService(PermissionService.class);

        // App id fallback: check-right app id, then the page's app id, then "hstc"; a page with
        // neither set is checked against app hstc.
        String bizAppId = view.getFormShowParameter().getCheckRightAppId();
        if(StringUtils.isEmpty(bizAppId)){
            bizAppId = view.getFormShowParameter().getAppId();
        }

        if(StringUtils.isEmpty(bizAppId)){
            bizAppId = "hstc";
        }


        boolean hasPer = permissionService.checkPermission(userId, bizAppId, entityName, perId);
        logger.info("SSCPermissionServiceHelper.checkPer， bizAppId={},entityName={},perId={},hasPer={}", bizAppId, entityName, perId, hasPer);
        if(hasPer) {
            return true;
        } else {
            view.showErrorNotification(notPerError(entityName, perId));
            return false;
        }
    }
}
