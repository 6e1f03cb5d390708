// Stand-in for the ad SDK's AppConnect (cn.waps): the ad cloud can't be had here, so this
// keeps the crash-report flag and shows no ads.
package cn.waps;

import android.content.Context;

public class AppConnect {
	private static AppConnect instance;

	private boolean crashReport;

	public static AppConnect getInstance(Context context) {
		if (instance == null) instance = new AppConnect();
		return instance;
	}

	public void setCrashReport(boolean crashReport) {
		this.crashReport = crashReport;
	}
}
