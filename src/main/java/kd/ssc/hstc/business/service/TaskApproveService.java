/*
 * Supports shared-service approval in four ways: it maps a shared-center operation code to the
 * operation key set on the business bill's child page, runs that operation remotely on the bill's
 * form and deserializes the result, joins rescan-reason names into one string, and turns pause and
 * unpause state changes into display maps. saveKDCCBillData relies on getOriginBillOp, which reads
 * its configuration through TaskBillChildService.query. The lazily created singleton has no state,
 * and most methods are static anyway.
 */
package kd.ssc.hstc.business.service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.form.FormService;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.ssc.hstc.business.repository.TaskRescanReasonRepository;
import kd.ssc.hstc.common.enums.ApproveOriginEnum;

public class TaskApproveService {

	private static final Log LOG = LogFactory.getLog(TaskApproveService.class);

	/**
	 * Fallback avatar path, used when the avatar service returns no path for an operator.
	 */
	private static final String COMMON_URL = "/images/pc/emotion/default_person_82_82.png";

	private static class InstanceHolder {

		private static final TaskApproveService INSTANCE = new TaskApproveService();
	}

	public static TaskApproveService getInstance() {
		return TaskApproveService.InstanceHolder.INSTANCE;
	}

	/**
	 * Returns the srcoperation_key of the first child-page operation entry whose ssc_auditop
	 * equals the requested code, or null if none matches. When isSave is true, the caller's
	 * operationType is replaced by "7" before the scan.
	 */
	public static String getOriginBillOp(Long taskBill, Long taskType, String operationType, boolean isSave) {

		LOG.info("getOriginBillOp operationType = {} , isSave = {}", operationType, isSave);
		String operationKey = null;

		if (isSave)
			operationType = "7";

		// 1查询任务单据子页opetationCfg配置
		DynamicObjectCollection billOpConfigCollection = TaskBillChildService.getInstance().query(taskBill, taskType,
				"entryentitybillop.ssc_auditop,entryentitybillop.srcoperation_key");
		// 2筛选
		for (DynamicObject billOpConfig : billOpConfigCollection) {
			String sscOperation = billOpConfig.getString("entryentitybillop.ssc_auditop");
			// The null check skips entries with no audit operation, and the break means a later
			// entry with the same code is never used.
			if ((sscOperation != null) && sscOperation.equals(operationType)) {
				// 通过SSC共享中心配置的操作在业务单据页面中的操作
				operationKey = billOpConfig.getString("entryentitybillop.srcoperation_key");
				break;
			}
		}
		return operationKey;
	}

	/**
	 * 共享后台审批:调用业务单据页面上配置的对应操作
	 *
	 **/

	public static OperationResult saveKDCCBillData(Map<String, String> map, Long taskBillId, Long taskTypeId,
			String operation) {
		String origin = map.get("origin");
		// 判断是否为批次审批
		if (origin != null && !ApproveOriginEnum.LIST.getValue().equals(origin)) {
			String subPageId = map.get("subPageId");
			String appId = map.get("appId");
			// The remote form is addressed by both the app id and the child page id, so if either
			// is missing the method returns null instead of raising an error.
			if (StringUtils.isEmpty(subPageId) || StringUtils.isEmpty(appId)) {
				LOG.info("subPageId is null or appId is null,stop ex");
				return null;
			} else {
				// isSave is false, so the operation code is matched as passed in, not replaced by
				// "7".
				String operationKey = TaskApproveService.getOriginBillOp(taskBillId, taskTypeId, operation, false);
				if (!StringUtils.isEmpty(operationKey)) {
					LOG.info("approve config is {}", operationKey);
					try {
						Map<String, String> variable = new HashMap<>(1);
						// This single variable, ishasright set to "true", is the only variable
						// passed to the remote operation.
						variable.put("ishasright", String.valueOf(true));
						@SuppressWarnings("unchecked")
						Map<String, Object> resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBOSService(appId,
								FormService.class.getSimpleName(), "invokeOperationFromService",
								new Object[] { subPageId, operationKey, variable });
						// The remote call sends back the OperationResult as a serialized string
						// under "operationResult". It is rebuilt here using the ORM entity type of
						// OperationResult.
						String opResultStr = (String) resultMap.get("operationResult");
						return (OperationResult) DataEntitySerializer.deSerializerFromString(opResultStr,
								OrmUtils.getDataEntityType(OperationResult.class));

					} catch (Exception e) {

						// Any failure in the call, the cast or the deserialization is logged with
						// the operation key and rethrown as a KDBizException carrying a localized
						// message, so callers see a single business error type.
						LOG.error("Error on invoking \"{}\" operation", operationKey, e);
						throw new KDBizException(
								ResManager.loadKDString("审批调用操作报错，请检查业务单据配置", "TaskApproveService_2", "ssc-hstc-business", new Object[0]));
					}
				} else {

					LOG.info("approve config is null,no ex");
					return null;
				}

			}

		} else {
			return null;
		}

	}

