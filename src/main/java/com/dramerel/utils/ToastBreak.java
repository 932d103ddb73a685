/*
 * Shows short toasts one at a time by keeping the last Toast in a static field and cancelling it
 * before showing the next.
 */
package com.dramerel.utils;

import android.widget.Toast;

import com.dramerel.main.App;

/**
 * 提示，新的提示顶掉还在显示的旧提示
 */
public class ToastBreak {

	private static Toast toast;

	public static void showToast(String text) {
		if (toast != null) {
			// Cancelling first means rapid calls replace the visible message rather than queue
			// behind it.
			toast.cancel();
		}
		toast = Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}
}
