/*
 * Runs a multi-step registration flow as pages of a SimpleViewPager. RegisterAdapter's current
 * count limits how many pages the pager exposes, so a later page can only be reached after goOn,
 * goBack or goTo raises or lowers that count and then moves the pager. The entered values (phone,
 * code, passwords, profile, school, location, photo file) are kept in public static fields. Every
 * page can therefore read and write them without a reference to the activity, and they outlive any
 * one activity instance. Back steps to the previous page first and only offers to quit on the
 * first page, unless the activity was opened with userEditor = 1. Every exit goes through finish,
 * which sets a fixed result code for the caller.
 */
package com.dramerel.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.galvetia.swlib.SweetAlertDialog;
import com.dramerel.fragment.AnalyFragActNoFrag;
import com.dramerel.fragment.adapter.RegisterAdapter;
import com.dramerel.fragment.view.SimpleViewPager;
import com.dramerel.utils.LocationData;

import java.io.File;

public class RegisterActivity extends AnalyFragActNoFrag {
	@ViewInject(R.id.register_viewpager)
	private SimpleViewPager regVp;
	/**
	 * The page methods below always set this adapter's count, notify it, then move the pager, in
	 * that order, so the target page exists before setCurrentItem is called.
	 */
	private RegisterAdapter fradp;

