/*
 * A dialog with title, content, a type marker and confirm/cancel buttons. Setters store values in
 * fields and update the views only once they exist. onCreate replays the stored values, so
 * settings made before show() still apply. Without a listener, a button closes the dialog; with
 * one, closing is left to the listener.
 */
package com.galvetia.swlib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dramerel.main.R;

/**
 * 提示对话框：标题、内容、确认/取消按钮，按类型显示一个颜色标记。
 * 各set方法可在show()之前或之后调用，并返回自身以便链式调用。
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

	/**
	 * Only these two types show a marker; any other type value hides both frames.
	 */
	public static final int SUCCESS_TYPE = 2;
	public static final int WARNING_TYPE = 3;

	private int mAlertType;
	private String mTitleText;
	private String mContentText;
	private String mCancelText = "取消";
	private String mConfirmText = "确定";
	private boolean mShowCancel;

	private TextView mTitleTextView;
	private TextView mContentTextView;
	private Button mConfirmButton;
	private Button mCancelButton;
	private View mSuccessFrame;
	private View mWarningFrame;

	private OnSweetClickListener mCancelClickListener;
	private OnSweetClickListener mConfirmClickListener;

	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		mAlertType = alertType;
		// Back closes the dialog, but a touch outside does not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert_dialog);
		mTitleTextView = (TextView) findViewById(R.id.title_text);
		mContentTextView = (TextView) findViewById(R.id.content_text);
		mConfirmButton = (Button) findViewById(R.id.confirm_button);
		mCancelButton = (Button) findViewById(R.id.cancel_button);
		mSuccessFrame = findViewById(R.id.success_frame);
		mWarningFrame = findViewById(R.id.warning_frame);
		mConfirmButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);

		mSuccessFrame.setVisibility(mAlertType == SUCCESS_TYPE ? View.VISIBLE : View.GONE);
		mWarningFrame.setVisibility(mAlertType == WARNING_TYPE ? View.VISIBLE : View.GONE);

		// Replays every stored setting, since calls made before onCreate found null views and only
		// saved their values.
		setTitleText(mTitleText);
		setContentText(mContentText);
		setCancelText(mCancelText);
		setConfirmText(mConfirmText);
		showCancelButton(mShowCancel);
	}

	public SweetAlertDialog setTitleText(String text) {
		mTitleText = text;
		if (mTitleTextView != null) {
			mTitleTextView.setText(text);
			mTitleTextView.setVisibility(text == null ? View.GONE : View.VISIBLE);
		}
		return this;
	}

	public SweetAlertDialog setContentText(String text) {
		mContentText = text;
		if (mContentTextView != null) {
			mContentTextView.setText(text);
			mContentTextView.setVisibility(text == null ? View.GONE : View.VISIBLE);
		}
		return this;
	}

	public SweetAlertDialog setCancelText(String text) {
		mCancelText = text;
		// A null label is stored but keeps the button's current text rather than clearing it.
		if (mCancelButton != null && text != null) {
			mCancelButton.setText(text);
		}
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		mConfirmText = text;
		if (mConfirmButton != null && text != null) {
			mConfirmButton.setText(text);
		}
		return this;
	}

	public SweetAlertDialog showCancelButton(boolean isShow) {
		mShowCancel = isShow;
		if (mCancelButton != null) {
			mCancelButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		mCancelClickListener = listener;
		return this;
	}

	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		mConfirmClickListener = listener;
		return this;
	}

	@Override
	public void onClick(View v) {
		// With no cancel listener the dialog is cancelled, which also fires any OnCancelListener;
		// the confirm default below only dismisses.
		if (v.getId() == R.id.cancel_button) {
			if (mCancelClickListener != null) {
				mCancelClickListener.onClick(this);
			} else {
				cancel();
			}
		} else if (v.getId() == R.id.confirm_button) {
			if (mConfirmClickListener != null) {
				mConfirmClickListener.onClick(this);
			} else {
				dismiss();
			}
		}
	}
}
