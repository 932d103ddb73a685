/*
 * Holds the display name and head icon of a chat partner. They are either given directly to the
 * two-argument constructor or fetched from the server: setConversation clears the name, requests
 * the partner's simple info, and the response callback writes the name and icon back later. The
 * one-argument constructor only stores the conversation and starts no request.
 */
package com.dramerel.bean;

import com.easemob.chat.EMConversation;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dramerel.conf.XQ;
import com.dramerel.dao.HttpImpl;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EMUser {

	private String nama;
	private String headIcon;
	
	private EMConversation conversation;
    
	public EMUser(EMConversation conversation){
		this.conversation = conversation;
		
	}
	
	public EMUser(String user_name,String headIcon){
		this.nama = user_name;
		this.headIcon = headIcon;
	}
	
	
	public String getNama() {
		return nama;
	}

	public void setNama(String nama) {
		this.nama = nama;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public EMConversation getConversation() {
		return conversation;
	}

	public void setConversation(EMConversation conversation) {
		// getNama returns null from here until the response arrives, and stays null if parsing
		// fails.
		this.nama = null;
		// 获取用户信息
		HttpImpl.get().getClient().get(XQ.Server + "/user/simpleInfo/" + conversation.getUserName(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Any code other than 200 falls back to the anonymous label with no icon. A
					// JSONException leaves both fields as they were.
					if (response.getInt("code") == 200) {
						JSONObject user = response.getJSONObject("data");
						nama = user.getString("name");
						headIcon = user.getString("headicon");
					}else{
						nama = "匿名";
						headIcon = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Stored at once, before the request completes, so the conversation is readable while the
		// name is still pending.
		this.conversation = conversation;
	}

}
