package com.lorrodex.util;

/**
 * 会话串解析类
 * 登录时服务器返回的 sessionStr 形如 <userType>_<mid>_<token>
 * userType 为 "0" 表示个人用户，"1" 表示企业用户；缺少的部分返回 ""
 */
public class SessionClass {
	// 取用户类型
	public static String getUserType(String sessionStr) {
		return getPart(sessionStr, 0);
	}

	// 取用户编号
	public static String getMId(String sessionStr) {
		return getPart(sessionStr, 1);
	}

	private static String getPart(String sessionStr, int index) {
		if (sessionStr == null) return "";
		String[] parts = sessionStr.split("_", 3);
		if (index < parts.length) return parts[index];
		return "";
	}
}
