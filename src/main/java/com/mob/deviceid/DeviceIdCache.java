/*
 * Keeps one device id in a static cache, filling it from an IdProvider on first use and creating
 * one directly when the provider yields nothing. Each non-null request is saved, and a request key
 * not seen before starts a background recreation. getDeviceId and createDeviceId lock on the
 * class.
 */
package com.mob.deviceid;

import android.text.TextUtils;

import com.mob.device.DeviceEnvironment;
import com.mob.device.DeviceIdStore;
import com.mob.device.DeviceRequest;
import com.mob.tools.data.IGetData;

import java.util.HashSet;

/** 设备ID缓存 */
public final class DeviceIdCache implements IGetData {
	private static String deviceId;
	/**
	 * Keys of requests already seen; nothing removes them, so each key counts as new only once.
	 */
	private static HashSet<String> reportedIds = new HashSet<String>();

	/** 获取设备ID */
	public static synchronized String getDeviceId(final DeviceRequest request) {
		boolean needsUpdate = true;
		boolean changed = false;
		if (request != null) {
			DeviceIdStore.save(request);
			changed = !reportedIds.contains(request.getKey());
			if (changed) {
				reportedIds.add(request.getKey());
			}
		}

		// 缓存为空时从提供者获取id
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = new IdProvider().provide(true, false);
		} else {
			// With an id already cached, refresh only for a new key; a cache the provider just
			// filled keeps needsUpdate true.
			needsUpdate = changed;
		}

		// 仍无id，直接创建id
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = createDeviceId(request);
			return deviceId;
		}

		// 需要更新时在后台重新创建id
		if (needsUpdate) {
			// The thread needs the class lock held by this call, so recreation starts only after
			// getDeviceId returns.
			new Thread() {
				@Override
				public void run() {
					createDeviceId(request);
				};
			}.start();
		}

		return deviceId;
	}

	/** 创建id */
	private static synchronized String createDeviceId(DeviceRequest request) {
		IdProvider provider = new IdProvider();
		// The request is passed only once the environment reports ready; otherwise the flag-based
		// provider call is used.
		if (DeviceEnvironment.isReady()) {
			return provider.provide(request);
		}
		return provider.provide(false, true);
	}

	/** 生成id */
	public static String generateDeviceId() {
		return new IdProvider().provide(true, true);
	}
}
