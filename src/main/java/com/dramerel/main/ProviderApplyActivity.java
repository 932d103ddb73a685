/*
 * Lets the user write a provider listing, with a title, a price, a description, a private flag and
 * up to nine pictures, and then either publish it or edit an existing one. Picture paths live in
 * the static dataList. While fewer than nine pictures are held, its last entry is the
 * "camera_default" placeholder tile, and dat2Imgper copies the list into imgPers for the grid
 * adapter. A new listing goes through uploadImg, which uploads the pictures under one key prefix
 * and calls finishSubmit only when all of them succeed. An edit skips the pictures and calls
 * alterSubmit. Pictures arrive from the camera or gallery through onActivityResult, or as a whole
 * list through mHandler, which is registered with AlbumActivity.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.ImgPer;
import com.dramerel.bean.ProviderApply;
import com.dramerel.bean.ProviderEnterty;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.fragment.adapter.GridImageAdapter;
import com.dramerel.handler.OnMultiUpImgHandler;
import com.dramerel.utils.FileUtil;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.TaskImgGridView;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.UploadTool;
import com.dramerel.utils.WaitUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 雇主界面
 * 
 */
public class ProviderApplyActivity extends AnalyActivity {

	private WaitUtil util;

	@ViewInject(R.id.service_school_select_image)
	private ImageView service_school_select_image;

	@ViewInject(R.id.task_image_bg)
	private ImageView task_image_bg;

	@ViewInject(R.id.task_img)
	private TaskImgGridView mGridView;

	@ViewInject(R.id.user_setting_back)
	private TextView user_setting_back;

	@ViewInject(R.id.pub_task_complete_t)
	private TextView pub_task_complete_t;

	@ViewInject(R.id.service_title_content)
	private EditText service_title_content;

	@ViewInject(R.id.service_price)
	private EditText service_price;

	@ViewInject(R.id.service_desc_content)
	private EditText service_desc_content;
	@ViewInject(R.id.service_image_layout)
	private RelativeLayout service_image_layout;