	/**
	 * 填充退单原因
	 * 
	 * @param withdrawalIDList 退单原因id列表
	 * @return 以分号拼接的退单原因名称
	 */
	public String transformRescan(List<Long> withdrawalIDList) {

		// Loads the id and name of each given rescan reason and joins the names with ';'. For
		// example, reasons named A and B give "A;B", and no matching rows give an empty string. No
		// sort order is passed, so names appear in the order the repository returns them.
		QFilter idFilter = new QFilter("id", QCP.in, withdrawalIDList);
		QFilter[] filters = new QFilter[] { idFilter };
		DynamicObjectCollection withdrawalcols = TaskRescanReasonRepository.getInstance().getData("id,name", filters,
				null);
		StringBuilder withdrawalStr = new StringBuilder();
		if ((withdrawalcols != null) && !withdrawalcols.isEmpty()) {
			// The first name is added without a separator, so ';' appears only between names.
			withdrawalStr.append(withdrawalcols.get(0).getString("name"));
			for (int i = 1; i < withdrawalcols.size(); i++) {
				withdrawalStr.append(';').append(withdrawalcols.get(i).getString("name"));
			}
			return withdrawalStr.toString();
		}
		return withdrawalStr.toString();
	}

	/**
	 * Builds one display entry per pause ("3") or unpause ("4") state change of the task. Each
	 * entry is in group "approved" and has a single child holding the operator, avatar, label,
	 * time and message. Any exception while querying or iterating is logged, and the entries built
	 * up to that point are returned.
	 */
	public static List<Map<String, Object>> setPauseRecord(Long taskid, boolean isHist) {
		QFilter jobItem = new QFilter("jobid", QCP.equals, taskid);
		QFilter opItem = QFilter.of("operation = ? or operation = ?", "3", "4");
		QFilter[] filterItems = { jobItem, opItem };
		// isHist chooses the history entity task_statechangehis instead of the live
		// task_statechange.
		String entityName = isHist ? "task_statechangehis" : "task_statechange";
		String selectProperties = "id,jobid,newjobstate,oldjobstate,changetime,message,operation,"
				+ "operatorid.id,operatorid.useropenid,operatorid.name,operatorid.picturefield";
		List<Map<String, Object>> approvalRecordItems = new ArrayList<>();
		try (DataSet pauseRecordDataSet = TaskStatechangeService.getInstance().queryCollPauserecord(entityName,
				selectProperties, filterItems)) {
			Iterator<Row> it = pauseRecordDataSet.iterator();
			SimpleDateFormat longformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			while (it.hasNext()) {
				Row row = it.next();
				Map<String, Object> item = new HashMap<>();
				item.put("group", "approved");
				item.put("groupDecisionType", "approve");
				List<Map<String, Object>> childrenItems = new ArrayList<>();
				Map<String, Object> childrenItem = new HashMap<>();
				childrenItem.put("openId", row.get("operatorid.useropenid"));
				// The avatar is set only when the row has an operator id. That id is looked up by
				// itself, and the returned path is used if it is non-empty; otherwise COMMON_URL
				// is used.
				if (row.get("operatorid.id") != null) {
					Map<Long, String> userAvatarPath = UserServiceHelper
							.getUserAvatarPath(Collections.singletonList(Long.parseLong(row.get("operatorid.id").toString())), true);
					if (kd.bos.util.StringUtils.isNotEmpty(userAvatarPath.get(row.get("operatorid.id")))) {
						childrenItem.put("avatar", userAvatarPath.get(row.get("operatorid.id")));
					} else {
						childrenItem.put("avatar", COMMON_URL);
					}
				}
				childrenItem.put("userName", row.get("operatorid.name"));
				childrenItem.put("decisionType", "approve");
				String operation = "";
				// The "%s" in each localized label is filled with an empty string, leaving only
				// the label text. Any other operation value leaves resultName empty.
				if ("3".equals(row.get("operation"))) {
					operation = String.format(ResManager.loadKDString("%s：暂挂", "TaskApproveService_0", "ssc-hstc-business", new Object[0]), "");
				} else if ("4".equals(row.get("operation"))) {
					operation = String.format(ResManager.loadKDString("%s：取消暂挂", "TaskApproveService_1", "ssc-hstc-business", new Object[0]), "");
				}
				childrenItem.put("resultName", operation);
				// changetime is formatted with the pattern above, year first and down to seconds.
				childrenItem.put("time", longformat.format(row.get("changetime")));
				childrenItem.put("message", row.get("message"));
				childrenItems.add(childrenItem);
				item.put("children", childrenItems);
				approvalRecordItems.add(item);
				}
		} catch (Exception exc) {
			LOG.error("error in queryDataSet ", exc);
		}
		return approvalRecordItems;
		}
	}
