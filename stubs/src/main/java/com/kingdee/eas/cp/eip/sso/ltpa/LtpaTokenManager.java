// Stand-in for the external sign-on library's token maker.
package com.kingdee.eas.cp.eip.sso.ltpa;

public class LtpaTokenManager {

    public static Object generate(String userName, String ltpaPropertiesFilePath) {
        throw new UnsupportedOperationException("stand-in: not wired yet");
    }
}
