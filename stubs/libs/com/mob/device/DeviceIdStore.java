// Stand-in for the Mob SDK's device request store (not served): it keeps the last saved request.
package com.mob.device;

public class DeviceIdStore {
    static DeviceRequest lastRequest;

    public static void save(DeviceRequest request) {
        lastRequest = request;
    }
}
