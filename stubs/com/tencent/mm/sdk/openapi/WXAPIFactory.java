/* Stand-in for the old WeChat open SDK (not served; a sign-in/share service): makes the recording stand-in API. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// appId and checkSignature are ignored, unlike the SDK's factory.
		return new StandInWXAPI(context);
	}
}
