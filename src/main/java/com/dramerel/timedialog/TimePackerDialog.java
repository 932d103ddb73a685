/*
 * A date-and-time picker dialog. The picked value is passed back through the static sureTime
 * string, not a callback. Both buttons end in cancel(), so callers must read sureTime from an
 * OnCancelListener. Only the OK button overwrites it first, so the old value survives any other
 * close.
 */
package com.dramerel.timedialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.dramerel.main.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 选择截止时间的对话框。点"确定"后把所选时间写入sureTime（yyyy-MM-dd HH:mm）并cancel()，
 * 调用者在OnCancelListener里读取sureTime；其他方式关闭时sureTime保持原值。
 */
public class TimePackerDialog extends Dialog implements View.OnClickListener {

	/**
	 * Shared by every instance, so the next dialog opens at the last confirmed time.
	 */
	public static String sureTime;

	private static final String FORMAT = "yyyy-MM-dd HH:mm";

	private DatePicker datePicker;
	private TimePicker timePicker;

	public TimePackerDialog(Context context) {
		super(context);
		// 首次打开时以当前时间为初值，避免未选择就关闭时读到null
		if (sureTime == null) {
			sureTime = new SimpleDateFormat(FORMAT, Locale.US).format(new Date());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.time_picked);
		LinearLayout content = (LinearLayout) findViewById(R.id.content);
		// Relies on the layout order inside R.id.content: the date picker is child 0 and the time
		// picker is child 1.
		datePicker = (DatePicker) content.getChildAt(0);
		timePicker = (TimePicker) content.getChildAt(1);
		findViewById(R.id.date_time_ok_btn).setOnClickListener(this);
		findViewById(R.id.date_time_cancel_btn).setOnClickListener(this);

		Calendar c = Calendar.getInstance();
		try {
			// A parse failure leaves the Calendar at the current time, so the pickers still get
			// valid values.
			c.setTime(new SimpleDateFormat(FORMAT, Locale.US).parse(sureTime));
		} catch (Exception e) {
		}
		// Calendar.MONTH and DatePicker both count months from 0, so the month passes through
		// unchanged here.
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.date_time_ok_btn) {
			// Clearing focus commits a value still being typed into a picker field before the
			// getters read it.
			datePicker.clearFocus();
			timePicker.clearFocus();
			// Month is shifted by 1 for display and fields are zero-padded, so month index 2, hour
			// 9 and minute 7 give "-03-" and "09:07".
			sureTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", datePicker.getYear(),
					datePicker.getMonth() + 1, datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
					timePicker.getCurrentMinute());
		}
		cancel();
	}
}
