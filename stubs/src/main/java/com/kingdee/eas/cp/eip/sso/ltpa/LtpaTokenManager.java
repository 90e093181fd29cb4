// Stand-in for the external sign-on library's token maker. Not the real token format: the token is
// "<time>.<HMAC-SHA256 of user name and time under the key>" (plain Base64, so it may hold "+", "/"
// and "="), the key being the "ltpa.key" line of the properties file it is given.
package com.kingdee.eas.cp.eip.sso.ltpa;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LtpaTokenManager {

    public static Object generate(String userName, String ltpaPropertiesFilePath) {
        Properties props = new Properties();
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(ltpaPropertiesFilePath)),
                StandardCharsets.UTF_8)) {
            props.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String key = props.getProperty("ltpa.key");
        if (key == null || key.isEmpty()) {
            throw new IllegalStateException("no ltpa.key in " + ltpaPropertiesFilePath);
        }
        long time = System.currentTimeMillis();
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sig = mac.doFinal((userName + "\n" + time).getBytes(StandardCharsets.UTF_8));
            return time + "." + Base64.getEncoder().encodeToString(sig);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
