// Stand-in for the host platform's super-user cache.
package kd.bos.permission.cache;

public class SuperUserCache {

    public static boolean isSuperUser(long userId) {
        throw new UnsupportedOperationException("stand-in: not wired yet");
    }
}
