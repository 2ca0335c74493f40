// Stand-in for MobTech ShareSDK's Platform (not served): authorize and showUser answer the
// listener at once with the account a test set through ShareSDK.setAccountForTest, else onError;
// one authorization gives one answer, granted or failed (showUser right after authorize adds none).
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private PlatformActionListener listener;
    private boolean authorized;
    private boolean answered; // authorize() has answered; the showUser() that follows adds nothing

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Whether to skip the client app; there is no client app here, so it changes nothing. */
    public void SSOSetting(boolean disable) {
    }

    public boolean isAuthValid() {
        return authorized;
    }

    public void removeAccount(boolean removeCookie) {
        authorized = false;
    }

    public void authorize() {
        answer(ACTION_AUTHORIZING);
        answered = true;
    }

    public void showUser(String account) {
        if (answered) {
            answered = false;
            return;
        }
        answer(ACTION_USER_INFOR);
    }

    /**
     * Answers on the caller's thread before authorize() or showUser() returns, using only the
     * account the test set. The library answers later, on its own thread, after asking the
     * platform.
     */
    private void answer(int action) {
        HashMap<String, Object> user = ShareSDK.account(name);
        authorized = user != null;
        if (listener == null) return;
        if (user == null) listener.onError(this, action, new Throwable("：没有可授权的" + name + "账户"));
        else listener.onComplete(this, action, user);
    }
}
