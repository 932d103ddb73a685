/* Stand-in for the old WeChat open SDK (not served; a sign-in/share service): base of a request to WeChat. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
