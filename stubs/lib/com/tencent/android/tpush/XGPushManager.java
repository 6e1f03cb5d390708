// Stand-in for the push SDK's XGPushManager (com.tencent.android.tpush): the push cloud can't be
// had here, so registering only records the bound account and reports success at once with a
// device token made up for this process.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushManager {
	private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");

	private static String account;

	// Registers the device only; the bound account stays as it is.
	public static void registerPush(Context context) {
	}

	public static void registerPush(Context context, String account) {
		registerPush(context, account, null);
	}

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		XGPushManager.account = account;
		if (callback != null) callback.onSuccess(TOKEN, 0);
	}

	// The account of the last registration with an account, or null.
	public static String getAccount() {
		return account;
	}
}
