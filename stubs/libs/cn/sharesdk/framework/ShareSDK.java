// Stand-in for MobTech ShareSDK's entry class (not served): one Platform per name. It signs nobody
// in by itself: the account a platform answers with is the one a test has set here.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();
    private static final Map<String, HashMap<String, Object>> ACCOUNTS = new HashMap<>();

    public static synchronized Platform getPlatform(String name) {
        return PLATFORMS.computeIfAbsent(name, Platform::new);
    }

    /** Test hook, not ShareSDK API: the user info (openid, unionid, nickname, ...) that authorizing on this platform gives; null: none, authorizing fails. */
    public static synchronized void setAccountForTest(String name, Map<String, Object> user) {
        if (user == null) ACCOUNTS.remove(name);
        else ACCOUNTS.put(name, new HashMap<>(user));
    }

    static synchronized HashMap<String, Object> account(String name) {
        HashMap<String, Object> user = ACCOUNTS.get(name);
        return user == null ? null : new HashMap<>(user);
    }
}
