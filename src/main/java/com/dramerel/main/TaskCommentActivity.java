/*
 * Lets the user write a comment on a task, post it to the server, and hand the result back to the
 * screen that opened it. onCreate reads the task id and wires the back button. It also keeps
 * submit disabled while the text box is empty. Pressing submit disables the button again and calls
 * submit, which fills in the URL template and posts the text. On a good reply the new comment goes
 * to the front of the shared TaskActivity.comments list, and the screen finishes with result code
 * 1006 so the caller can refresh from that list.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.TaskComent;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.WaitUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class TaskCommentActivity extends AnalyActivity {
	@ViewInject(R.id.task_back)
	private ImageView task_back;
	@ViewInject(R.id.submit)
	private Button submit;
	@ViewInject(R.id.content)
	private EditText content;
	private WaitUtil waitUtil;
	/**
	 * Id of the task being commented on, read from the "task_id" extra; it is -1 when the extra is
	 * absent.
	 */
	private Long task_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_comment);
		ViewUtils.inject(this);
		waitUtil = new WaitUtil(this);
		task_id = getIntent().getLongExtra("task_id", -1);
		if (task_id == -1) {
			finish();
		}
		task_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Starts disabled because the box begins empty; afterTextChanged below is what turns it
		// on.
		submit.setEnabled(false);
		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Only the exact empty string disables the button, so text made only of spaces
				// still enables it.
				if (arg0.toString().equals("")) {
					submit.setEnabled(false);
				} else {
					submit.setEnabled(true);
				}
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Disabled before the request so repeated taps while waiting cannot post twice;
				// both handlers below enable it again.
				submit.setEnabled(false);
				submit();
			}
		});
	}

	protected void submit() {
		waitUtil.showWait();
		RequestParams params = new RequestParams();
		params.put("content", content.getText().toString());
		Log.e("COMMENT", content.getText().toString());
		// Every comment posted from this screen carries reply_id -1.
		params.put("reply_id", -1);
		// Literal tokens in the template are swapped in order: option becomes publish, task_id
		// becomes the id (42 gives "42"), and phone becomes the stored phone. replaceAll reads
		// each token as a regex, which these plain words match literally.
		NetWork.basePost(XQ.Server
				+ XQ.taskCommentOption
						.replaceAll("option", "publish")
						.replaceAll("task_id", task_id + "")
						.replaceAll("phone",
								SharePreference.instance().getPhone(false)),
				params, new OnBaseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						JsonData<TaskComent> jd = new JsonData<TaskComent>(
								response, TaskComent.class);
						if (jd.val()) {
							TaskComent c = jd.getBean();
							if(c!=null){
								// Index 0 puts the new comment first in the static list that
								// TaskActivity reads.
								TaskActivity.comments.add(0,c);
								TaskCommentActivity.this.setResult(1006);
								TaskCommentActivity.this.finish();
							}
						} else {
							ToastBreak.showToast(jd.getMessage());
						}
						submit.setEnabled(true);
						waitUtil.cancelWait();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						submit.setEnabled(true);
						waitUtil.cancelWait();
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
