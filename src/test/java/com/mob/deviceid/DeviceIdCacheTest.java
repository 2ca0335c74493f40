/*
 * Checks that DeviceIdCache hands out one non-empty id. generateDeviceId gives the same value
 * twice, and getDeviceId returns that value for a first request, for a request with another key
 * and for null.
 */
package com.mob.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mob.device.DeviceRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdCacheTest {
	@Test
	public void theIdIsCreatedOnceAndThenServedFromTheCache() {
		String generated = DeviceIdCache.generateDeviceId();
		assertFalse(generated.isEmpty());
		assertEquals(generated, DeviceIdCache.generateDeviceId());

		String id = DeviceIdCache.getDeviceId(new DeviceRequest("first"));
		assertEquals(generated, id);
		// A new key refreshes in the background; the cached id is still served.
		assertEquals(id, DeviceIdCache.getDeviceId(new DeviceRequest("second")));
		assertEquals(id, DeviceIdCache.getDeviceId(null));
	}
}
