// Stand-in for the host platform's request context: the one current user, org and account.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId;
    private long orgId;
    private String accountId = "0";

    public static RequestContext get() {
        return CURRENT;
    }

    public static RequestContext getOrCreate() {
        return CURRENT;
    }

    /** Host side: back to user 0, org 0, account "0". */
    public static void reset() {
        CURRENT.currUserId = 0L;
        CURRENT.orgId = 0L;
        CURRENT.accountId = "0";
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

    public String getAccountId() {
        return accountId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
