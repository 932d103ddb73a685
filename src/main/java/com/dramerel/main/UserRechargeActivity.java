package com.dramerel.main;

import com.dramerel.fragment.AnalyActivity;

/**
 * 充值。占位：任务页引用的 PublishActivity2 要能编译；充值界面由它的 issue 补全。
 */
public class UserRechargeActivity extends AnalyActivity {
}