	/**
	 * Static, so the value is shared by all registration pages and stays set until it is
	 * overwritten, even when a new RegisterActivity instance starts.
	 */
	public static String phone;
	public static String authCode;
	public static String password;
	public static String passwordConfirm;
	public static String name;
	public static String sex;
	public static String headicon;
	public static String school;
	public static int school_id;
	public static int province_id;
	/**
	 * Zero-based index of the page last reached through goOn or goBack; goTo leaves it unchanged.
	 */
	private static Integer curInx = 0;
	public static File tempFilePath;
	public static String picTag;
	public static double latitude;// 纬度
	public static double longitude;// 经度
	/**
	 * Read from the launching intent in onCreate; a value of 1 makes the back key close the
	 * activity at once instead of stepping back through the pages.
	 */
	public static int userEditor = 0;
	public static boolean isVerified = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Injection must come after setContentView, because it binds regVp from the inflated
		// layout, and regVp is used on the next lines.
		ViewUtils.inject(this);
		fradp = new RegisterAdapter(getSupportFragmentManager());
		regVp.setAdapter(fradp);
		// Location is read only once, at creation, into the static fields; later moves are not
		// picked up here.
		LocationData location = new LocationData();
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		userEditor = getIntent().getIntExtra("userEditor", 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The return of true below consumes the back key in every branch, so the default back
		// handling does not also close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (userEditor == 1) {
				finish();
			} else if (!goBack()) {
				new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("注册完好不好呀？").setContentText("还差一点就注册完了嘛^_^").setCancelText("不玩了").setConfirmText("嗯呐！").showCancelButton(true)
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								// Confirm only dismisses the dialog and keeps the user on the
								// current page.
								sweetAlertDialog.cancel();
							}
						}).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.cancel();
								// Cancel dismisses the dialog and leaves through finish, so the
								// result code is still set.
								RegisterActivity.this.finish();
							}
						}).show();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		saveInstance();
		// setResult has to run before super.finish, or the caller would not receive this code.
		setResult(1415926);
		super.finish();
	}

	public SimpleViewPager getVp() {
		return regVp;
	}

	private void saveInstance() {

	}

	public void goOn() {
		// cnt is the one-based position of the current page. Example: on index 0 with a maximum of
		// 4, cnt is 1, the adapter count becomes 2 and the pager moves to index 1. On the last
		// page cnt equals the maximum and nothing happens.
		int cnt = regVp.getCurrentItem() + 1;
		if (cnt < fradp.getMaxCnt()) {
			fradp.setCurCnt(cnt + 1);
			fradp.notifyDataSetChanged();
			regVp.setCurrentItem(fradp.getCurCnt() - 1, true);
			curInx = fradp.getCurCnt() - 1;
		}
	}

	public boolean goBack() {
		boolean b = true;
		// Example: on index 2, cnt is 3, the adapter count drops to 2 and the pager shows index 1.
		// On index 0 nothing moves and false is returned.
		int cnt = regVp.getCurrentItem() + 1;
		if (cnt > 1) {
			fradp.setCurCnt(cnt - 1);
			fradp.notifyDataSetChanged();
			regVp.setCurrentItem(fradp.getCurCnt() - 1, true);
			curInx = fradp.getCurCnt() - 1;
		} else
			b = false;

		return b;
	}

	public void goTo(int inx) {
		// inx is zero-based. The adapter count becomes inx + 1, so that page is the last one
		// exposed: goTo(2) leaves three pages and shows index 2. An inx at or past the maximum is
		// ignored.
		int cnt = inx + 1;
		if (cnt <= fradp.getMaxCnt()) {
			fradp.setCurCnt(cnt);
			fradp.notifyDataSetChanged();
			regVp.setCurrentItem(fradp.getCurCnt() - 1, true);
		}
	}

	@Override
	public void onBackPressed() {
		// Same one-page back step as the key handler. On the first page it falls through to the
		// default close without the confirm dialog.
		if (!goBack()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}

	public void gotoLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// Request code 120 identifies this launch in any result returned to this activity.
		this.startActivityForResult(intent, 120);
	}

	/**
	 * 获取
	 * 
	 * @return regVp
	 */
	public SimpleViewPager getRegVp() {
		return regVp;
	}

	/**
	 * 设置
	 * 
	 * @param regVp
	 */
	public void setRegVp(SimpleViewPager regVp) {
		this.regVp = regVp;
	}

	/**
	 * 获取
	 * 
	 * @return fradp
	 */
	public RegisterAdapter getFradp() {
		return fradp;
	}

	/**
	 * 设置
	 * 
	 * @param fradp
	 */
	public void setFradp(RegisterAdapter fradp) {
		this.fradp = fradp;
	}

	/**
	 * 获取
	 * 
	 * @return phone
	 */
	public static String getPhone() {
		return phone;
	}

	/**
	 * 设置
	 * 
	 * @param phone
	 */
	public static void setPhone(String phone) {
		RegisterActivity.phone = phone;
	}

	/**
	 * 获取
	 * 
	 * @return authCode
	 */
	public static String getAuthCode() {
		return authCode;
	}

	/**
	 * 设置
	 * 
	 * @param authCode
	 */
	public static void setAuthCode(String authCode) {
		RegisterActivity.authCode = authCode;
	}

	/**
	 * 获取
	 * 
	 * @return password
	 */
	public static String getPassword() {
		return password;
	}

	/**
	 * 设置
	 * 
	 * @param password
	 */
	public static void setPassword(String password) {
		RegisterActivity.password = password;
	}

	/**
	 * 获取
	 * 
	 * @return passwordConfirm
	 */
	public static String getPasswordConfirm() {
		return passwordConfirm;
	}

	/**
	 * 设置
	 * 
	 * @param passwordConfirm
	 */
	public static void setPasswordConfirm(String passwordConfirm) {
		RegisterActivity.passwordConfirm = passwordConfirm;
	}

	/**
	 * 获取
	 * 
	 * @return name
	 */
	public static String getName() {
		return name;
	}

	/**
	 * 设置
	 * 
	 * @param name
	 */
	public static void setName(String name) {
		RegisterActivity.name = name;
	}

	/**
	 * 获取
	 * 
	 * @return sex
	 */
	public static String getSex() {
		return sex;
	}

	/**
	 * 设置
	 * 
	 * @param sex
	 */
	public static void setSex(String sex) {
		RegisterActivity.sex = sex;
	}

	/**
	 * 获取
	 * 
	 * @return headicon
	 */
	public static String getHeadicon() {
		return headicon;
	}

	/**
	 * 设置
	 * 
	 * @param headicon
	 */
	public static void setHeadicon(String headicon) {
		RegisterActivity.headicon = headicon;
	}

	/**
	 * 获取
	 * 
	 * @return school
	 */
	public static String getSchool() {
		return school;
	}

	/**
	 * 设置
	 * 
	 * @param school
	 */
	public static void setSchool(String school) {
		RegisterActivity.school = school;
	}

	/**
	 * 获取
	 * 
	 * @return school_id
	 */
	public static int getSchool_id() {
		return school_id;
	}

	/**
	 * 设置
	 * 
	 * @param schoolId
	 */
	public static void setSchool_id(int schoolId) {
		school_id = schoolId;
	}

	/**
	 * 获取
	 * 
	 * @return province_id
	 */
	public static int getProvince_id() {
		return province_id;
	}

	/**
	 * 设置
	 * 
	 * @param provinceId
	 */
	public static void setProvince_id(int provinceId) {
		province_id = provinceId;
	}

	/**
	 * 获取
	 * 
	 * @return curInx
	 */
	public static Integer getCurInx() {
		return curInx;
	}

	/**
	 * 设置
	 * 
	 * @param curInx
	 */
	public static void setCurInx(Integer curInx) {
		RegisterActivity.curInx = curInx;
	}

	/**
	 * 获取
	 * 
	 * @return tempFilePath
	 */
	public static File getTempFilePath() {
		return tempFilePath;
	}

	/**
	 * 设置
	 * 
	 * @param tempFilePath
	 */
	public static void setTempFilePath(File tempFilePath) {
		RegisterActivity.tempFilePath = tempFilePath;
	}

	/**
	 * 获取
	 * 
	 * @return picTag
	 */
	public static String getPicTag() {
		return picTag;
	}

	/**
	 * 设置
	 * 
	 * @param picTag
	 */
	public static void setPicTag(String picTag) {
		RegisterActivity.picTag = picTag;
	}

	/**
	 * 获取
	 * 
	 * @return latitude
	 */
	public static double getLatitude() {
		return latitude;
	}

	/**
	 * 设置
	 * 
	 * @param latitude
	 */
	public static void setLatitude(double latitude) {
		RegisterActivity.latitude = latitude;
	}

	/**
	 * 获取
	 * 
	 * @return longitude
	 */
	public static double getLongitude() {
		return longitude;
	}

	/**
	 * 设置
	 * 
	 * @param longitude
	 */
	public static void setLongitude(double longitude) {
		RegisterActivity.longitude = longitude;
	}

}
