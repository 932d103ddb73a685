/* Stand-in for the old WeChat open SDK (not served; a sign-in/share service): content of a shared message. */
package com.tencent.mm.sdk.openapi;

public interface IMediaObject {
}
