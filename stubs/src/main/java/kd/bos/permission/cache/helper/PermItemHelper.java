// Stand-in for the host platform's permission-item helper.
package kd.bos.permission.cache.helper;

public class PermItemHelper {

    public static String getPermItemNameById(String permItemId) {
        throw new UnsupportedOperationException("stand-in: not wired yet");
    }
}
