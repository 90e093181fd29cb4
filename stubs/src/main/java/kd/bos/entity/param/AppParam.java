// Stand-in for the host platform's app-parameter key (app, view type, org, account book).
package kd.bos.entity.param;

public class AppParam {

    private final String appId;
    private final long orgId;

    /**
     * viewType and actBookId are dropped here, unlike the platform's AppParam.
     */
    public AppParam(String appId, String viewType, long orgId, long actBookId) {
        this.appId = appId;
        this.orgId = orgId;
    }

    public String getAppId() {
        return appId;
    }

    public long getOrgId() {
        return orgId;
    }
}