	private UploadTool uploadTool;
	private GridImageAdapter gridImageAdapter;
	public static String name;
	public static String phone;
	public static String type;
	public static String school;
	public static String picUrl = null;
	public static ArrayList<ImgPer> imgPers = new ArrayList<ImgPer>();
	public static ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * Number of pictures in the current upload, sent as picture_count by finishSubmit.
	 */
	private int pic_count = 0;
	/**
	 * Index of the first upload key; uploadImg numbers keys from picCount up to picCount plus the
	 * picture count minus one.
	 */
	public static int picCount = 0;
	/**
	 * Cleared by onLoading and set again by onComp; uploadImg returns whatever value it holds just
	 * after the upload starts.
	 */
	private boolean uploadDone = true;
	/**
	 * Switches between 1 and -1 each time the school selector is tapped, and is sent as
	 * is_private.
	 */
	private int isPrivate = 1;
	/**
	 * Storage key prefix chosen by uploadImg; finishSubmit builds picture_url from this same value
	 * plus "0.jpg", so the two must agree.
	 */
	private String baseKey;
	private AlertDialog dialog;
	private File sdcardTempFile;
	File tempFilePath;
	/**
	 * Tells onActivityResult which branch to take: "photo" after the camera, "crop" after the
	 * gallery or once a camera shot is handed to cropping, "" once the picture is added.
	 */
	String picTag;
	private int crop = 320; // 照片的比例大小
	private ProviderEnterty enterty;
	/**
	 * 1 when the launching Intent's "user" extra is 1, meaning the listing in enterty is being
	 * edited; otherwise 0.
	 */
	private int editMode = 0;
	public static File imageFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provider_apply);
		ViewUtils.inject(this);
		util = new WaitUtil(this);

		// Must run before the click handlers read editMode and isPrivate; in edit mode it fills
		// the form from the passed listing.
		fromUserToPrivider();
		initListener();

		// dataList is static, so entries left by an earlier instance are cleared and the
		// placeholder tile is added back before init builds the grid.
		dataList.clear();
		if (dataList.size() == 0)
			dataList.add("camera_default");

		task_image_bg.setVisibility(View.GONE);
		task_image_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showImgDialog();

				task_image_bg.setVisibility(View.GONE);
			}
		});
		service_school_select_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Any value other than 1 or -1 leaves both the image and the flag unchanged.
				switch (isPrivate) {

				case -1: {
					service_school_select_image
							.setImageResource(R.drawable.select_true);
					isPrivate = 1;
				}
					break;

				case 1: {
					service_school_select_image
							.setImageResource(R.drawable.select_false);
					isPrivate = -1;
				}
					break;
				default:
					break;
				}
			}
		});
		user_setting_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dataList.clear();
				ProviderApplyActivity.this.finish();
			}
		});
		pub_task_complete_t.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				final String title = service_title_content.getText().toString()
						.trim();
				final String price = service_price.getText().toString().trim();
				final String content = service_desc_content.getText()
						.toString().trim();
				if (TextUtils.isEmpty(title)) {
					ToastBreak.showToast("请填写标题");
					return;
				}
				if (TextUtils.isEmpty(price)) {
					ToastBreak.showToast("请填写价格");
					return;
				}
				if (TextUtils.isEmpty(content)) {
					ToastBreak.showToast("请填写描述");
					return;
				}
				// A list holding only the placeholder means a new listing has no pictures; edit
				// mode hides the picture area, so the check is skipped there.
				if (editMode == 0 && dataList.size() == 1) {
					ToastBreak.showToast("请添加图片");
					return;
				}

				// Accepts 11-digit numbers that start with 1 and have one of the listed
				// second-digit groups. If neither the stored phone nor the stored WeChat-or-phone
				// value matches, the user is sent to verify a phone and nothing is submitted.
				Pattern p = Pattern
						.compile("^1(3[0-9]{1}|47|5[0-9]{1}|7[0-9]|8[0-9]{1})[0-9]{8}$");
				String phone = SharePreference.instance().getPhone(false);
				String wxOrPhone = SharePreference.instance().getWx_or_phone();
				if (!p.matcher(phone).find() && !p.matcher(wxOrPhone).find()) {
					Intent intent = new Intent();
					intent.setClass(ProviderApplyActivity.this,
							ApprovePhoneActivity.class);
					ProviderApplyActivity.this.startActivity(intent);
				} else {
					// A new listing uploads its pictures first and publishes from the upload
					// callback; an edit posts straight to the update endpoint.
					if (1 != editMode) {
						uploadImg(title, price, content);
					} else {
						alterSubmit(XQ.Server + "/provider/user/update", title, price, content);
					}
				}
			}
		});

		// Registers mHandler so picture lists can be delivered to this screen; init then builds
		// the grid from the list that holds only the placeholder.
		AlbumActivity.setmHandler(mHandler);
		init();
	}

	public void fromUserToPrivider() {
		// Expects a ProviderEnterty under "task" when "user" is 1, and calls equals on its
		// getIs_private value, so that value must not be null.
		Intent intent = getIntent();
		editMode = intent.getIntExtra("user", 0);
		if (1 == editMode) {
			enterty = (ProviderEnterty) intent.getSerializableExtra("task");
			// Hides the picture area, since edits never upload pictures.
			service_image_layout.setVisibility(View.GONE);
			service_title_content.setText(enterty.getTitle());
			service_price.setText(enterty.getMoney() + "");
			if (enterty.getIs_private().equals("1")) {
				service_school_select_image
						.setImageResource(R.drawable.select_true);
				isPrivate = 1;
			} else {
				service_school_select_image
						.setImageResource(R.drawable.select_false);
				isPrivate = -1;
			}
			service_desc_content.setText(enterty.getDescription());

		}
	}

	/**
	 * 创建订单
	 * 
	 * @param server
	 */
	protected void finishSubmit(String server, String title, String price,
			String content) {
		// Both the wait indicator and the button that uploadImg disabled are restored in onFinish,
		// whether the post succeeds or fails.
		util.showWait();
		RequestParams params = new RequestParams();
		params.put("user_phone",
				SharePreference.instance().getPhone(false));
		params.put("title", title);
		params.put("description", content);
		params.put("is_private", isPrivate);
		params.put("school_id", SharePreference.instance()
				.getSchool_id());

		params.put("province_id", SharePreference.instance()
				.getSchool_province_id());
		params.put("picture_count", pic_count);
		if (dataList.size() > 0) {
			// With a baseKey of "provider/<phone>/<uuid>/", this yields the storage base URL plus
			// that prefix plus "0.jpg", the first uploaded picture.
			params.put("picture_url", XQ.qiNiuBaseUrl + baseKey + "0.jpg");
		} else {
			params.put("picture_url", "");
		}
		params.put("money", price);
		params.put("phone", SharePreference.instance().getPhone(false));
		params.put("type", "");
		NetWork.basePost(server, params, new OnBaseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<ProviderApply> jd = new JsonData<ProviderApply>(
						response, ProviderApply.class);
				// The screen closes only when JsonData reports a valid response; otherwise the
				// form stays open for another try.
				if (jd.val()) {
					Toast.makeText(getApplicationContext(), "发布成功",
							Toast.LENGTH_LONG).show();
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				util.cancelWait();
				setEnable(true);
			}
		});

	}

	/**
	 * 编辑的网络请求
	 * 
	 * @param server
	 * @param title
	 * @param price
	 * @param content
	 */
	protected void alterSubmit(String server, String title, String price,
			String content) {
		util.showWait();
		RequestParams params = new RequestParams();
		// An edit authenticates with the stored phone and password and names the listing by
		// enterty's id; no picture or school fields are sent.
		params.put("phone", SharePreference.instance().getPhone(false));
		params.put("password", SharePreference.instance()
				.getPassword());
		params.put("provider_id", enterty.getId());
		params.put("title", title);
		params.put("description", content);
		params.put("is_private", isPrivate);
		params.put("money", price);
		NetWork.basePost(server, params, new OnBaseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<ProviderApply> jd = new JsonData<ProviderApply>(
						response, ProviderApply.class);
				if (jd.val()) {
					if (editMode == 1) {
						Toast.makeText(getApplicationContext(), "编辑成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "发布成功",
								Toast.LENGTH_SHORT).show();
					}
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Unlike finishSubmit, this does not call setEnable, because the path into
				// alterSubmit never disables the button.
				util.cancelWait();
			}
		});
	}

	protected boolean uploadImg(final String title, final String price, final String content) {
		ArrayList<String> imgKeys = new ArrayList<String>();
		// Works on a copy, so removing the placeholder does not change dataList, which the grid
		// still shows.
		ArrayList<String> imgPaths = (ArrayList<String>) dataList.clone();
		pub_task_complete_t.setEnabled(false);
		imgPaths.remove("camera_default");
		if (imgPaths.size() > 0) {
			pic_count = imgPaths.size();
			// A non-empty picUrl reuses its folder: for ".../task/abc/" the prefix becomes
			// "task/abc/". Otherwise a new folder is made under the user's phone, named with a
			// random UUID.
			if (picUrl != null && !picUrl.equals("")) {
				baseKey = "task/" + picUrl.split("/task/")[1];
			} else {
				baseKey = "provider/"
						+ SharePreference.instance().getPhone(false)
						+ "/" + UUID.randomUUID().toString() + "/";
			}
			// Example: with picCount 0 and three pictures, the keys are prefix plus "0.jpg",
			// "1.jpg" and "2.jpg", matched to imgPaths by position.
			for (int i = picCount; i < picCount + imgPaths.size(); i++) {
				imgKeys.add(baseKey + i + ".jpg");
				Log.e("上传图片", baseKey + i + ".jpg");
			}
			uploadTool = new UploadTool(imgPaths, imgKeys);
			uploadTool.setYuantu(false);
			uploadTool.setOnUpListener(new OnMultiUpImgHandler() {

				@Override
				public void onSuccess() {
					super.onSuccess();
				}

				@Override
				public void onComp(int completed, int max) {
					// The listing is published only when every picture has uploaded; any shortfall
					// reports a failure and enables the button again.
					super.onComp(completed, max);
					uploadDone = true;
					if (completed < max) // 有图片没传上：不发布
						onFailue();
					else
						finishSubmit(XQ.Server + "/provider/user/publish", title, price, content);
				}

				@Override
				public void onPercent(int index, double percent) {
					super.onPercent(index, percent);
				}

				@Override
				public void onLoading(int index) {
					super.onLoading(index);
					uploadDone = false;
				}

				@Override
				public void onFail(int index) {
					super.onFail(index);
				}

				@Override
				public void onFailue() {
					super.onFailue();
					ToastBreak.showToast("服务器说图片没收到呢");
					setEnable(true);
				}
			});
			uploadTool.doUpload();
			// The upload runs asynchronously, so this returns before onComp fires; the listener
			// drives submission, not this return value.
			return uploadDone;
		} else {
			return uploadDone;
		}
	}

	private void showImgDialog() {
		// The dialog is built once and reused. Each choice makes a new temp file named from the
		// thread's CPU time, so earlier pictures are not overwritten.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).setItems(new String[] { "相机",
					"相册" }, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 注意里面的参数 dialog 是当前弹出的对话框（AlertDialog），而非你调用上下文对话框的方法的几个参数
					sdcardTempFile = new File(FileUtil.getSaveFilePath(),
							"tmp_pic_" + SystemClock.currentThreadTimeMillis()
									+ ".jpg");

					// Camera results go through the "photo" branch of onActivityResult, which
					// starts a square crop; gallery picks ask the picker itself to crop 1:1 to
					// crop pixels.
					if (which == 0) {
						tempFilePath = sdcardTempFile;
						picTag = "photo";
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(sdcardTempFile));
						intent.putExtra("outputX", crop);
						intent.putExtra("outputY", crop);
						startActivityForResult(intent, 101);
					} else {
						tempFilePath = sdcardTempFile;
						picTag = "crop";
						Intent intent = new Intent(Intent.ACTION_PICK);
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
		// Keeps repeated taps from showing the same dialog twice.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private void init() {
		// Rebuilds imgPers from dataList and sets a new adapter, so any change to dataList shows
		// on screen only after init runs.
		dat2Imgper();
		gridImageAdapter = new GridImageAdapter(this, imgPers);
		mGridView.setAdapter(gridImageAdapter);
		gridImageAdapter.notifyDataSetChanged();
	}

	private void dat2Imgper() {
		imgPers.clear();
		for (int i = 0; i < dataList.size(); i++) {
			ImgPer p = new ImgPer();
			// Each tile starts at zero upload progress.
			p.setPer(0.0);
			p.setUrl(dataList.get(i));
			imgPers.add(p);
		}
	}

	private void initListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the last tile, and only when it is the placeholder, opens the picker; any
				// other tile offers deletion.
				if (position == dataList.size() - 1
						&& "camera_default".equals(dataList.get(position))) {
					showImgDialog();
				} else {
					dialog(position);
				}
			}
		});
	}

	private void freshUI() {
		// Refreshes only when there is at least one tile.
		if (imgPers.size() > 0) {
			gridImageAdapter.notifyDataSetChanged();
			task_image_bg.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
		}
	}

	// ✨❂✨❂✨❂✨❂✨ 删除图片的对话框 ❂✨❂✨❂✨❂✨❂✨
	protected void dialog(final int index) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("不要这个图了吗？");
		builder.setTitle("删除");
		builder.setPositiveButton("删！", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Ignores an index made stale by a change to the list after the dialog opened.
				if (index >= 0 && index < dataList.size()) {
					dataList.remove(index);
					// Strips placeholders and appends one at the end, so after any delete the list
					// ends with exactly one placeholder, even if it held nine pictures before.
					ArrayList<String> tDataList = getIntentArrayList(dataList);
					tDataList.add("camera_default");
					dataList.clear();
					dataList.addAll(tDataList);
					init();
					dialog.dismiss();
				}
			}
		});
		builder.setNegativeButton("不删", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
		ArrayList<String> tDataList = new ArrayList<String>();
		for (String s : dataList) {
			// Matching on the substring "default" drops "camera_default" entries.
			if (!s.contains("default")) {
				tDataList.add(s);
			}
		}
		return tDataList;
	}

	/**
	 * 提交申请的网络请求
	 * 
	 * @param server
	 */
	protected void submit(String server) {
		util.showWait();
		RequestParams params = new RequestParams();
		// Sends the static name, type and phone fields with a fixed school text; the parsed
		// response is not acted on.
		params.put("name", name);
		params.put("school", "无院校信息");
		params.put("type", type);
		params.put("phone", phone);
		NetWork.basePost(server, params, new OnBaseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<ProviderApply> jd = new JsonData<ProviderApply>(
						response, ProviderApply.class);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				util.cancelWait();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// A what of 0 carries the full replacement picture list. The placeholder is
				// appended to that received list only when it has fewer than nine entries, so nine
				// pictures leave no add tile.
				ArrayList<String> tDataList = (ArrayList<String>) msg.obj;
				if (tDataList != null) {
					Log.e("handleMessage", "running");
					Log.e("tDataList.size()", tDataList.size() + "");
					if (tDataList.size() < 9) {
						tDataList.add("camera_default");
					}
					dataList.clear();
					dataList.addAll(tDataList);
					init();
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			Log.i("HEAD_TEST", "返回结果正确");
			// requestCode is never checked; picTag alone decides the branch.
			if (picTag.equals("photo")) {
				if (tempFilePath != null) {
					Log.i("HEAD_TEST", "文件路径不为空");
					// 启动裁剪
					Uri uri = Uri.fromFile(tempFilePath);
					// The crop writes back into the same file. picTag turns to "crop", so the
					// block below runs in this same call and adds the file; when the crop result
					// returns later, picTag is "" and nothing is added twice.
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
					if (tempFilePath != null) {
						// A gallery that returns only a Uri leaves the temp file missing, so the
						// picture's stream is copied into it first.
						if (!tempFilePath.exists() && data != null && data.getData() != null) { // 相册只返回所选图片的Uri：存进临时文件
							FileUtil.copy(getContentResolver().openInputStream(data.getData()), tempFilePath);
						}
						// Moves the placeholder to the end, after the new picture, and leaves it
						// off once nine entries are reached.
						dataList.remove("camera_default");
						dataList.add(tempFilePath.toString());
						if (dataList.size() < 9) {
							dataList.add("camera_default");
						}
						init();
					}
					Log.i("HEAD_TEST", "跳转报错啦");
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Its result arrives in onActivityResult after picTag has already been emptied.
	 */
	private void startPhotoZoom(Uri uri) {
		// 调用系统中自带的图片剪裁
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		intent.putExtra("outputFormat", "JPEG");// 返回格式
		startActivityForResult(intent, 200);
	}

	private void setEnable(boolean enable) {
		// Re-enables the submit button that uploadImg disables; called when publishing finishes or
		// an upload fails.
		pub_task_complete_t.setEnabled(enable);
	}
}
