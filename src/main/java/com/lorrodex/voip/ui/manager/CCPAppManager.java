/*
 * Process-wide static holder of the current VoIP user; it stays null until setClientUser is
 * called.
 */
package com.lorrodex.voip.ui.manager;

import com.lorrodex.voip.core.ClientUser;

/**
 * 保存当前的视频电话登录用户
 */
public class CCPAppManager {
	private static ClientUser clientUser = null;

	public static void setClientUser(ClientUser user) {
		clientUser = user;
	}

	public static ClientUser getClientUser() {
		return clientUser;
	}
}
