/* Stand-in for the old WeChat open SDK (not served; a sign-in/share service): handle to the WeChat app. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
