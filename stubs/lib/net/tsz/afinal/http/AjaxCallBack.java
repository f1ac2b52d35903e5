/*
 * Stand-in for the afinal library: the callback FinalHttp calls on the main thread.
 * The reply body is handed to onSuccess as a String.
 */
package net.tsz.afinal.http;

public class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
