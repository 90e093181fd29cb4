// Stand-in for the host platform's user helper.
package kd.bos.servicehelper.user;

import java.util.List;
import java.util.Map;

public class UserServiceHelper {

    public static Map<Long, String> getUserAvatarPath(List<Long> userIds, boolean flag) {
        throw new UnsupportedOperationException("stand-in: not wired yet");
    }
}
