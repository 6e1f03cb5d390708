// Stand-in for the afinal library's AjaxCallBack: the callbacks FinalHttp calls on the main
// thread; each has an empty body, callers override the ones they need.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
