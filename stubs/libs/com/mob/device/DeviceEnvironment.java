// Stand-in for the Mob SDK's device environment (not served): ready once a device request was saved.
package com.mob.device;

public class DeviceEnvironment {
    public static boolean isReady() {
        return DeviceIdStore.lastRequest != null;
    }
}
