// Stand-in for ShareSDK's OnekeyShare (not served): a plain share service that shows no panel and
// reaches no platform; show() records what was shared (platform, title, image url).
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnekeyShare {
    private static final List<Map<String, String>> SHARED = new ArrayList<>();

    private final Map<String, String> params = new HashMap<>();

    public void setPlatform(String platform) {
        params.put("platform", platform);
    }

    public void setTheme(OnekeyShareTheme theme) {
        params.put("theme", theme.name());
    }

    /** Whether the panel shows as a dialog; there is no panel here. */
    public void setDialogMode(boolean dialogMode) {
    }

    /** Whether authorizing skips the client app; nothing is authorized here. */
    public void disableSSOWhenAuthorize() {
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    /**
     * The context is ignored and nothing is shown or sent, whereas the library opens its share
     * panel in this context.
     */
    public void show(Context context) {
        synchronized (SHARED) {
            SHARED.add(new HashMap<>(params));
        }
    }

    /** Test hook, not OnekeyShare API: what show() has recorded, oldest first. */
    public static List<Map<String, String>> sharedForTest() {
        synchronized (SHARED) {
            return new ArrayList<>(SHARED);
        }
    }
}
