// Stand-in for the Mob SDK's device request (not served): a request named by its key.
package com.mob.device;

public class DeviceRequest {
    private final String key;

    public DeviceRequest(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
