/*
 * Sets up shared static state at startup: the application Context, a one-time location reading,
 * the WeChat API, the image loader and the chat SDK. Other classes read these statics directly.
 */
package com.dramerel.main;

import android.app.Application;
import android.content.Context;

import com.dramerel.conf.XQ;
import com.dramerel.utils.ImageUtil;
import com.dramerel.utils.LocationData;
import com.easemob.chat.EMChat;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class App extends Application {

	public static Context context;
	// 当前位置
	public static double latitude;
	public static double longitude;
	// 微信
	public static IWXAPI WXapi;
	public static boolean WXLogin;
	// 任务大厅的排序和性别筛选
	public static int oldFilter = 5;
	public static int oldSex = 8;

	public static Context getContext() {
		return context;
	}

	@Override
	public void onCreate() {
		// Set before super.onCreate and the SDK inits below, so getContext returns a non-null
		// Context during the rest of startup.
		context = getApplicationContext();
		super.onCreate();
		LocationData location = new LocationData();
		// Read once here; nothing in this class updates latitude or longitude later.
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		WXapi = WXAPIFactory.createWXAPI(this, XQ.WEIXIN_APP_ID, true);
		WXapi.registerApp(XQ.WEIXIN_APP_ID);
		ImageUtil.getInstance().init(this);
		EMChat.getInstance().init(this);
	}
}
