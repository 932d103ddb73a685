/*
 * Lets the user submit a student verification made of a real name, a school code and a photo of a
 * student card. On creation it asks the server whether a verification already exists, and if so
 * shows it read-only. Otherwise the user takes a photo (then crops it) or picks one from the
 * gallery with cropping, into sdcardTempFile. Submitting uploads that file through QiNiuUtil, and
 * only after the upload succeeds does commit() post the form. The name, code, picTag and temp
 * files are kept across onPause and saved instance state, because the camera may cause the
 * activity to be recreated.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.Result;
import com.dramerel.bean.UserVerify;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.handler.OnUpImgHandler;
import com.dramerel.utils.FileUtil;
import com.dramerel.utils.ImageUtil;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.QiNiuUtil;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.ValidateUtil;
import com.dramerel.utils.WaitUtil;

import java.io.File;
import java.util.UUID;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserVerifyActivity extends AnalyActivity {
	@ViewInject(R.id.user_center_top_back)
	private ImageView user_center_top_back;
	@ViewInject(R.id.pub_task_complete_l)
	private LinearLayout pub_task_complete_l;
	@ViewInject(R.id.user_verify_add_img)
	private ImageView user_verify_add_img;
	@ViewInject(R.id.id_card)
	private ImageView id_card;
	@ViewInject(R.id.real_name)
	private EditText real_name;
	@ViewInject(R.id.school_code)
	private EditText school_code;
	@ViewInject(R.id.user_join_task_title)
	private TextView user_join_task_title;
	/**
	 * Set only on the camera branch; onResume checks that it exists before redrawing the chosen
	 * image.
	 */
	private File tempFilePath;
	/**
	 * Passed as both outputX and outputY, so crop requests ask for a 320×320 square.
	 */
	private int crop = 320;
	private AlertDialog dialog;
	/**
	 * A new file is chosen on every dialog pick; it is the camera or crop output and later the
	 * upload source.
	 */
	private File sdcardTempFile;
	private WaitUtil waitUtil;
	/**
	 * Drives onActivityResult: "photo" after launching the camera, "crop" after launching the
	 * gallery or the crop step, and "" once the image is shown.
	 */
	private String picTag;
	private String name;
	private String code;
	/**
	 * Set only by a successful upload; commit() prefixes it with qiNiuBaseUrl to build the image
	 * URL.
	 */
	private String idCardKey;
	private FinalBitmap fb;
	private boolean isSubmit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_verify);
		ViewUtils.inject(this);
		ImageUtil.getInstance().init(this);
		waitUtil = new WaitUtil(UserVerifyActivity.this);
		fb = FinalBitmap.create(UserVerifyActivity.this);
		initData();
		user_center_top_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		pub_task_complete_l.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				uploadImg();
			}
		});
		user_verify_add_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The fields are read before leaving for the camera or gallery so that onResume
				// can write them back if the activity is rebuilt.
				name = real_name.getText().toString();
				code = school_code.getText().toString();
				showImgDialog();
			}
		});
		id_card.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				name = real_name.getText().toString();
				code = school_code.getText().toString();
				showImgDialog();
			}
		});
		// 拍照、裁剪时界面被系统重建，接着用保存的状态
		if (savedInstanceState != null) {
			picTag = savedInstanceState.getString("picTag");
			sdcardTempFile = (File) savedInstanceState.getSerializable("sdcardTempFile");
			tempFilePath = (File) savedInstanceState.getSerializable("tempFilePath");
			name = savedInstanceState.getString("name");
			code = savedInstanceState.getString("code");
		}
	}

	/**
	 * Replaces the literal "phone" in the endpoint template with the stored phone number. A
	 * non-null bean means a verification is already on file: the stored image and text are shown,
	 * every input is disabled, and the add-image placeholder and submit button are hidden. A null
	 * bean leaves the form editable. The wait dialog is cancelled on success, failure and finish
	 * alike.
	 */
	private void initData() {
		waitUtil.showWait();
		NetWork.basePost(XQ.Server + XQ.isVerified.replaceAll("phone", SharePreference.instance().getPhone(false)), null, new OnBaseHandler() {
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.e("VERIFY", response.toString());
				@SuppressWarnings("unchecked")
				JsonData<UserVerify> jd = new JsonData<UserVerify>(response, UserVerify.class);
				if (jd.val()) {
					UserVerify res = jd.getBean();
					if (res == null) {
						isSubmit = false;
						Log.e("VERIFY", "res is null");
					} else {
						Log.e("VERIFY", "res is not null" + res.getIdcard());
						fb.display(id_card, res.getIdcard());
						real_name.setText(res.getRealname());
						school_code.setText(res.getSchoolcode());
						id_card.setEnabled(false);
						real_name.setEnabled(false);
						school_code.setEnabled(false);
						user_verify_add_img.setVisibility(View.GONE);
						id_card.setVisibility(View.VISIBLE);
						pub_task_complete_l.setVisibility(View.GONE);
						user_join_task_title.setText("审核中(不能修改)");
						isSubmit = true;
					}
				}
				Log.e("VERIFY", "response is error");
				waitUtil.cancelWait();
			}

			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				waitUtil.cancelWait();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				waitUtil.cancelWait();
			}
		});
	}

	/**
	 * Checks sdcardTempFile with ValidateUtil and then on disk, and keeps the submit button
	 * disabled while working. The object key is "school_verify/<phone>/<random UUID>", so every
	 * upload gets a fresh name. Only onSuccess continues to commit(). onFinish re-enables the
	 * button and closes the wait dialog.
	 */
	protected void uploadImg() {
		boolean isValid = ValidateUtil.isValid(sdcardTempFile);
		if (isValid) {
			pub_task_complete_l.setEnabled(false);
			final String imgPath = sdcardTempFile.getAbsolutePath();
			boolean exists = sdcardTempFile.exists();
			if (exists) {
				final String key = "school_verify/" + SharePreference.instance().getPhone(false) + "/" + UUID.randomUUID();
				waitUtil.showWait();
				QiNiuUtil.get().uploadImg(imgPath, key, new OnUpImgHandler() {
					public void onSuccess() {
						super.onSuccess();
						idCardKey = key;
						commit();
					}

					public void onFailue() {
						super.onFailue();
						ToastBreak.showToast("上传图片失败");
						pub_task_complete_l.setEnabled(true);
					}

					public void onFinish() {
						super.onFinish();
						pub_task_complete_l.setEnabled(true);
						waitUtil.cancelWait();
					}
				});
			} else {
				ToastBreak.showToast("图片路径不合法");
				pub_task_complete_l.setEnabled(true);
			}
		} else {
			ToastBreak.showToast("尚未选择学生证图片");
			pub_task_complete_l.setEnabled(true);
		}
	}

	/**
	 * The endpoint is built from userCenterOption by turning "option/p" into "userVerify/p" and
	 * "phone" into the stored number. Name and code are read from the fields at this moment, not
	 * from the saved copies. A valid reply closes the activity; any other reply shows the server
	 * message and re-enables submit.
	 */
	protected void commit() {
		waitUtil.showWait();
		RequestParams params = new RequestParams();
		params.put("realName", real_name.getText().toString());
		params.put("schoolCode", school_code.getText().toString());
		params.put("idCard", XQ.qiNiuBaseUrl + idCardKey);
		NetWork.basePost(XQ.Server + XQ.userCenterOption.replaceAll("option/p", "userVerify/p").replaceAll("phone", SharePreference.instance().getPhone(false)), params,
				new OnBaseHandler() {
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						@SuppressWarnings("unchecked")
						JsonData<Result> jd = new JsonData<Result>(response, Result.class);
						if (jd.val()) {
							ToastBreak.showToast("提交成功，" + jd.getMessage());
							pub_task_complete_l.setVisibility(View.GONE);
							finish();
						} else {
							ToastBreak.showToast("ERROR:" + jd.getMessage());
							pub_task_complete_l.setEnabled(true);
						}
						waitUtil.cancelWait();
					}

					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						waitUtil.cancelWait();
						pub_task_complete_l.setEnabled(true);
					}
				});
	}

	/**
	 * The dialog is built once and reused. Each pick creates a timestamped temp file so that an
	 * earlier image is not overwritten.
	 */
	private void showImgDialog() {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(UserVerifyActivity.this).setItems(new String[]{"相机", "相册"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sdcardTempFile = new File(FileUtil.getSaveFilePath(), "tmp_pic_" + SystemClock.currentThreadTimeMillis() + ".jpg");
					// Item 0 is the camera, which writes straight to EXTRA_OUTPUT (request 101).
					// Item 1 is the gallery, which asks for a 1:1 crop into the same file (request
					// 100).
					if (which == 0) {
						picTag = "photo";
						tempFilePath = sdcardTempFile;
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
						intent.putExtra("outputX", crop);
						intent.putExtra("outputY", crop);
						startActivityForResult(intent, 101);
					} else {
						picTag = "crop";
						Intent intent = new Intent(Intent.ACTION_PICK);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", 1);// 裁剪框比例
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

	// 拍照，相机返回结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			Log.i("HEAD_TEST", "返回结果正确");
			if (picTag.equals("photo")) {
				if (sdcardTempFile != null) {
					Log.i("HEAD_TEST", "文件路径不为空");
					Uri uri = Uri.fromFile(sdcardTempFile);
					startPhotoZoom(uri);
					picTag = "crop";
				} else {
					Log.i("HEAD_TEST", "文件路径为空");
					picTag = "crop";
				}
			}
			if (picTag.equals("crop")) {
				Log.i("HEAD_TEST", "picTag的值为crop");
				try {
					picTag = "";
					if (sdcardTempFile != null) {
						// Loads the file into id_card and swaps the placeholder for it.
						ImageUtil.getInstance().Round(id_card, sdcardTempFile.toString(), 5);
						user_verify_add_img.setVisibility(View.GONE);
						id_card.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					Log.e("HEAD_TEST", e.getLocalizedMessage());
				}
			}
		}
	}

	/**
	 * Uses the same URI as input and EXTRA_OUTPUT, so the cropped JPEG replaces the photo in
	 * sdcardTempFile.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		intent.putExtra("outputFormat", CompressFormat.JPEG.toString());
		startActivityForResult(intent, 200);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Redraws the picked image and restores the name and code captured in onPause or restored in
	 * onCreate; any exception here is silently dropped.
	 */
	protected void onResume() {
		super.onResume();
		try {
			if (sdcardTempFile != null && tempFilePath.exists()) {
				ImageUtil.getInstance().Round(id_card, sdcardTempFile.toString(), 5);
				user_verify_add_img.setVisibility(View.GONE);
				id_card.setVisibility(View.VISIBLE);
			}
			real_name.setText(name);
			school_code.setText(code);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Snapshots the inputs so that onResume and onSaveInstanceState can restore them.
		name = real_name.getText().toString();
		code = school_code.getText().toString();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written so that onCreate can continue an image pick if the system rebuilds the activity.
		outState.putString("picTag", picTag);
		outState.putSerializable("sdcardTempFile", sdcardTempFile);
		outState.putSerializable("tempFilePath", tempFilePath);
		outState.putString("name", name);
		outState.putString("code", code);
	}
}
