/* Stand-in for the Easemob chat SDK (not served): callback for in-memory chat operations. */
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
