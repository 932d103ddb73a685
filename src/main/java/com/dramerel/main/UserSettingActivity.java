/*
 * Builds the user settings screen: each settings row gets a click listener that opens another
 * screen, shows a confirm dialog, or runs a task. Every time the screen comes to the front it
 * shows two values: the total size of the entries in the app's private files directory and the
 * installed version name. Clearing that directory deletes its files, then recomputes and
 * redisplays the size. The update check sends a GET to the server, compares the returned version
 * string with the local one, and if they differ offers to open the download link. One WaitUtil
 * spinner, created in onCreate, is shown and cancelled around the clear and update tasks.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvetia.swlib.SweetAlertDialog;
import com.galvetia.swlib.SweetAlertDialog.OnSweetClickListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dramerel.dao.HttpImpl;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.utils.FileUtil;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.WaitUtil;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingActivity extends AnalyActivity {

	@ViewInject(R.id.user_setting_back)
	private ImageView user_setting_back;

	/**
	 * Runs on first display and again after every return from another screen, so the size and
	 * version text are always recomputed here rather than in onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String size = sizeOfFiles();
		textView11.setText(size);
		// If the version lookup throws, the exception is swallowed and textView12 keeps whatever
		// text it had.
		try {
			String version = getVersionName();
			textView12.setText("当前版本:" + version);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		// Must follow setContentView so the annotated fields resolve against the inflated layout;
		// until then they are null, and the listener wiring below would fail.
		ViewUtils.inject(this);
		user_setting_back.setOnClickListener(back());
		setting_xiaoqu.setOnClickListener(toXiaoqu());
		setting_welcome.setOnClickListener(wellcome());
		setting_user_feedback.setOnClickListener(toFeedback());
		setting_user_tp.setOnClickListener(showTP());
		setting_user_clear_sd.setOnClickListener(clearSD());
		setting_user_update.setOnClickListener(checkUpdate());
		setting_user_alert_password.setOnClickListener(alertPassword());
		setting_user_activity_code.setOnClickListener(activitiedCode());
		setting_user_logout.setOnClickListener(logout());

		// waitUtil is assigned after the listeners are set, which works because no click can be
		// delivered before onCreate returns.
		waitUtil = new WaitUtil(this);
	}

	private OnClickListener logout() {
		return new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alert();
			}
		};
	}

	/**
	 * The buttons are crossed over: the confirm button only closes the dialog, and the cancel
	 * button performs the logout.
	 */
	private void alert() {
		new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("要退出历史舞台了吗？").setContentText("将返回登陆窗口^_^")
				.setCancelText("退场!").setConfirmText("手抖啦").showCancelButton(true)
				.setConfirmClickListener(new OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.cancel();
					}
				}).setCancelClickListener(new OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.cancel();
						// Stored preferences are cleared before the chat session is ended and the
						// login screen is opened. Result code 1314 goes to whichever activity
						// started this one for a result.
						SharePreference.instance().clear();
						EMChatManager.getInstance().logout();
						startActivity(new Intent(App.getContext(),
								LoginActivity.class));
						setResult(1314);
						finish();
					}
				}).show();
	}

	private OnClickListener activitiedCode() {
		return new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(UserSettingActivity.this,
						UserSettingActivitiedCodeActivity.class));
			}
		};
	}

	private OnClickListener alertPassword() {
		return new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(UserSettingActivity.this,
						UserSettingAlertPasswordActivity.class));
			}
		};
	}

	private OnClickListener checkUpdate() {
		return new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				waitUtil.showWait();
				try {
					// Read before the request is sent and kept final so the asynchronous callback
					// can compare against it.
					final String version = getVersionName();
					HttpImpl.get()
							.getClient()
							.get(XQ.Server + "/getCurrentVersion",
									new JsonHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											super.onSuccess(statusCode, headers,
													response);
											try {
												// When code is anything other than "200", nothing is
												// shown, but the finally block still closes the
												// spinner.
												if (response.getString("code")
														.equals("200")) {
													JSONObject data = response
															.getJSONObject("data");
													String new_version = data
															.getString("version");
													// Exact string comparison, with no ordering: local
													// "1.2" and server "1.3" prompt a download, and so
													// would server "1.1".
													if (new_version
															.equals(version)) {
														ToastBreak
																.showToast("已是最新版本");
													} else {
														alertToDownload(
																new_version,
																data.getString("app_url"));
													}
												}
											} catch (JSONException e) {
												e.printStackTrace();
											} finally {
												waitUtil.cancelWait();
											}
										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												Throwable throwable,
												JSONObject errorResponse) {
											// This override handles a failed response parsed as
											// JSON. It shows a network error and closes the
											// spinner.
											super.onFailure(statusCode,
													headers, throwable,
													errorResponse);
											ToastBreak.showToast("网络异常，请稍后再试");
											waitUtil.cancelWait();
										}
									});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * Pressing download closes the dialog first and then passes the server-supplied URL to
	 * download().
	 */
	private void alertToDownload(String newVersion, final String url) {
		new SweetAlertDialog(UserSettingActivity.this, SweetAlertDialog.SUCCESS_TYPE)
				.setTitleText("新版本来啦！")
				.setContentText("校趣 V " + newVersion + "来啦，点击[下载]获取新版本，更好地为您服务。")
				.setCancelText("不要!").setConfirmText("下载")
				.showCancelButton(true)
				.setConfirmClickListener(new OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.cancel();
						download(url);
					}
				}).setCancelClickListener(new OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.cancel();
					}
				}).show();
	}

	/**
	 * Opens the URL with an ACTION_VIEW intent, so whichever installed app handles the URI
	 * performs the download.
	 */
	private void download(String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Returns the versionName from the package manager for this app's own package. The checked
	 * lookup exception is passed up to the caller.
	 */
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		String version = packInfo.versionName;
		return version;
	}

	private OnClickListener clearSD() {
		return new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				waitUtil.showWait();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						// The size is recomputed from disk after deletion rather than set to zero,
						// so anything that could not be deleted is still counted.
						deleteFiles(getFilesDir().getPath());
						textView11.setText(sizeOfFiles());
					}
				};

				// The Handler is bound to the main thread, so both the deletion and the text
				// update run there, 100 ms after the spinner is shown.
				new Handler().postDelayed(runnable, 100);
			}
		};
	}

	/**
	 * Walks the tree depth-first and deletes only regular files, so directories themselves stay in
	 * place. cancelWait runs at the end of every call, nested calls included.
	 */
	private void deleteFiles(String path) {
		File dir = new File(path);
		File[] list = dir.listFiles();
		for (File it : list) {
			if (it.isDirectory()) {
				deleteFiles(it.getAbsolutePath());
			} else if (it.isFile()) {
				it.delete();
			}
		}
		waitUtil.cancelWait();
	}

	/**
	 * Adds up length() for the top-level entries only, without descending into subdirectories.
	 * Above 1 MiB the total is shown in MB, otherwise in KB.
	 */
	private String sizeOfFiles() {
		long size = 0;
		Log.d("DIR", getFilesDir().getPath());
		File dir = new File(getFilesDir().getPath());
		File[] list = dir.listFiles();
		for (File it : list) {
			size += it.length();
			Log.d("FILE_NAME", it.getName() + ",SIZE:" + it.length() + ",ALL:"
					+ size);
		}
		// Worked examples: 0 bytes stays "0 B"; 1536 bytes passes "1.5" to formateRate with the
		// unit KB; exactly 1048576 bytes is not greater than 1024*1024, so it shows as "1024.0" in
		// KB.
		String s = "0 B";
		if (size > 0) {
			if (size > 1024 * 1024) {
				String val = (size / (1024.0 * 1024.0)) + "";
				Log.e("SIZE_MB", val);
				s = FileUtil.formateRate(val) + " MB";
			} else {
				String val = (size / (1024.0)) + "";
				Log.e("SIZE_KB", val);
				s = FileUtil.formateRate(val) + " KB";
			}
		}
		return s;
	}

	/**
	 * The setting_user_tp row opens UserSettingWellcomeActivity, while the setting_welcome row
	 * goes to FirstStartActivity.
	 */
	private OnClickListener showTP() {
		return new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(UserSettingActivity.this,
						UserSettingWellcomeActivity.class));
			}
		};
	}

	private OnClickListener toFeedback() {
		return new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(UserSettingActivity.this,
						UserSettingFeedBackActivity.class));
			}
		};
	}

	private OnClickListener wellcome() {
		return new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The first-start flag is written as false before FirstStartActivity is opened.
				SharePreference.instance().setFirstStart(false);
				startActivity(new Intent(UserSettingActivity.this,
						FirstStartActivity.class));
			}
		};
	}

	private OnClickListener toXiaoqu() {
		return new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(UserSettingActivity.this,
						XiaoquActivity.class));
			}
		};
	}

	private OnClickListener back() {
		return new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		};
	}

	/**
	 * Returns true without inflating a menu, so the options menu has no items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@ViewInject(R.id.setting_xiaoqu)
	private RelativeLayout setting_xiaoqu;

	@ViewInject(R.id.setting_welcome)
	private RelativeLayout setting_welcome;

	@ViewInject(R.id.setting_user_feedback)
	private RelativeLayout setting_user_feedback;

	@ViewInject(R.id.setting_user_tp)
	private RelativeLayout setting_user_tp;

	@ViewInject(R.id.setting_user_clear_sd)
	private RelativeLayout setting_user_clear_sd;

	@ViewInject(R.id.setting_user_update)
	private RelativeLayout setting_user_update;

	@ViewInject(R.id.setting_user_alert_password)
	private RelativeLayout setting_user_alert_password;

	@ViewInject(R.id.setting_user_activity_code)
	private RelativeLayout setting_user_activity_code;

	@ViewInject(R.id.setting_user_logout)
	private RelativeLayout setting_user_logout;

	/**
	 * Shows the file size computed by sizeOfFiles.
	 */
	@ViewInject(R.id.textView11)
	private TextView textView11;

	/**
	 * Shows the installed version name, set in onResume.
	 */
	@ViewInject(R.id.textView12)
	private TextView textView12;

	/**
	 * Shared by the clear and update tasks. It exists only after onCreate.
	 */
	private WaitUtil waitUtil;
}
