// Stand-in for the host platform's request context: the one current user, org and account.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId;
    private long orgId;

    public static RequestContext get() {
        return CURRENT;
    }

    /**
     * All threads share this one context, unlike the platform's per-thread context.
     */
    public static RequestContext getOrCreate() {
        return CURRENT;
    }

    /** Host side: back to user 0, org 0. */
    public static void reset() {
        CURRENT.currUserId = 0L;
        CURRENT.orgId = 0L;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public String getUserId() {
        return String.valueOf(currUserId);
    }

    public long getOrgId() {
        return orgId;
    }

    /** Host side: this host serves a single account, "0". */
    public String getAccountId() {
        return "0";
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
