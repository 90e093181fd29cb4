/*
 * Builds a single sign-on URL into an EAS system and opens the workflow diagram page for a bill
 * through it. The viewFlowchart overloads resolve the views, put the bill id into the diagram path
 * and pass it to casEasUrl. casEasUrl reads the first task_easurl configuration row and writes its
 * comma-separated token settings as lines to LtpaToken.properties under a lock. It then maps the
 * current user to an external user number and signs a token for that number from the same file, so
 * the file must be written before the token is generated. A null URL means nothing is opened.
 */
package kd.ssc.hstc.business.service;

import com.kingdee.eas.cp.eip.sso.ltpa.LtpaTokenManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.sysint.servicehelper.SysIntegrationServiceHelper;
import kd.ssc.hstc.common.exception.TaskKDExcetptionUtil;

public class EasWorkflowService {

    private static final Log LOGGER = LogFactory.getLog(EasWorkflowService.class);

    /**
     * Relative path, resolved against the process working directory; it names the file newFile
     * writes, the file token generation reads, and the lock key.
     */
    private static final String LOCAL_FILE_PATH = "LtpaToken.properties";

    private static final String REDIRECT_TO = "/easweb/webviews/workflow/viewProcessDiagram.jsp?billId={0}";

    private static class InstanceHolder {
        private static final EasWorkflowService INSTANCE = new EasWorkflowService();
    }

    public static EasWorkflowService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 查看流程图
     */
    public void viewFlowchart(String subPageId, Object billid, String pageId) {
        // Both page ids must resolve in the current session or the same "pageId错误" exception is
        // thrown, so the parent view passed on is non-null and it is the parent page that opens
        // the URL.
        IFormView view = SessionManager.getCurrent().getView(subPageId);
        if (view == null) {
            throw new KDBizException(ResManager.loadKDString("pageId错误","EasWorkflowService_0",
                    "ssc-hstc-business",new Object[0]));
        }
        IFormView parentView = SessionManager.getCurrent().getView(pageId);
        if (parentView == null) {
            throw new KDBizException(ResManager.loadKDString("pageId错误","EasWorkflowService_0",
                    "ssc-hstc-business",new Object[0]));
        }
        viewFlowchart(view,billid,parentView);
    }


    /**
     * 查看流程图
     */
    public void viewFlowchart(IFormView view, Object billid, IFormView parentView) {
        // A String id "abc" gives /easweb/webviews/workflow/viewProcessDiagram.jsp?billId=abc.
        String redirectTo = MessageFormat.format(REDIRECT_TO, billid);
        String url = casEasUrl(view, redirectTo);
        if (url != null) {
            // open url
            if (parentView == null){
                view.openUrl(url);
            } else {
                parentView.openUrl(url);
            }
        }
    }

    /**
     * 生成EAS流程图的单点登录URL
     * @param view 如果视图未打开时，为空
     * @param redirectTo 打开eas页面地址
     */
    public String casEasUrl(IFormView view, String redirectTo){
        //获取配置的EAS登陆信息
        DynamicObjectCollection collection = QueryServiceHelper.query("task_easurl", "id,eassystermip,ltpatoken",null);
        // Callers without a view get an exception built with code fi.ssc.EasCasConfigError,
        // callers with one get a plain business exception; the message is the same.
        if (collection.isEmpty()) {
            if (view == null) {
                throw TaskKDExcetptionUtil.createKDException("fi.ssc.EasCasConfigError",
                        ResManager.loadKDString("EAS单点登录地址未配置，请检查基础资料【task_easurl】", "EasWorkflowService_1",
                                "ssc-hstc-business", new Object[0]), new Object[]{new Object()});
            } else {
                throw new KDBizException(ResManager.loadKDString("EAS单点登录地址未配置，请检查基础资料【task_easurl】", "EasWorkflowService_1",
                        "ssc-hstc-business", new Object[0]));
            }
        }
        // Only the first row is used; the query has no filter, so with several rows the result
        // order decides which one.
        String easurl = (String) collection.get(0).get("eassystermip");
        String ltpatoken = (String) collection.get(0).get("ltpatoken"); //获取配置的ltpatoken,保存到本地文件中
        // Each comma-separated piece becomes one line of the file, e.g. "x,y" is written as the
        // lines x and y.
        String[] ltpatokens = ltpatoken.split(",");
        newFile(ltpatokens);

        //跳转单点url
        Map<String, String> userMap = SysIntegrationServiceHelper.getExternalData(1L,
                "bos_user", RequestContext.get().getUserId(), null, null);
        // With no mapped external user the page, if any, is notified and null is returned, which
        // makes viewFlowchart open nothing.
        if (userMap == null) {
            if (view != null) {
                view.showMessage(ResManager.loadKDString("获取上下文用户id对应eas的用户名为空", "EasWorkflowService_2",
                        "ssc-hstc-business", new Object[0]));
            }
            return null;
        }
        LOGGER.info("eas username userMap :{}",userMap);
        String username = userMap.get("number");
        String usernamehtml = null;
        LOGGER.info("username: {}", username);
        // Must come after newFile, since the token is generated from the settings just written to
        // that path; the external user's "number" is both signed here and sent as the URL
        // username.
        String password = LtpaTokenManager.generate(username, LOCAL_FILE_PATH).toString();
        // If encoding failed, the username would stay null and the password unencoded; the failure
        // is only logged.
        try {
            usernamehtml = URLEncoder.encode(username, "utf-8");
            LOGGER.info("usernamehtml:{}", usernamehtml);
            password = URLEncoder.encode(password, "utf-8");
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("URLEncoding：{}", e.getMessage(), e);
        }
        LOGGER.info("redirectTo:{}", redirectTo);
        String url = "http://" + easurl + "/portal/index2sso.jsp?username=" + usernamehtml;
        url += "&password=" + password + "&redirectTo=" + redirectTo;
        // 日志中不输出令牌
        LOGGER.info("url:{}", "http://" + easurl + "/portal/index2sso.jsp?username=" + usernamehtml
                + "&password=******&redirectTo=" + redirectTo);
        return url;
    }

    /**
     * 生成本地文件 LtpaToken.properties
     */
    private void newFile(String[] ltpatokens) {
        File file = new File(LOCAL_FILE_PATH);
        //创建文件
        try {
            if (!file.exists()) {
                boolean isCreateNewFile = file.createNewFile();
                if (isCreateNewFile){
                    LOGGER.info("create new file.");
                }
            }
            LOGGER.info("viewchart canonicalpath : {}",file.getCanonicalPath());
            LOGGER.info("viewchart absolutepath  : {}",file.getAbsolutePath());
        } catch (IOException e) {
            LOGGER.error(String.format("file create error: %s", e.getMessage()), e);
        }
        //向文件中写入内容
        DLock lock = DLock.create(LOCAL_FILE_PATH);
        // The lock is keyed by the file path, so writers using the same key run one at a time;
        // unlocking in finally releases it even when the write fails.
        lock.lock();
        try {
            // Opening the stream truncates the file, so each call replaces the earlier settings;
            // lines are UTF-8 and end with CRLF.
            try (FileOutputStream fos = new FileOutputStream(file)){
                for (String s : ltpatokens) {
                    fos.write((s + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
            }  catch (IOException e) {
                LOGGER.error(String.format("file write error:{}: %s", e.getMessage()), e);
            }
        } finally {
            lock.unlock();
        }
    }
}
