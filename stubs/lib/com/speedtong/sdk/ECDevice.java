// Stand-in for the VoIP SDK's ECDevice (com.speedtong.sdk): the VoIP cloud can't be had here, so
// this only keeps, in memory, whether it is initialised, who is logged in and the current call.
// Login needs initialisation; a call needs a login.
package com.speedtong.sdk;

import android.content.Context;

public class ECDevice {
	private static boolean initialized;
	private static String loginAccount;
	private static String currentCall;
	private static String currentCallAccount;
	private static int callCount;

	public static void initial(Context context) {
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	// Releases everything: the call, the login and the initialisation.
	public static void unInitial() {
		logout();
		initialized = false;
	}

	public static boolean login(String account, String token) {
		if (!initialized || account == null || account.length() == 0) return false;
		releaseCall(currentCall);
		loginAccount = account;
		return true;
	}

	// Ends the current call too.
	public static void logout() {
		releaseCall(currentCall);
		loginAccount = null;
	}

	public static String getLoginAccount() {
		return loginAccount;
	}

	// Returns the new call's id, or null without a login or an account to call.
	public static String makeCall(String account) {
		if (loginAccount == null || account == null || account.length() == 0) return null;
		releaseCall(currentCall);
		callCount++;
		currentCall = "call-" + callCount;
		currentCallAccount = account;
		return currentCall;
	}

	public static String getCurrentCall() {
		return currentCall;
	}

	public static String getCurrentCallAccount() {
		return currentCallAccount;
	}

	public static void releaseCall(String callId) {
		if (callId == null || !callId.equals(currentCall)) return;
		currentCall = null;
		currentCallAccount = null;
	}
}
