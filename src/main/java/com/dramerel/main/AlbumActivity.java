package com.dramerel.main;

import android.os.Handler;

import com.dramerel.fragment.AnalyActivity;

/**
 * 相册（选图）。占位：任务页引用的 PublishActivity2 要能编译；选图界面由发布任务的 issue 补全。
 */
public class AlbumActivity extends AnalyActivity {

	// 选好的图片发给它：what 0，obj 为图片路径的 ArrayList<String>
	private static Handler mHandler;

	public static void setmHandler(Handler handler) {
		mHandler = handler;
	}
}
