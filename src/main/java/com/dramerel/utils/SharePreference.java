/*
 * Keeps the signed-in user's profile and several app-state caches in a private SharedPreferences
 * file named "user", reached through the lazily built singleton instance(). Each setter writes one
 * key and commits straight away, so values persist one at a time rather than as a batch. save
 * copies a User into those keys, the add…TaskId methods grow comma-delimited id lists, and
 * setMyTaskUpdate and setMyJoinTaskUpdate derive boolean flags from whether those lists exist.
 * Getters return fixed defaults such as null, -1 or 0 when a key was never written.
 */
package com.dramerel.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.dramerel.bean.User;
import com.dramerel.main.App;

public class SharePreference {
	/**
	 * One Editor is obtained here and reused for every write; each setter calls commit on it,
	 * which writes synchronously.
	 */
	public SharePreference(Context context, String fileName) {
		sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public static final SharePreference instance() {
		return Single.instance;
	}
	
	public void clear() {
		// Removes every key in the file, including the task-id lists and update flags, not only
		// the profile.
		editor.clear().commit();
	}

	/**
	 * Returns the same user on success, or null if any getter or setter throws; setters that ran
	 * before the exception have already committed, so the stored profile can be left partly
	 * updated. Values joined with "" are stored as text, and a null object there becomes the
	 * string "null".
	 */
	public User save(User user) {
		try {		

			setAlipay(user.getAlipay());
			setAppversion(user.getAppversion());
			setBlance(user.getBlance());
			setDetails(user.getDetails());
			setDraw("" + user.getDraw());
			setFavcount(user.getFavcount());
			setForbidden(user.getForbidden());
			setHeadicon(user.getHeadicon());
			setIcome(user.getIcome());
			// setId takes a Long and unboxes it into putLong, so a null id throws here and save
			// returns null.
			setId(user.getId());
			setIntegral(user.getIntegral());
			setIsVerified(user.getIsVerified());
			setJoincount(user.getJoincount());
			setLatitude("" + user.getLatitude());
			setLongitude("" + user.getLongitude());
			setName(user.getName());
			setNewb(user.getNewb());
			setPassword(user.getPassword());
			setPay(user.getPay());
			setPhone(user.getPhone());
			setPubcount(user.getPubcount());
			setRank(user.getRank());
			setRecharge("" + user.getRecharge());
			setSchool_id(user.getSchool_id());
			setSchool_province_id(user.getSchool_province_id());
			setSex(user.getSex());
			setStar("" + user.getStar());
			setWx_or_phone("" + user.getWx_or_phone());
		} catch (Exception e) {
			user = null;
		}

		return user;
	}

	public boolean isFirstStart() {
		// Defaults to true when the key has never been written, so a fresh install reads as a
		// first start.
		return sp.getBoolean(FIRST, true);
	}

	public void setFirstStart(boolean isFirstStart) {
		editor.putBoolean(FIRST, isFirstStart);
		editor.commit();
	}

	private static final class Single {
		/**
		 * Created on the first instance() call, so App.getContext() must already return a context
		 * by then.
		 */
		public static final SharePreference instance = new SharePreference(App.getContext(), USER_FILE);
	}

	private final static String USER_FILE = "user";
	final static String FIRST = "FIRST";

	private SharedPreferences sp;
	private Editor editor;

	public String getSchool() {
		return sp.getString("school", null);
	}

	public void setSchool(String school) {
		this.editor.putString("school", school);
		this.editor.commit();
	}

	public Long getId() {
		// -1 means no id has been stored.
		return sp.getLong("id", -1L);
	}

	public void setId(Long id) {
		this.editor.putLong("id", id);
		this.editor.commit();
	}

	public int getSchool_id() {
		return sp.getInt("school_id", -1);
	}

	public void setSchool_id(int school_id) {
		this.editor.putInt("school_id", school_id);
		this.editor.commit();
	}

	public int getSchool_province_id() {
		return sp.getInt("school_province_id", -1);
	}

	public void setSchool_province_id(int school_province_id) {
		this.editor.putInt("school_province_id", school_province_id);
		this.editor.commit();
	}

	public String getName() {
		return sp.getString("name", null);
	}

	public void setName(String name) {
		this.editor.putString("name", name);
		this.editor.commit();
	}

	@SuppressLint("DefaultLocale")
	public String getPhone(boolean login_hx) {
		if (login_hx) {
			// When login_hx is true the stored phone is lowercased; a missing value stays null
			// rather than throwing.
			return sp.getString("phone", null) == null ? null : sp.getString("phone", null).toLowerCase();
		} else {
			return sp.getString("phone", null);
		}
	}

	public void setPhone(String phone) {
		this.editor.putString("phone", phone);
		this.editor.commit();
	}

	public String getWx_or_phone() {
		// Unlike getPhone, this always lowercases.
		return sp.getString("wx_or_phone", null) == null ? null : sp.getString("wx_or_phone", null).toLowerCase();
	}
	
	public void setWx_or_phone(String wx_or_phone) {
		this.editor.putString("wx_or_phone", wx_or_phone);
		this.editor.commit();
	}

	public String getPassword() {
		return sp.getString("password", null);
	}

	public void setPassword(String password) {
		this.editor.putString("password", password);
		this.editor.commit();
	}

	public String getDetails() {
		return sp.getString("details", null);
	}

	public void setDetails(String details) {
		this.editor.putString("details", details);
		this.editor.commit();
	}

	/**
	 * integral, joincount and pubcount default to 0, while most other int fields here default to
	 * -1.
	 */
	public int getIntegral() {
		return sp.getInt("integral", 0);
	}

	public void setIntegral(int integral) {
		this.editor.putInt("integral", integral);
		this.editor.commit();
	}

	public String getHeadicon() {
		return sp.getString("headicon", null);
	}

	public void setHeadicon(String headicon) {
		this.editor.putString("headicon", headicon);
		this.editor.commit();
	}

	public int getIcome() {
		// The accessors are spelled Icome but the stored key is "income".
		return sp.getInt("income", -1);
	}

	public void setIcome(int icome) {
		this.editor.putInt("income", icome);
		this.editor.commit();
	}

	public int getPay() {
		return sp.getInt("pay", -1);
	}

	public void setPay(int pay) {
		this.editor.putInt("pay", pay);
		this.editor.commit();
	}

	public String getRank() {
		return sp.getString("rank", null);
	}

	public void setRank(String rank) {
		this.editor.putString("rank", rank);
		this.editor.commit();
	}

	public int getIsVerified() {
		return sp.getInt("isVerified", -1);
	}

	public void setIsVerified(int isVerified) {
		this.editor.putInt("isVerified", isVerified);
	}

	public int getBlance() {
		return sp.getInt("blance", -1);
	}

	public void setBlance(int blance) {
		this.editor.putInt("blance", blance);
		this.editor.commit();
	}

	public String getSex() {
		return sp.getString("sex", "男");
	}

	public void setSex(String sex) {
		this.editor.putString("sex", sex);
		this.editor.commit();
	}

	public String getStar() {
		return sp.getString("star", null);
	}

	public void setStar(String star) {
		this.editor.putString("star", star);
		this.editor.commit();
	}

	public String getRecharge() {
		return sp.getString("recharge", null);
	}

	public void setRecharge(String recharge) {
		this.editor.putString("recharge", recharge);
		this.editor.commit();
	}

	public String getDraw() {
		return sp.getString("draw", null);
	}

	public void setDraw(String draw) {
		this.editor.putString("draw", draw);
		this.editor.commit();
	}

	public int getJoincount() {
		return sp.getInt("joincount", 0);
	}

	public void setJoincount(int joincount) {
		this.editor.putInt("joincount", joincount);
		this.editor.commit();
	}

	public int getPubcount() {
		return sp.getInt("pubcount", 0);
	}

	public void setPubcount(int pubcount) {
		this.editor.putInt("pubcount", pubcount);
		this.editor.commit();
	}

	public int getFavcount() {
		return sp.getInt("favcount", -1);
	}

	public void setFavcount(int favcount) {
		this.editor.putInt("favcount", favcount);
		this.editor.commit();
	}

	public String getNewb() {
		return sp.getString("newb", null);
	}

	public void setNewb(String newb) {
		this.editor.putString("newb", newb);
		this.editor.commit();
	}

	public String getForbidden() {
		return sp.getString("forbidden", "NONE");
	}

	public void setForbidden(String forbidden) {
		this.editor.putString("forbidden", forbidden);
		this.editor.commit();
	}

	public String getAlipay() {
		return sp.getString("alipay", null);
	}

	public void setAlipay(String alipay) {
		this.editor.putString("alipay", alipay);
		this.editor.commit();
	}

	public String getAppversion() {
		return sp.getString("appversion", null);
	}

	public void setAppversion(String appversion) {
		this.editor.putString("appversion", appversion);
		this.editor.commit();
	}
	
	public String getLatitude() {
		return sp.getString("latitude", null);
	}
	
	public void setLatitude(String latitude) {
		this.editor.putString("latitude", latitude);
		this.editor.commit();
	}
	
	public String getLongitude() {
		return sp.getString("longitude", null);
	}

	public void setLongitude(String longitude) {
		this.editor.putString("longitude", longitude);
		this.editor.commit();
	}
	
	public void setAlipayName(String alipayName) {
		this.editor.putString("alipayName", alipayName);
		this.editor.commit();
	}
	public String getAliPayName() {
		return sp.getString("alipayName", null);
	}
	/**
	 * Stored under the key "currentTimeMillis" with whatever millisecond value the caller passes;
	 * the getter returns 0 when it was never set.
	 */
	public void setVerifyTime(long currentTimeMillis) {
		this.editor.putLong("currentTimeMillis",currentTimeMillis);
		this.editor.commit();
	}
	public long getVerifyTime() {
		return sp.getLong("currentTimeMillis", 0l);
	}

	/**
	 * Stores pref_content under pref_name, except that a lone comma or any string of two
	 * characters or fewer is stored as null; for example ",7" (length 2) is cleared while ",7,"
	 * (length 3) is kept. A null pref_content throws, since equals is called on it.
	 */
	public void setDataByName(String pref_name, String pref_content) {
		String set_content=null;
		if(pref_content.equals(",")){
			set_content=null;
		}else if (pref_content.length()<=2) {
			set_content=null;
		}else {
			set_content=pref_content;
		}
		this.editor.putString(pref_name,set_content);
		this.editor.commit();
	}
	
	//========================SETTING CACHE========================
	/**
	 * 任务状态的改变缓存
	 */
	public void addBidTaskId(long task_id){
		// The list starts as "," and each id is appended followed by a comma, so adding 12 then 5
		// gives ",12,5,". Searching for ",id," keeps 5 from matching inside 15 and stops an id
		// from being added twice.
		String task_ids = sp.getString("BIDTASK", ",");
		if(!task_ids.contains(","+task_id+",")){
			this.editor.putString("BIDTASK",task_ids+task_id+",");
			this.editor.commit();		
		}
	}
	/**
	 * Returns null, not ",", until the first id has been added.
	 */
	public String getBidTaskId(){
		return sp.getString("BIDTASK", null);
	}
	/**
	 * 任务状态的改变缓存
	 */
	public void addBiddedTaskId(long task_id){
		// Same comma-delimited list scheme as addBidTaskId, kept under "BIDDED".
		String task_ids = sp.getString("BIDDED", ",");
		if(!task_ids.contains(","+task_id+",")){
			this.editor.putString("BIDDED", task_ids+task_id+",");
			this.editor.commit();		
		}
	}
	public String getBiddedTaskId(){
		return sp.getString("BIDDED", null);
	}
	/**
	 * 任务状态的改变缓存
	 */
	public void addApplyTaskId(long task_id){
		// Same list scheme as addBidTaskId, kept under "APPLY".
		String task_ids = sp.getString("APPLY", ",");
		Log.d("TASK_ID", task_ids);
		if(!task_ids.contains(","+task_id+",")){
			this.editor.putString("APPLY", task_ids+task_id+",");
			this.editor.commit();		
		}
	}
	public String getApplyTaskId(){
		return sp.getString("APPLY", null);
	}
	/**
	 * 任务状态的改变缓存
	 */
	public void addRefuseTaskId(long task_id){
		// Same list scheme as addBidTaskId, kept under "REFUSE".
		String task_ids = sp.getString("REFUSE", ",");
		if(!task_ids.contains(","+task_id+",")){
			this.editor.putString("REFUSE", task_ids+task_id+",");
			this.editor.commit();		
		}
	}
	public String getRefuseTaskId(){
		return sp.getString("REFUSE", null);
	}
	/**
	 * 任务状态的改变缓存
	 */
	public void addMyTaskCommentId(long task_id){
		// Same list scheme as addBidTaskId, kept under "COMMENT".
		String task_ids = sp.getString("COMMENT", ",");
		if(!task_ids.contains(","+task_id+",")){
			this.editor.putString("COMMENT", task_ids+task_id+",");
			this.editor.commit();		
		}
	}
	public String getMyTaskCommentId(){
		return sp.getString("COMMENT", null);
	}
	/**
	 * 任务状态的改变缓存
	 */
	public void addMyTaskCancelId(long task_id){
		// Same list scheme as addBidTaskId, kept under "CANCEL".
		String task_ids = sp.getString("CANCEL", ",");
		if(!task_ids.contains(","+task_id+",")){
			this.editor.putString("CANCEL", task_ids+task_id+",");
			this.editor.commit();		
		}
	}
	public String getMyTaskCancelId(){
		return sp.getString("CANCEL", null);
	}
	
	//操作总缓存 栏目——>我的任务
	public boolean getMyTaskUpdate(){
		return sp.getBoolean("MYTASK", false);
	}
	public void setMyTaskUpdate(){	
		// MYTASK becomes true when any of BIDTASK, REFUSE, COMMENT or CANCEL holds a value, and
		// false only when all four are absent; APPLY and BIDDED are not checked here.
		if(sp.getString("BIDTASK", null)==null&&sp.getString("REFUSE", null)==null&&
				sp.getString("COMMENT", null)==null&&sp.getString("CANCEL", null)==null){
			this.editor.putBoolean("MYTASK", false);
			this.editor.commit();
		}else{
			this.editor.putBoolean("MYTASK", true);
			this.editor.commit();
		}
	}
	
	//操作总缓存 栏目——>我的参与
	public boolean getMyJoinTaskUpdate(){
		return sp.getBoolean("MYJOIN", false);
	}
	public void setMyJoinTaskUpdate(){	
		Log.d("GET_BIDDED____", sp.getString("BIDDED", null)+"_");
		Log.d("GET_BIDDED____", sp.getString("APPLY", null)+"_");
		// MYJOIN depends only on BIDDED and APPLY, the two lists filled by addBiddedTaskId and
		// addApplyTaskId.
		if(sp.getString("BIDDED", null)==null&&sp.getString("APPLY", null)==null){
			this.editor.putBoolean("MYJOIN", false);
			this.editor.commit();
		}else{
			this.editor.putBoolean("MYJOIN", true);
			this.editor.commit();
		}
		Log.d("TASK_ID_UP", sp.getBoolean("MYJOIN", false)+"");
	}
	
	public boolean getMyComment() {
		// Stored under the boolean key "PAY"; setPay writes the separate int key "pay", and keys
		// are case-sensitive, so the two never collide.
		return sp.getBoolean("PAY", false);
	}

	public void setMyComment(boolean u) {
		this.editor.putBoolean("PAY",u);
		this.editor.commit();
	}
	
}
