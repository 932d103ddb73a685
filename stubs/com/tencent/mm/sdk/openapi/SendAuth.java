/* Stand-in for the old WeChat open SDK (not served; a sign-in/share service): request to sign in with WeChat. */
package com.tencent.mm.sdk.openapi;

public class SendAuth {
	public static class Req extends BaseReq {
	}
}
