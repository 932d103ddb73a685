/*
 * Callbacks for a single image upload. All are empty except no-network and timeout, which show a
 * toast.
 */
package com.dramerel.handler;

import com.dramerel.utils.ToastBreak;

/**
 * 图片传入handler
 */
public abstract class OnUpImgHandler {

	public void onSuccess(){
		
	};
	public void onFailue(){
		
	};
	public void noNetWork(){
		ToastBreak.showToast("亲，没连网(⊙ o ⊙)？");
	}
	public void onTimeOut(){
		ToastBreak.showToast("亲，网络不给力啊");
	}
	public void onFinish(){
		
	};
}
