// Stand-in for the push SDK's XGIOperateCallback (com.tencent.android.tpush): the push cloud
// can't be had here; XGPushManager reports the result of a registration through it.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
