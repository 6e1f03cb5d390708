/*
 * Initialises the SDK, then logs in with whatever ClientUser CCPAppManager currently holds. With
 * none set, it stops after initialising. The login result is only logged, not returned, so callers
 * cannot tell success from failure.
 */
package com.lorrodex.voip.core;

import android.content.Context;
import android.util.Log;

import com.lorrodex.voip.ui.manager.CCPAppManager;
import com.speedtong.sdk.ECDevice;

/**
 * 视频电话SDK的初始化、登录与注销
 */
public class SDKCoreHelper {
	// 初始化SDK，并以 CCPAppManager 中的用户登录
	public static void init(Context context) {
		ECDevice.initial(context);
		ClientUser clientUser = CCPAppManager.getClientUser();
		if (clientUser == null) return;
		if (ECDevice.login(clientUser.getUserId(), clientUser.getUserToken())) {
			Log.d("MyLog", "视频电话登录成功：" + clientUser.getUserId());
		} else {
			Log.d("MyLog", "视频电话登录失败：" + clientUser.getUserId());
		}
	}

	// 退出视频电话登录
	public static void logout() {
		ECDevice.logout();
	}
}
