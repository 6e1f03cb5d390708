/*
 * Holds the VoIP account a user logs in with. The id is fixed at construction, and the token is
 * set later. SDKCoreHelper.init reads both for the SDK login, and there are also setters for a
 * sub-account and a display name.
 */
package com.lorrodex.voip.core;

/**
 * 视频电话登录用户
 * 账号信息由服务器的 videoAccountInfo.do 提供
 */
public class ClientUser {
	private String userId;		// 视频电话账号
	private String subSid;		// 子账号
	private String subToken;	// 子账号令牌
	private String userToken;	// 视频电话密码
	private String userName;	// 显示名称

	public ClientUser(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setSubSid(String subSid) {
		this.subSid = subSid;
	}

	public void setSubToken(String subToken) {
		this.subToken = subToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
