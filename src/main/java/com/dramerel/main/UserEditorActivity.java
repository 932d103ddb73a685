/*
 * Lets the signed-in user edit name, sex, school and head picture, then sends the changes to the
 * server. onCreate fills the views from SharePreference and the local school database. Each click
 * listener copies the name and sex views into fields, so onResume, onSaveInstanceState and the
 * final request see the latest values. A head picture comes from the camera (then the system
 * cropper) or the gallery cropper and is written into one temp file. On submit that file, if
 * present, is uploaded to Qiniu first and its key is added to the profile request; a successful
 * response is saved into SharePreference and closes the screen.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.User;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.handler.OnUpImgHandler;
import com.dramerel.utils.FileUtil;
import com.dramerel.utils.ImageUtil;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.Local;
import com.dramerel.utils.LocationData;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.QiNiuUtil;
import com.dramerel.utils.SQLdm;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.ValidateUtil;
import com.dramerel.utils.WaitUtil;

import java.io.File;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

/***
 * 用户编辑
 * 
 */
public class UserEditorActivity extends AnalyActivity {

	@ViewInject(R.id.back_register_phone)
	private ImageView back_register_phone;
	@ViewInject(R.id.user_head)
	private ImageView user_head;// 头像
	@ViewInject(R.id.user_name_reg)
	private EditText user_name_reg;
	@ViewInject(R.id.user_sex_reg)
	private TextView user_sex_reg;
	@ViewInject(R.id.user_school_et)
	private TextView user_school_et;
	@ViewInject(R.id.register_btn)
	private Button register_btn;

	private AlertDialog dialog;
	/**
	 * Edge length in pixels passed as outputX and outputY to every capture and crop intent,
	 * together with a 1:1 aspect, so a cropped head picture is 320x320.
	 */
	private int crop = 320;// 裁剪

	/**
	 * File the camera or cropper writes into; it is null until a dialog item is chosen, and it is
	 * uploaded on submit only if it is valid and exists.
	 */
	private File sdcardTempFile;// 临时文件
	/**
	 * Set only on the camera path; onResume redraws the head picture from sdcardTempFile only when
	 * this file exists.
	 */
	private File tempFilePath;
	/**
	 * Decides what onActivityResult does, because the request code is never checked: "photo" sends
	 * the capture on to cropping, "crop" shows the file, and "" does nothing.
	 */
	private String picTag;// 图片存储状态标识：拍照或裁剪
	/**
	 * Read once from SharePreference when the instance is built, then overwritten from the views
	 * or the saved Bundle, and written back into the views in onResume.
	 */
	private String userName = SharePreference.instance().getName();// 姓名
	private String userSex = SharePreference.instance().getSex();// 性别

	private SQLiteDatabase database;// 数据库
	private WaitUtil waitUtil;
	/**
	 * Qiniu key of a successfully uploaded head picture; while it is null, updateUserInfo leaves
	 * out the headicon parameter.
	 */
	private String headKey = null;

