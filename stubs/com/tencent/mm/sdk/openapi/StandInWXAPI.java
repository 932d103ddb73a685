/* Stand-in for the old WeChat open SDK (not served; a sign-in/share service): nothing reaches WeChat; every request sent is recorded in the static list sent, for tests, and accepted. */
package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandInWXAPI implements IWXAPI {
	/** Every request any stand-in API was sent, oldest first. */
	public static final List<BaseReq> sent = Collections.synchronizedList(new ArrayList<BaseReq>());

	private String appId;

	StandInWXAPI(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	@Override
	public boolean registerApp(String appId) {
		this.appId = appId;
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		sent.add(req);
		return true;
	}
}
