/*
 * Shows and dismisses a blocking wait dialog whose window uses wait_layout. showWait must run
 * before setCancelable, because until then waitdialog is null.
 */
package com.dramerel.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;

import com.dramerel.main.R;

public class WaitUtil {
	private Context context;
	private AlertDialog waitdialog;
	public WaitUtil(Context context){
		this.context=context;
	}
	public void showWait(){
		waitdialog = new AlertDialog.Builder(context).create();
		waitdialog.show();
		waitdialog.setCanceledOnTouchOutside(false);
		Window window = waitdialog.getWindow();
		waitdialog.setCancelable(true);
		// The content view is set after show, so the alert's own layout, which is installed when
		// the dialog is shown, does not replace it.
		window.setContentView(R.layout.wait_layout);
	}
	public void cancelWait(){
		try {
			// This skips the cancel when showWait was never called.
			if(ValidateUtil.isValid(waitdialog)){
				waitdialog.cancel();
			}
		} catch (Exception e) {

		}
	}
	/**
	 *设置用户是否可以取消dialog提示框 
	 * @param b  true可以取消 反之false;
	 */
	public void setCancelable(boolean b){
		waitdialog.setCancelable(b);
	}
}
