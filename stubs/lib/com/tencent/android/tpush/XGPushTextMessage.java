// Stand-in for the push SDK's XGPushTextMessage (com.tencent.android.tpush): the push cloud
// can't be had here; XGPushBaseReceiver builds one from a push message broadcast.
package com.tencent.android.tpush;

public class XGPushTextMessage {
	private final String title;
	private final String content;
	private final String customContent;

	XGPushTextMessage(String title, String content, String customContent) {
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}
}
