// Stand-in for the host platform's cache-key helper.
package kd.bos.entity.cache;

import kd.bos.context.RequestContext;

public class CacheKeyUtil {

    /** The current context's account id. */
    public static String getAcctId() {
        return RequestContext.get().getAccountId();
    }
}
