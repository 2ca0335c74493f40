/*
 * Keeps one device id in a static field shared by every instance. The boolean overload either
 * reuses that id or replaces it with a random one. The request overload always replaces it with an
 * id derived from the request's key, so the same key gives the same id again.
 */
package com.mob.deviceid;

import android.text.TextUtils;

import com.mob.device.DeviceRequest;

import java.util.UUID;

/** 设备ID的来源：已保存的id，或新生成的id */
final class IdProvider {
	private static String savedId;

	/**
	 * @param useSaved 先取已保存的id
	 * @param create   没有可用的id时生成并保存新id
	 * @return 设备id，都不取时为空串
	 */
	String provide(boolean useSaved, boolean create) {
		if (useSaved && !TextUtils.isEmpty(savedId)) {
			return savedId;
		}
		if (!create) {
			return "";
		}
		// A random UUID without its dashes: 32 hex characters, which become the new saved id.
		savedId = UUID.randomUUID().toString().replace("-", "");
		return savedId;
	}

	/** 由请求的key得出id并保存；没有请求时生成新id */
	String provide(DeviceRequest request) {
		if (request == null) {
			// A null request always produces a fresh random id, even when one is already saved.
			return provide(false, true);
		}
		// A name-based (MD5) UUID over the key's bytes in the platform default charset, so an
		// equal key on the same charset always gives an equal id.
		savedId = UUID.nameUUIDFromBytes(request.getKey().getBytes()).toString().replace("-", "");
		return savedId;
	}
}
