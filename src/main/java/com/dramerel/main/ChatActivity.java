/*
 * Chat screen for one peer whose message list reads straight from the chat SDK's conversation with
 * that user. Sending adds the message to the conversation and refreshes the list. A local
 * broadcast for new messages triggers a refresh when it comes from the same peer. The receiver is
 * registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
 * activity, and rows use a sent or a received layout depending on the sender.
 */
package com.dramerel.main;

import java.util.List;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dramerel.fragment.AnalyActivity;
import com.dramerel.utils.ImageUtil;
import com.dramerel.utils.SharePreference;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 聊天：和一个用户的会话，发文字消息
 */
public class ChatActivity extends AnalyActivity {

	@ViewInject(R.id.name)
	private TextView name;
	@ViewInject(R.id.list)
	private ListView list;
	@ViewInject(R.id.et_sendmessage)
	private EditText et_sendmessage;
	@ViewInject(R.id.btn_send)
	private Button btn_send;

	private String toChatUsername;
	private String headIcon;
	private EMConversation conversation;
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		ViewUtils.inject(this);
		// Lowercased, as ApplyOrRefuseActivity does, so both screens open the same conversation
		// for a user.
		toChatUsername = getIntent().getStringExtra("userId").toLowerCase();
		headIcon = getIntent().getStringExtra("headIcon");
		name.setText(getIntent().getStringExtra("name"));
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new MessageAdapter();
		list.setAdapter(adapter);
		btn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(et_sendmessage.getText().toString());
			}
		});
		LocalBroadcastManager.getInstance(this).registerReceiver(newMessage,
				new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(newMessage);
		super.onDestroy();
	}

	private void sendText(String content) {
		// Empty text is ignored, but whitespace-only text is still sent.
		if (TextUtils.isEmpty(content)) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		// Added locally before sending, so it shows at once in the list, which reads the
		// conversation.
		conversation.addMessage(message);
		// With a null callback, the send result is never observed.
		EMChatManager.getInstance().sendMessage(message, null);
		et_sendmessage.setText("");
		adapter.notifyDataSetChanged();
		// Scrolls to the last row, which is the message just added.
		list.setSelection(adapter.getCount() - 1);
	}

	// 对方发来的消息
	private final BroadcastReceiver newMessage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Messages from other users do not refresh this list.
			if (toChatUsername.equals(intent.getStringExtra("from"))) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	private class MessageAdapter extends BaseAdapter {

		private List<EMMessage> messages() {
			// Read again on every call with no copy, so the adapter always reflects the
			// conversation's current messages.
			return conversation.getAllMessages();
		}

		@Override
		public int getCount() {
			return messages().size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types make ListView hand a recycled row only to a message of the same kind,
			// so a row keeps a matching layout.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Type 1 is a message from the peer; type 0 is everything else, including this user's
			// own messages.
			return toChatUsername.equals(getItem(position).getFrom()) ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			boolean received = getItemViewType(position) == 1;
			if (convertView == null) {
				// Inflated only when there is no recycled view; the view type guarantees that a
				// recycled view already has the right layout.
				convertView = getLayoutInflater().inflate(received ? R.layout.row_received_message : R.layout.row_sent_message, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(((TextMessageBody) message.getBody()).getMessage());
			((TextView) convertView.findViewById(R.id.timestamp)).setText(DateFormat.format("MM-dd HH:mm", message.getMsgTime()));
			// Received rows use the head icon passed in the Intent, and sent rows use the user's
			// own stored head icon.
			ImageUtil.getInstance().Round((ImageView) convertView.findViewById(R.id.iv_userhead),
					received ? headIcon : SharePreference.instance().getHeadicon(), 1);
			return convertView;
		}
	}
}
