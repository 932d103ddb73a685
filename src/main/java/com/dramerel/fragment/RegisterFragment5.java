/*
 * The last registration page. It collects a nickname and sex, lets the user pick a head image from
 * the camera or the gallery and crop it, uploads that image through QiNiuUtil, then posts the
 * registration and, on success, saves the user and opens MainActivity. Values live in static
 * fields and accessors of RegisterActivity (sex, name, tempFilePath, picTag, headicon), so they
 * survive page switches and returns from picker activities. Control runs from register_btn to
 * doRegister, then uploadHeadIcon, doReg and regHX. The host must be a RegisterActivity, and views
 * are injected in onCreateView before onActivityCreated uses them.
 */
package com.dramerel.fragment;

import com.dramerel.conf.XQ;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.User;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.handler.OnUpImgHandler;
import com.dramerel.main.MainActivity;
import com.dramerel.main.R;
import com.dramerel.main.RegisterActivity;
import com.dramerel.utils.FileUtil;
import com.dramerel.utils.ImageUtil;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.Local;
import com.dramerel.utils.MD5;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.QiNiuUtil;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.ValidateUtil;
import com.dramerel.utils.WaitUtil;

import java.io.File;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterFragment5 extends AnalyFrag {

	/**
	 * Built once on first use in showImgDialog and reused for later taps on the head image.
	 */
	private AlertDialog dialog;
	/**
	 * Set in onAttach and used for goBack, goTo(4) and finish.
	 */
	private RegisterActivity regActivity;

	/********************************************* XUtils **************************************************/
	@ViewInject(R.id.back_register_phone)
	private ImageView back_register_phone; // 用户注册返回按钮

	@ViewInject(R.id.register_btn)
	private Button register_btn; // 用户注册按钮

	@ViewInject(R.id.user_head)
	private ImageView user_head; // 用户注册头像

	@ViewInject(R.id.user_name_reg)
	private EditText user_name_reg; // 用户注册昵称

	@ViewInject(R.id.user_sex_reg)
	private TextView user_sex_reg; // 用户注册性别

	/********************************************************************************************************/

	private WaitUtil waitUtil;

	/**
	 * Side length in pixels sent as outputX and outputY to the camera and crop intents; with
	 * aspect 1:1 this asks for a 320x320 image.
	 */
	private int crop = 320;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_register_5, container, false);
		// Fills the @ViewInject fields from the inflated view; without this the listeners set in
		// onActivityCreated would hit null fields.
		ViewUtils.inject(this, v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		user_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImgDialog();
			}
		});
		
		// Every time the activity is created the sex is reset to "男", even if an earlier page
		// visit had changed it.
		RegisterActivity.sex = "男";
		user_sex_reg.setText(RegisterActivity.sex);
		user_sex_reg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips between the two values, and also stores the typed nickname so it is not
				// lost if the page is left afterwards.
				RegisterActivity.sex = RegisterActivity.sex == "男" ? "女" : "男";
				user_sex_reg.setText(RegisterActivity.sex);
				
				RegisterActivity.name = user_name_reg.getText().toString();
			}
		});
		
		register_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled to block a second submission while a request runs; it is enabled again
				// on an empty nickname, on an upload failure or no network, and in doReg's
				// onFinish.
				register_btn.setEnabled(false);
				doRegister();
			}
		});

		back_register_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves the typed nickname before leaving so setUserVisibleHint can put it back
				// later.
				RegisterActivity.name = user_name_reg.getText().toString();
				regActivity.goBack();
			}
		});
		
		// ImageUtil is initialised here, before Round is used in setUserVisibleHint and
		// onActivityResult.
		ImageUtil.getInstance().init(getActivity());
		
		waitUtil = new WaitUtil(getActivity());

	}

	protected void doRegister() {

		RegisterActivity.name = user_name_reg.getText().toString();

		// Only the exact empty string is rejected; a name of spaces passes because nothing is
		// trimmed.
		if (RegisterActivity.name.equals("")) {
			ToastBreak.showToast("昵称呢？");
			// let the user try again once a nickname is entered
			register_btn.setEnabled(true);
		} else {
			uploadHeadIcon();
		}

	}

	/**
	 * 上传头像
	 */
	private void uploadHeadIcon() {

		// If the path fails ValidateUtil.isValid or the file does not exist, the head icon and
		// temp path are cleared and registration goes ahead without an image.
		boolean isValid = ValidateUtil.isValid(RegisterActivity.getTempFilePath());
		
		if(isValid){
		
		final String imgPath = RegisterActivity.getTempFilePath().getAbsolutePath();
		boolean fileExists = RegisterActivity.getTempFilePath().exists();
		
		if (fileExists) {
			// Unique object key per upload: for phone "123" it is "headicon/123" followed directly
			// by a random UUID.
			final String key = "headicon/" + RegisterActivity.getPhone() + UUID.randomUUID();

			waitUtil.showWait();
			QiNiuUtil.get().uploadImg(imgPath, key, new OnUpImgHandler() {

				@Override
				public void onSuccess() {
					super.onSuccess();
					// The key is stored only after a successful upload; doReg later prefixes it
					// with XQ.qiNiuBaseUrl.
					RegisterActivity.setHeadicon(key);
					// The wait indicator stays up here; doReg shows it again and cancels it in its
					// own onFinish.
					doReg();
				}

				@Override
				public void onFailue() {
					super.onFailue();
					ToastBreak.showToast("上传图片失败");
					waitUtil.cancelWait();
					register_btn.setEnabled(true);
				}

				@Override
				public void noNetWork() {
					// Unlike onFailue, no toast is shown here; only the wait indicator and the
					// button are restored.
					super.noNetWork();
					waitUtil.cancelWait();
					register_btn.setEnabled(true);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

			});
		} else {
			// Clearing the path stops setUserVisibleHint from trying to show a missing file.
			RegisterActivity.setHeadicon(null);
			RegisterActivity.setTempFilePath(null);
			doReg();
		}
		}else{
			RegisterActivity.setHeadicon(null);
			RegisterActivity.setTempFilePath(null);
			doReg();
		}
	}

	/**
	 * 注册
	 */
	protected void doReg() {
		// Every value comes from RegisterActivity, filled by earlier pages. The password is sent
		// only as its MD5 hash, and headicon is left out when no image was uploaded.
		RequestParams params = new RequestParams();
		params.put("phone", RegisterActivity.getPhone());
		params.put("school_id", RegisterActivity.getSchool_id());
		params.put("school_province_id", RegisterActivity.getProvince_id());
		params.put("name", RegisterActivity.getName());
		params.put("password", MD5.Md5(RegisterActivity.getPassword()));
		if (RegisterActivity.getHeadicon() != null) {
			params.put(
					"headicon",
					XQ.qiNiuBaseUrl + RegisterActivity.getHeadicon());
		}
		params.put("sex", RegisterActivity.getSex());
		params.put("latitude", RegisterActivity.getLatitude());
		params.put("longitude", RegisterActivity.getLongitude());
		waitUtil.showWait();
		NetWork.basePost(XQ.Server + XQ.register, params,
				new OnBaseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// JsonData wraps the response: val() decides success and getBean parses
						// the User, which can still be null.
						JsonData<User> jd = new JsonData<User>(response, User.class);
						if (jd.val()) {

							final User user = jd.getBean();
							if(user == null) {
								ToastBreak.showToast("网络出错啦");
								waitUtil.cancelWait();
							} else {
								//set MD5 password to local 
								user.setPassword(MD5.Md5(RegisterActivity.getPassword()));
								SharePreference.instance().save(user);
								SharePreference.instance().setSchool(Local.instance().getSchoolName(user.getSchool_id()));
								// regHX runs on its own thread and is not waited for, so
								// MainActivity opens whatever its result.
								regHX(user);
								startActivity(new Intent(getActivity(),
										MainActivity.class));
								regActivity.finish();
								waitUtil.cancelWait();
								
							}
							
						} else {
							ToastBreak.showToast("注册不了了！");
							waitUtil.cancelWait();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish follows both success and failure, so the wait indicator is
						// always hidden and the button always enabled again.
						waitUtil.cancelWait();
						register_btn.setEnabled(true);
					}

				});

	}

	/**
	 * The account is created on a new thread because createAccountOnServer makes a blocking
	 * network call. The user name is getPhone(true) and the password is getPhone(false)
	 * upper-cased, and any exception is only logged.
	 */
	protected void regHX(final User user) {
		new Thread(new Runnable() {
			public void run() {
				try {
					EMChatManager.getInstance().createAccountOnServer(SharePreference.instance().getPhone(true), SharePreference.instance().getPhone(false).toUpperCase());
					
				} catch (Exception e) {
					Log.e("HX_REG", "环信注册失败了");
				}
			}
		}).start();
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Casting here throws ClassCastException if the fragment is attached to any other
		// activity.
		regActivity = (RegisterActivity) activity;
	}
	
	
	
	/*
	 * 点击当前Fragment显示的回调
	 * 
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Restores the head image, sex and name from RegisterActivity when the page becomes
		// visible. This can run before the views are injected, and the catch then ignores the
		// resulting exception.
		if(isVisibleToUser){
			try {
				if(RegisterActivity.tempFilePath != null && RegisterActivity.tempFilePath.exists()){
				ImageUtil.getInstance().Round(user_head, RegisterActivity.tempFilePath.toString(), 1);
				}
				user_sex_reg.setText(RegisterActivity.sex);
				user_name_reg.setText(RegisterActivity.name);
			} catch (Exception e) {

			}
		}
	}

	/*****************************************头像获取**************************************************************/

	private void showImgDialog() {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(getActivity())
					.setItems(new String[] { "相机", "相册" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A new file name is chosen on every selection.
									// SystemClock.currentThreadTimeMillis is the CPU time of the
									// thread, not the wall clock.
									sdcardTempFile = new File(
											FileUtil.getSaveFilePath(),
											"tmp_pic_"
													+ SystemClock
															.currentThreadTimeMillis()
													+ ".jpg");
									// Item 0 (camera) sets picTag "photo" and uses request 101,
									// and its result is then cropped by startPhotoZoom. The
									// gallery sets picTag "crop" and requests cropping directly
									// with request 100.
									if (which == 0) {
										RegisterActivity
												.setTempFilePath(sdcardTempFile);
										RegisterActivity.setPicTag("photo");
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(sdcardTempFile));
										intent.putExtra("outputX", crop);
										intent.putExtra("outputY", crop);
										startActivityForResult(intent, 101);
									} else {
										RegisterActivity
												.setTempFilePath(sdcardTempFile);
										RegisterActivity.setPicTag("crop");
										Intent intent = new Intent(
												Intent.ACTION_PICK);
										intent.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												"image/*");
										intent.putExtra(MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(sdcardTempFile));
										intent.putExtra("crop", "true");
										intent.putExtra("aspectX", 1);
										intent.putExtra("aspectY", 1);
										intent.putExtra("outputX", crop);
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
		// Results are handled by picTag, not by requestCode. Camera path: "photo" starts the crop
		// and sets "crop", then the crop result clears picTag, shows the round image and calls
		// goTo(4). The gallery path goes straight to the "crop" branch.
		if (resultCode == Activity.RESULT_OK) {
			Log.i("HEAD_TEST", "返回结果正确");
			if (RegisterActivity.picTag.equals("photo")) {
				if (RegisterActivity.tempFilePath != null) {
					Log.i("HEAD_TEST", "文件路径不为空");
					Uri uri = Uri.fromFile(RegisterActivity.tempFilePath);
					startPhotoZoom(uri);
					RegisterActivity.picTag = "crop";
				} else {
					Log.i("HEAD_TEST", "文件路径为空");
					RegisterActivity.picTag = "crop";
					regActivity.goTo(4);
				}
			}
			else if (RegisterActivity.picTag.equals("crop")) {
				Log.i("HEAD_TEST", "picTag的值为crop");
				try {
					RegisterActivity.picTag = "";
					if (RegisterActivity.tempFilePath != null) {
						Log.i("HEAD_TEST", "文件路径不为空");
						Log.i("HEAD_TEST",
								RegisterActivity.tempFilePath.toString());
						if (user_head == null) {
							Log.e("ERROR", "user_head是空的");
						}
						ImageUtil.getInstance().Round(user_head, RegisterActivity.tempFilePath.toString(), 1);
					}
					Log.i("HEAD_TEST", "跳转报错啦");
					regActivity.goTo(4);
				} catch (Exception e) {
					Log.e("HEAD_TEST", "ERROR");
				}
			}
		}
		// A cancel from any picker also calls goTo(4), and picTag is not reset, so a cancelled
		// crop leaves it at "crop".
		if (resultCode == Activity.RESULT_CANCELED) {
			regActivity.goTo(4);
		}
	}

	private void startPhotoZoom(Uri uri) {
		// The crop reads and writes the same uri, so the cropped JPEG replaces the camera photo in
		// place; the result comes back as request 200.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX , aspectY :宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX , outputY : 裁剪图片宽高
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		intent.putExtra("outputFormat", "JPEG");
		startActivityForResult(intent, 200);
	}

	/********************************************************************************************************/
	private File sdcardTempFile;
	
	
}
