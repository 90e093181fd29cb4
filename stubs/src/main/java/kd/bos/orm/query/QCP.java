// Stand-in for the host platform's filter compare types.
package kd.bos.orm.query;

public final class QCP {

    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";
    public static final String large_equals = ">=";
    public static final String less_than = "<";
    public static final String less_equals = "<=";

    private QCP() {
    }
}
