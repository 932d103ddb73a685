/*
 * Runs one Runnable after a delay on a Handler, with cancellation.
 */
package com.galvetia.upimage;

import android.os.Handler;

public class DelayUtil {
	//用于延时执行代码的工具类
	private Handler handler = new Handler();
	private Runnable runnable;
	 
	public  void doDelay(long delayMillis,Runnable action)
	{
		runnable = action;
		handler.postDelayed(runnable, delayMillis);
		//release()必须放在这个方法之外的代码,否则会将Runnble干掉
	} 
	 
	/**
	 * Cancels only the Runnable stored by the latest doDelay call, if still pending.
	 */
	public void release(){
		handler.removeCallbacks(runnable);
	}
}
