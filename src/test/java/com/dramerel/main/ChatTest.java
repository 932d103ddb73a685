/*
 * Checks chat and task news between two users in turn: each test makes users with chat accounts
 * and rows in the backend, acts as one user on a task page, then logs in as the other and reads
 * what arrived. Conversations are opened from the follows list or with a ChatActivity intent, and
 * messages are read through the list adapter's views. Users change by storeAccount, so the second
 * user works on the same backend and chat service after the first.
 */
package com.dramerel.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.view.View;

import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

/** J24 chat, J25 news about my tasks. */
public class ChatTest extends AppTestBase {

	@Test
	public void aMessageSentByOneUserShowsInTheOthersConversation() throws Exception {
		JSONObject ming = user("13700000001", "小明");
		JSONObject hong = user("13700000002", "小红");
		// Each follows the other, so each follows list holds exactly one row, the one
		// chatFromMyFollows opens.
		JSONObject mingFollows = row("user_id", ming.get("id"), "follow_id", hong.get("id"));
		JSONObject hongFollows = row("user_id", hong.get("id"), "follow_id", ming.get("id"));
		synchronized (backend) {
			backend.store().follows.add(mingFollows);
			backend.store().follows.add(hongFollows);
		}
		JSONObject task = backend.addTask(hong, 1, "帮我取快递", 20, 0);
		// Logging in as 小明 first makes him the one who sees and bids on her task below.
		ChatActivity chat = chatFromMyFollows("13700000001");
		// 小明 bids on her task first: she gets the news (a CMD message) and his greeting
		TaskActivity page = openFromHall(task);
		// The button is tapped only once it is enabled and reads 参与竞标; after the bid it reads
		// 退出竞标.
		waitFor(() -> page.findViewById(R.id.task_bottom_btn).isEnabled() && "参与竞标".equals(text(page, R.id.task_bottom_btn_t)));
		page.findViewById(R.id.task_bottom_btn).performClick();
		waitFor(() -> "退出竞标".equals(text(page, R.id.task_bottom_btn_t)));
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("明天一起去图书馆吗");
		chat.findViewById(R.id.btn_send).performClick();
		// The sent message is the last row of his own conversation right after the tap.
		assertEquals("明天一起去图书馆吗", lastMessage(chat));

		ChatActivity hers = chatFromMyFollows("13700000002");
		assertEquals("小明", ((TextView) hers.findViewById(R.id.name)).getText().toString());
		ListView list = (ListView) hers.findViewById(R.id.list);
		// Her conversation holds two messages: the greeting sent with the bid, then the typed one.
		assertEquals(2, list.getAdapter().getCount());
		// Only the start of the greeting is fixed; what follows the task title is not checked.
		assertTrue(text(list, 0, R.id.tv_chatcontent).startsWith("你好，我是小明,想要帮你去完成任务【帮我取快递】"));
		assertEquals("明天一起去图书馆吗", text(list, 1, R.id.tv_chatcontent));
	}

	@Test
	public void aBidOnMyTaskShowsTheDotOnMyPageAndTheTaskInMyChangedTasks() {
		JSONObject ming = user("13700000011", "小明");
		user("13700000012", "小红");
		JSONObject task = backend.addTask(ming, 1, "帮我取快递", 20, 0);

		// 小红 bids from the task page, as the hall opens it
		storeAccount("13700000012", "secret");
		start(MainActivity.class, null);
		TaskActivity page = openFromHall(task);
		waitFor(() -> page.findViewById(R.id.task_bottom_btn).isEnabled() && "参与竞标".equals(text(page, R.id.task_bottom_btn_t)));
		page.findViewById(R.id.task_bottom_btn).performClick();
		waitFor(() -> "退出竞标".equals(text(page, R.id.task_bottom_btn_t)));

		// 小明 logs in: the news waiting for him shows as dots, and the task in his changed tasks
		storeAccount("13700000011", "secret");
		MainActivity main = start(MainActivity.class, null);
		// 小明's screens start only after the bid, so the news must have been kept for him until
		// then.
		waitFor(() -> main.findViewById(R.id.message_notify_point).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.main_user_center).performClick();
		waitFor(() -> main.findViewById(R.id.message_notify_mytask).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.user_center_mytask).performClick();
		// The next started activity is taken at once, with no waiting, since the click starts it
		// directly.
		UserPublishTaskActivity mine = follow(shadowOf(main).getNextStartedActivity());
		AbsListView tasks = list(mine, R.id.user_join_task_list, 1);
		assertEquals("帮我取快递", text(tasks, 0, R.id.user_join_task_item_title));
		assertTrue(text(tasks, 0, R.id.user_join_task_desc).contains("有人参与竞标"));
	}

	@Test
	public void agreeingToARefundStandsInTheConversationWithAPublisherWhoseNameHasCapitals() {
		// The publisher's name has upper-case letters, while the chat below is opened with it
		// lower-cased.
		JSONObject publisher = user("wx_oAbC7", "微信用户");
		JSONObject bidder = user("13700000021", "小红");
		JSONObject task = backend.addTask(publisher, 1, "帮我取快递", 20, 0);
		// A bid by 小红 with isbid 1 and the state 申请退款 make her task page offer 同意退款.
		JSONObject bid = row("task_id", task.get("id"), "user_id", bidder.get("id"), "isbid", 1);
		synchronized (backend) {
			backend.store().bids.add(bid);
			// The state is changed under the lock, on the same row object the backend holds.
			task.put("state", "申请退款");
		}
		storeAccount("13700000021", "secret");
		start(MainActivity.class, null);
		TaskActivity page = openFromHall(task);
		waitFor(() -> "同意退款".equals(text(page, R.id.task_bottom_btn_t)));
		page.findViewById(R.id.task_bottom_btn).performClick();
		waitFor(() -> {
			synchronized (backend) {
				// Polled under the lock until agreeing sets the task to 已退款.
				return "已退款".equals(task.getString("state"));
			}
		});

		// the chat with her, as her page opens it
		Intent intent = new Intent(App.getContext(), ChatActivity.class);
		// Lower-cased name, so the agreement message must be found in the conversation under that
		// name.
		intent.putExtra("userId", "wx_oAbC7".toLowerCase());
		intent.putExtra("name", "微信用户");
		assertTrue(lastMessage(start(ChatActivity.class, intent)).contains("同意你的任务【帮我取快递】退款申请"));
	}

	/** Logs in (the main screen logs into the chat too) and opens the chat with the one user I follow. */
	private static ChatActivity chatFromMyFollows(String phone) {
		storeAccount(phone, "secret");
		start(MainActivity.class, null);
		UserFavActivity fav = start(UserFavActivity.class, null);
		AbsListView follows = list(fav, R.id.user_fav_list, 1);
		// The send_msg view of the row the adapter builds is tapped; fav's next started activity
		// is then the chat.
		follows.getAdapter().getView(0, null, follows).findViewById(R.id.send_msg).performClick();
		return follow(shadowOf(fav).getNextStartedActivity());
	}

	private static String lastMessage(ChatActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.list);
		// Count less one is the last message; an empty conversation would give index -1.
		return text(list, list.getAdapter().getCount() - 1, R.id.tv_chatcontent);
	}
}
