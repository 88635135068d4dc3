/*
 * Callback contract for uploads: failure and success must be implemented, while the start, stop
 * and progress hooks do nothing by default.
 */
package com.evvarel.client.util;

public abstract class UploadRequestCallBack {
	public abstract void onFailure(String result);
	public abstract void onSuccess(String result);
	public void onStart() {}
	public void onStopped() {}
	public void onLoading(long count, long current) {}
}
