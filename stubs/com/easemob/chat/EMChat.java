/* Stand-in for the Easemob chat SDK (not served): keeps the app context used for new-message broadcasts. */
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();
	private Context appContext;

	public static EMChat getInstance() {
		return instance;
	}

	/**
	 * Keeps the context only, while the SDK's init also reads its app key.
	 */
	public void init(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	Context getAppContext() {
		return appContext;
	}
}
