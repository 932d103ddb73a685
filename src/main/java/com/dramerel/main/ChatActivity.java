package com.dramerel.main;

import com.dramerel.fragment.AnalyActivity;

/**
 * 单聊（extras userId、name、headIcon）。占位：任务页引用的 UserActivity 要能编译；聊天界面由聊天的 issue 补全。
 */
public class ChatActivity extends AnalyActivity {
}