	/**
	 * Static, so the values outlive this instance and can be read or replaced from other classes;
	 * onResume shows userSchool and updateUserInfo sends both ids.
	 */
	public static String userSchool;// 学校
	public static int userProvinceId;// 省份id
	public static int userSchoolId;// 学校id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_editor);
		// Injection must come before initLocalData and initListener, because both use the
		// annotated view fields.
		ViewUtils.inject(this);
		initLocalData();
		initListener();
		ImageUtil.getInstance().init(this);
		waitUtil = new WaitUtil(this);
		// 拍照、裁剪时界面被系统重建，接着用保存的状态
		if (savedInstanceState != null) {
			// Restored fields override the preference values that initLocalData put into the
			// views, because onResume copies the fields back into those views.
			picTag = savedInstanceState.getString("picTag");
			sdcardTempFile = (File) savedInstanceState.getSerializable("sdcardTempFile");
			tempFilePath = (File) savedInstanceState.getSerializable("tempFilePath");
			userName = savedInstanceState.getString("userName");
			userSex = savedInstanceState.getString("userSex");
		}
	}

	// 数据监听事件
	private void initListener() {

		// 性别选择
		user_sex_reg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Any text other than "男", including an empty one, becomes "男", so the first tap
				// on an unset value picks 男.
				if (user_sex_reg.getText().toString().equals("男")) {
					user_sex_reg.setText("女");
				} else {
					user_sex_reg.setText("男");
				}
				// The typed name is saved too, so it survives the trip through onPause and
				// onResume.
				userName = user_name_reg.getText().toString();
				userSex = user_sex_reg.getText().toString();
			}
		});
		// 返回
		back_register_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Leaves without sending anything; edits in the views are dropped.
				ToastBreak.showToast("没有修改哟！");
				finish();
			}
		});

		// 选择头像
		user_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				userName = user_name_reg.getText().toString();
				userSex = user_sex_reg.getText().toString();

				showImgDialog();
			}
		});
		// 提交修改
		register_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				userName = user_name_reg.getText().toString();
				userSex = user_sex_reg.getText().toString();
				uploadHeadIcon();
			}
		});
		// 修改学校
		user_school_et.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userName = user_name_reg.getText().toString();
				userSex = user_sex_reg.getText().toString();
				Intent intent = new Intent();
				intent.setClass(UserEditorActivity.this, RegisterActivity.class);
				// Extra value 1 marks the launch as coming from profile editing; when this screen
				// resumes it shows the static userSchool.
				intent.putExtra("userEditor", 1);
				startActivity(intent);
			}
		});
	}

	// 头像上传
	private void uploadHeadIcon() {
		// Three outcomes: a valid, existing file is uploaded and then the profile is sent; in both
		// other cases the profile is sent at once without headicon.
		boolean hasTempFile = ValidateUtil.isValid(sdcardTempFile);
		if (hasTempFile) {// 如果头像文件存在并且有效
			final String imgPath = sdcardTempFile.getAbsolutePath();
			boolean tempFileExists = sdcardTempFile.exists();
			if (tempFileExists) {
				// The key has the form headicon/<phone>/<random UUID>, so every upload creates a
				// new object.
				final String key = "headicon/"
						+ SharePreference.instance().getPhone(false) // 手机号/uuid
						+ "/" + UUID.randomUUID(); // 创建key
				// 显示等待框
				waitUtil.showWait();
				QiNiuUtil.get().uploadImg(imgPath, key, new OnUpImgHandler() {
					@Override
					public void onSuccess() {
						super.onSuccess();
						// headKey is set before updateUserInfo runs, so the request carries the
						// uploaded picture's address.
						headKey = key;
						// 如果图片上传成功,那么把头像存入七牛服务器,然后再把头像地址存入数据
						updateUserInfo();

					}

					@Override
					public void onFailue() {
						super.onFailue();

						// When the upload fails the profile is not sent at all, and the user has
						// to press submit again.
						ToastBreak.showToast("上传图片失败");

					}

					@Override
					public void onFinish() {
						super.onFinish();
						// 取消等待框
						waitUtil.cancelWait();
					}

				});

			} else
				updateUserInfo();
		} else {
			// 如果图片不存在,那么直接提交用户信息

			updateUserInfo();

		}

	}

	// 修改用户信息
	protected void updateUserInfo() {
		waitUtil.cancelWait();

		// 创建参数
		RequestParams params = new RequestParams();
		params.put("name", userName);
		if (headKey != null)
			params.put("headicon", XQ.qiNiuBaseUrl + headKey);
		params.put("sex", userSex);
		params.put("school_id", userSchoolId);
		params.put("school_province_id", userProvinceId);

		// Coordinates come from a new LocationData created at the moment of submit.
		LocationData location = new LocationData();
		params.put("latitude", location.getLatitude());
		params.put("longitude", location.getLongitude());

		waitUtil.showWait();

		// The URL is XQ.Server plus XQ.updateUser with every "phone" and "password" substring
		// replaced by the stored phone and password; replaceAll treats both patterns as regular
		// expressions.
		NetWork.basePost(
				XQ.Server
						+ XQ.updateUser
								.replaceAll("phone", SharePreference.instance()
										.getPhone(false))
								.replaceAll("password",
										SharePreference.instance()
												.getPassword()), params,
				new OnBaseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						JsonData<User> jd = new JsonData<User>(response,
								User.class);

						if (jd.val()) {
							User user = jd.getBean();
							// A valid response without a user body is reported as a network error,
							// and the screen stays open.
							if (user == null) {
								ToastBreak.showToast("网络出错啦");
								waitUtil.cancelWait();
								return;
							}
							// The returned user is given the locally stored password before
							// saving, so SharePreference keeps it for requests such as this one
							// that put it in the URL.
							user.setPassword(SharePreference.instance()
									.getPassword());
							SharePreference.instance().save(user);
							// The school name is looked up from the returned school_id through
							// Local, not taken from this screen.
							SharePreference.instance().setSchool(
									Local.instance().getSchoolName(
											user.getSchool_id()));// 设置学校名称
							// 修改成功后，关闭界面
							finish();
							waitUtil.cancelWait();
						} else {
							ToastBreak.showToast("修改失败!");
							waitUtil.cancelWait();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						ToastBreak.showToast("修改失败!");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						waitUtil.cancelWait();
					}

				});

	}

	// 弹窗用于选择拍照或者进入相册
	private void showImgDialog() {
		// The dialog is built once and reused; its listener reads the fields at click time and
		// makes a fresh temp file on each choice.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this)
					.setItems(new String[] { "相机", "相册" },
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Every choice gets a new file name, so a picture from an
									// earlier pick is not overwritten; the name uses
									// SystemClock.currentThreadTimeMillis, the CPU time of the
									// current thread in milliseconds.
									sdcardTempFile = new File(
											FileUtil.getSaveFilePath(),
											"tmp_pic_"
													+ SystemClock
															.currentThreadTimeMillis()
													+ ".jpg");
									// which is the item index: 0 for 相机 (camera, request 101) and
									// 1 for 相册 (gallery with cropping, request 100).
									if (which == 0) {
										picTag = "photo";
										tempFilePath = sdcardTempFile;
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(sdcardTempFile));
										// 指定照相机拍照保存地址
										intent.putExtra("outputX", crop);
										// 照片输出大小
										intent.putExtra("outputY", crop);
										startActivityForResult(intent, 101);
									} else {
										picTag = "crop";
										Intent intent = new Intent(
												Intent.ACTION_PICK);
										intent.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												"image/*");
										// 查看特定路径的图片数据
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(sdcardTempFile));
										intent.putExtra("crop", "true");
										intent.putExtra("aspectX", 1);
										// aspectX aspectY 是宽高的比例
										intent.putExtra("aspectY", 1);
										intent.putExtra("outputX", crop);
										// outputX outputY 是裁剪图片宽高
										intent.putExtra("outputY", crop);
										startActivityForResult(intent, 100);
									}

								}

							}).create();
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results change nothing; picTag and the temp file keep their values.
		if (resultCode == Activity.RESULT_OK) {
			Log.i("HEAD_TEST", "返回结果正确");
			// A camera result is handed to the system cropper (request 200), which writes back
			// into the same file. picTag then becomes "crop", so the block below also runs in this
			// call, shows the uncropped capture and resets picTag to "". When the cropper returns,
			// nothing happens here, and the cropped file is shown by onResume through
			// tempFilePath.
			if (picTag.equals("photo")) {
				if (sdcardTempFile != null) {
					Log.i("HEAD_TEST", "文件路径不为空");
					Uri uri = Uri.fromFile(sdcardTempFile);
					startPhotoZoom(uri);
					// 裁剪照片
					picTag = "crop";
				} else {
					Log.i("HEAD_TEST", "文件路径为空");
					picTag = "crop";
				}
			}
			// 最后在进行判断将裁剪的图片显示出来
			if (picTag.equals("crop")) {
				Log.i("HEAD_TEST", "picTag的值为crop");
				try {
					// Cleared before drawing, so a later result with no new choice is ignored.
					picTag = "";
					if (sdcardTempFile != null) {
						ImageUtil.getInstance().Round(user_head,
								sdcardTempFile.toString(), 1);
					}
				} catch (Exception e) {
					// Errors while drawing are only logged; the file stays set and can still be
					// uploaded.
					Log.e("HEAD_TEST", e.getLocalizedMessage());
				}

			}
		}
	}

	private void startPhotoZoom(Uri uri) {
		// 调用系统中自带的图片剪裁
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		// aspectX aspectY是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// outputX,outputY是剪裁图片的宽高
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		intent.putExtra("outputFormat", "JPEG");
		startActivityForResult(intent, 200);
	}

	// 初始化本地数据
	private void initLocalData() {
		// These values are shown first; onResume later overwrites the name, sex and school views
		// from the fields.
		ImageUtil.getInstance().Round(user_head,
				SharePreference.instance().getHeadicon(), 1);
		user_sex_reg.setText(SharePreference.instance().getSex());
		user_name_reg.setText(SharePreference.instance().getName());
		userSchoolId = SharePreference.instance().getSchool_id();
		database = new SQLdm().openDatabase(this);

		// 获取学校名
		Cursor cursor = database.rawQuery(
				"select name from school where id=" + userSchoolId, null);
		while (cursor.moveToNext()) {
			userSchool = cursor.getString(cursor.getColumnIndex("name"));
			// An empty name is not shown, but userSchool is still set to it.
			if (!userSchool.equals("")) {
				user_school_et.setText(userSchool);
			}
		}
		cursor.close();

		// 获取省id
		Cursor pCursor = database.rawQuery(
				"select province_id from school where id=" + userSchoolId, null);
		// With several rows the last province_id wins; with none, userProvinceId keeps its
		// previous value, which is 0 on a first run.
		while (pCursor.moveToNext()) {
			userProvinceId = pCursor.getInt(pCursor
					.getColumnIndex("province_id"));
		}
		pCursor.close();

		// The database is needed only for these two lookups, so it is closed at once.
		database.close();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any exception in the redraw is swallowed, so the views keep whatever was set before it.
		try {
			// The head picture is redrawn only after a camera pick, because only that path sets
			// tempFilePath.
			if (sdcardTempFile != null && tempFilePath != null
					&& tempFilePath.exists()) {
				ImageUtil.getInstance().Round(user_head,
						sdcardTempFile.toString(), 1);
			}
			user_sex_reg.setText(userSex);
			user_name_reg.setText(userName);
			user_school_et.setText(userSchool);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Captures the latest edits before the system may save state or destroy the activity while
		// the camera is open.
		userName = user_name_reg.getText().toString();
		userSex = user_sex_reg.getText().toString();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves exactly what onCreate restores, so a recreated activity can still handle the
		// pending camera or crop result.
		outState.putString("picTag", picTag);
		outState.putSerializable("sdcardTempFile", sdcardTempFile);
		outState.putSerializable("tempFilePath", tempFilePath);
		outState.putString("userName", userName);
		outState.putString("userSex", userSex);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Adds no menu items.
		return true;
	}
}
