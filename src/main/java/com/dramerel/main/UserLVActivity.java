/*
 * Shows the signed-in user's experience level from values stored in SharePreference: head icon, a
 * sex icon, name, level, and how many points remain to the next level. Local turns the points into
 * a level and its texts, and the width of user_lv_val is set as that share of user_lv_bg. The
 * detail text opens UserLVTpActivity.
 */
package com.dramerel.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.utils.ImageUtil;
import com.dramerel.utils.Local;
import com.dramerel.utils.SharePreference;

/**
 * 
* 类描述：用户经验等级信息
 */
public class UserLVActivity extends AnalyActivity {

	@ViewInject(R.id.user_count_top_back)
	private ImageView user_count_top_back;
	@ViewInject(R.id.user_head)
	private ImageView user_head;
	@ViewInject(R.id.user_sex)
	private ImageView user_sex;
	@ViewInject(R.id.user_name)
	private TextView user_name;
	@ViewInject(R.id.user_lv_bg)
	private RelativeLayout user_lv_bg;
	@ViewInject(R.id.user_lv_val)
	private View user_lv_val;
	@ViewInject(R.id.user_lv_show_detail)
	private TextView user_lv_show_detail;
	@ViewInject(R.id.user_lv_val_t)
	private TextView user_lv_val_t;
	@ViewInject(R.id.user_lv_tip_t)
	private TextView user_lv_tip_t;
	@ViewInject(R.id.user_lv_tip_t_1)
	private TextView user_lv_tip_t_1;
	
	private int integral;
	private int lv;
	private Drawable men;
	private Drawable women;
	private int bg_w;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_lv);
		ViewUtils.inject(this);
		// Both icons are loaded before initData, which picks one of them.
		women = getResources().getDrawable(R.drawable.user_sexwoman);
		men = getResources().getDrawable(R.drawable.user_sex_man);
		user_count_top_back.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		user_lv_show_detail.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserLVActivity.this, UserLVTpActivity.class));
			}
		});
		
		initData();
	}
	
	@SuppressWarnings("deprecation")
	private void initData(){
		ImageUtil.getInstance().Round(user_head, SharePreference.instance().getHeadicon(), 1);
		// Only the exact value "女" selects the women icon; any other value gets the men icon.
		if(SharePreference.instance().getSex().equals("女")){
			user_sex.setImageDrawable(women);
		}else{
			user_sex.setImageDrawable(men);
		}
		user_name.setText(SharePreference.instance().getName());
		// The points are kept in a field for the level and bar width, while the two tip lines read
		// them again from SharePreference.
		integral = SharePreference.instance().getIntegral();
		lv = Local.instance().getLV(integral);
		user_lv_val_t.setText("当前等级：LV "+String.valueOf(lv));
		user_lv_tip_t.setText(Local.instance().getLVCurrent(SharePreference.instance().getIntegral()));
		user_lv_tip_t_1.setText("距离下一等级还差"+Local.instance().getLVRemain(SharePreference.instance().getIntegral())+"经验值");
		// The width comes from the layout params, not from a measured size, since initData runs
		// inside onCreate.
		bg_w = user_lv_bg.getLayoutParams().width;
		// Multiplying before dividing keeps integer math from truncating to 0. For example, width
		// 300 with 150 points and 500 for the level gives 90. bg_w must be a fixed pixel width in
		// the layout, and getLevelIntegral must not return 0.
		user_lv_val.setLayoutParams(new RelativeLayout.LayoutParams(bg_w*integral/Local.instance().getLevelIntegral(lv), RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Returns true without adding any items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
