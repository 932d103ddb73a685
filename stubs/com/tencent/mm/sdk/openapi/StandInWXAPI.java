/* Stand-in for the old WeChat open SDK (not served; a sign-in/share service): nothing reaches WeChat; every request sent is recorded in the static list sent, for tests, and accepted. A sign-in request is answered as WeChat would after the user agrees: it opens the app's <package>.wxapi.WXEntryActivity with a new WeChat user (extras openid, nickname, sex 1 male / 2 female, headimgurl). */
package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import android.content.Context;
import android.content.Intent;

public class StandInWXAPI implements IWXAPI {
	/** Every request any stand-in API was sent, oldest first. */
	public static final List<BaseReq> sent = Collections.synchronizedList(new ArrayList<BaseReq>());

	private final Context context;

	StandInWXAPI(Context context) {
		this.context = context;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		sent.add(req);
		// The SDK hands WeChat's answer to WXEntryActivity as a SendAuth.Resp read through
		// handleIntent; here it arrives as plain extras.
		if (req instanceof SendAuth.Req) {
			Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
			answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			answer.putExtra("openid", "wx" + UUID.randomUUID().toString().replace("-", ""));
			answer.putExtra("nickname", "微信用户");
			answer.putExtra("sex", 1);
			answer.putExtra("headimgurl", "");
			context.startActivity(answer);
		}
		return true;
	}
}
