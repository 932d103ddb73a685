package com.galvetia.upimage;

import android.os.Handler;

public class DelayUtil {
	//用于延时执行代码的工具类
	private Handler hand = new Handler();
	private Runnable runbb;
	 
	public  void doDelay(long detime,Runnable runb)
	{
		// Only the latest runnable is kept, so release() cancels just that one.
		runbb = runb;
		hand.postDelayed(runbb, detime);
		//release()必须放在这个方法之外的代码,否则会将Runnble干掉
	} 
	 
	public void release(){
		hand.removeCallbacks(runbb);
	}
}
