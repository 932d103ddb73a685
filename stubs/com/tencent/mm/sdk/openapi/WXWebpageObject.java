/* Stand-in for the old WeChat open SDK (not served; a sign-in/share service): a shared web page. */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements IMediaObject {
	public String webpageUrl;
}
