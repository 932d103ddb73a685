package com.dramerel.main;

import android.app.Activity;

/**
 * 聊天. The chat screen is issue 9's; this holds only what its callers name (the class itself, started
 * with the extras userId, name and headIcon) so that they compile until then.
 */
public class ChatActivity extends Activity {
}
