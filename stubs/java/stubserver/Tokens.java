// Part of the stand-ins for the account and cloud storage services, which can't be had.
package stubserver;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-ins for the account and cloud storage servers, which can't be had: the tokens
 * the account stand-in hands out at login, which the cloud storage stand-in checks (Baoyi-UID and
 * Baoyi-Token headers). Both servers run in one JVM here.
 */
public class Tokens {
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<String, String>();

    /** A new token for the user, replacing any earlier one. */
    public static String issue(String uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(uid, token);
        return token;
    }

    public static boolean valid(String uid, String token) {
        return uid != null && token != null && token.equals(TOKENS.get(uid));
    }
}
