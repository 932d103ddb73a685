package com.dramerel.main;

import android.app.Activity;

/**
 * 申请或拒绝退款. The screen is the task page's (issue 5); this holds only what its callers name (the
 * class itself) so that they compile until then.
 */
public class ApplyOrRefuseActivity extends Activity {
}
