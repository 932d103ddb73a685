/*
 * Two-mode screen, chosen by the ISMAIN extra, for writing a reason about a task refund.
 * Submitting posts to one of two server paths built from the task id and the stored phone. When
 * the JsonData result is accepted, it sends the other user a text message with the reason plus a
 * command message naming the action, then finishes with result 1002. The submit button stays
 * disabled while a request is in flight and is re-enabled only when the request fails or the
 * server rejects it.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.dramerel.bean.Task;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.utils.JsonData;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;
import com.dramerel.utils.WaitUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 退款：发布人申请退款（ISMAIN 1，bid_user 是选中的竞标人），或选中的竞标人拒绝退款（ISMAIN -1，task_user 是发布人）。
 * 写明理由提交后，发消息告诉对方，返回 1002 让任务页重新加载。
 */
public class ApplyOrRefuseActivity extends AnalyActivity {
	@ViewInject(R.id.task_back)
	private ImageView task_back;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.content)
	private EditText content;
	@ViewInject(R.id.submit)
	private Button submit;
	private WaitUtil waitUtil;
	private int isMain;
	private Long task_id;
	private String task_title;
	private String toUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_or_refuse);
		ViewUtils.inject(this);
		waitUtil = new WaitUtil(this);
		Intent intent = getIntent();
		// A missing extra gives apply mode; any value other than 1 gives refuse mode.
		isMain = intent.getIntExtra("ISMAIN", 1);
		// Becomes -1 when the extra is missing, and that -1 still goes into the request URL.
		task_id = intent.getLongExtra("task_id", -1);
		task_title = intent.getStringExtra("task_title");
		// The recipient comes from a different extra in each mode; send lowercases it before use.
		toUser = intent.getStringExtra(isMain == 1 ? "bid_user" : "task_user");
		title.setText((isMain == 1 ? "申请退款" : "拒绝退款") + "【" + task_title + "】");
		content.setHint(isMain == 1 ? "请写明退款理由" : "请写明拒绝理由");
		task_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (content.getText().toString().trim().equals("")) {
					ToastBreak.showToast("请写明理由");
					return;
				}
				// Disabled before the request, so a second tap cannot post twice.
				submit.setEnabled(false);
				submit();
			}
		});
	}

	protected void submit() {
		waitUtil.showWait();
		// With isMain 1 and task_id 42, the URL is XQ.Server + "/task/update/applyCancelTask/42/"
		// followed by the phone. The request carries no parameters.
		String url = XQ.Server + (isMain == 1 ? "/task/update/applyCancelTask/" : "/task/bid/refuseCancelTask/") + task_id
				+ "/" + SharePreference.instance().getPhone(false);
		NetWork.basePost(url, new RequestParams(), new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JsonData<Task> jd = new JsonData<Task>(response, Task.class);
				// JsonData decides acceptance. On rejection its message is shown and the button is
				// re-enabled so the user can retry.
				if (jd.val()) {
					// The reason is read only after the server accepts and is used solely in the
					// chat text.
					String reason = content.getText().toString().trim();
					if (isMain == 1) {
						send(new TextMessageBody("你好，我是" + SharePreference.instance().getName() + ",申请任务【" + task_title
								+ "】退款，理由：" + reason));
						// The text message goes first and the command second. Each send is
						// asynchronous, and its outcome is ignored.
						send(new CmdMessageBody("APPLY"));
					} else {
						send(new TextMessageBody("你好，我是" + SharePreference.instance().getName() + ",拒绝了任务【" + task_title
								+ "】的退款申请，理由：" + reason));
						send(new CmdMessageBody("REFUSE"));
					}
					// Set before finish so the caller's onActivityResult receives it.
					setResult(1002);
					finish();
				} else {
					ToastBreak.showToast(jd.getMessage());
					submit.setEnabled(true);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ToastBreak.showToast("失败啦！");
				submit.setEnabled(true);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so the wait dialog always closes.
				waitUtil.cancelWait();
			}
		});
	}

	private void send(MessageBody body) {
		// The message type follows the body's class: CmdMessageBody gives CMD, and any other body
		// gives TXT.
		EMMessage message = EMMessage.createSendMessage(body instanceof CmdMessageBody ? Type.CMD : Type.TXT);
		message.addBody(body);
		// Lowercased so it matches the conversation id ChatActivity builds for the same user.
		message.setReceipt(toUser.toLowerCase());
		// Every message, text or command, carries the task id as a string attribute.
		message.setAttribute("task_id", "" + task_id);
		if (message.getType() == Type.TXT) {
			// 文字消息记在我与对方的会话里
			EMChatManager.getInstance().getConversation(toUser.toLowerCase()).addMessage(message);
		}
		// The callbacks are empty, so a failed send is neither reported nor retried.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onProgress(int arg0, String arg1) {

			}

			@Override
			public void onError(int arg0, String arg1) {

			}
		});
	}
}
