// Stand-in for the host platform's string helpers (util package): the same helpers as the dataentity ones.
package kd.bos.util;

public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
}
