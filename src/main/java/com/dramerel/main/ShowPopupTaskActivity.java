/*
 * Shows one provider entry passed in the launching intent under "enterty": its title, description,
 * price, and a paged image gallery with dot indicators. Opening the screen also posts the entry's
 * id to the add_view endpoint and ignores the response. The call button opens a chat with the
 * entry's owner unless the owner's phone equals the stored phone of the signed-in user. Closing
 * always plays a fade-out transition.
 */
package com.dramerel.main;

import com.dramerel.conf.XQ;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.RequestParams;
import com.umeng.common.message.Log;
import com.dramerel.bean.ProviderEnterty;
import com.dramerel.dao.OnBaseHandler;
import com.dramerel.fragment.AnalyActivity;
import com.dramerel.fragment.adapter.ViewPagerAdapter;
import com.dramerel.utils.ImageUtil;
import com.dramerel.utils.NetWork;
import com.dramerel.utils.SharePreference;
import com.dramerel.utils.ToastBreak;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShowPopupTaskActivity extends AnalyActivity {
	private static final String TAG = null;
	private ViewPagerAdapter mViewPagerAdapter;// ViewPager适配器
	private ImageView[] pots;
	@ViewInject(R.id.service_detail_viewpager)
	private ViewPager service_detail_viewpager;
	@ViewInject(R.id.enterty_title)
	private TextView enterty_title;
	@ViewInject(R.id.enterty_content)
	private TextView enterty_content;
	@ViewInject(R.id.provider_money)
	private TextView provider_money;
	private ProviderEnterty enterty;
	@ViewInject(R.id.call_btn)
	private TextView call_btn;
	@ViewInject(R.id.finish_btn)
	private ImageView finish_btn;
	LayoutInflater inflater;
	private int currentPos = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_popup_task);
		ViewUtils.inject(this);
		// The extra must be present and must be a ProviderEnterty, since every following step
		// dereferences enterty.
		enterty = (ProviderEnterty) getIntent().getSerializableExtra("enterty");
		enterty_title.setText(enterty.getTitle());
		enterty_content.setText(enterty.getDescription());
		// Zero or negative amounts are shown as a plain zero without the currency sign.
		if (enterty.getMoney() <= 0) {
			provider_money.setText("0 元");
		} else {
			provider_money.setText("￥ " + enterty.getMoney() + " 元");
		}
		finish_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		call_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares the owner's phone with the stored phone, so users cannot open a chat
				// with themselves; the same phone is passed as the chat userId below.
				if (enterty.getUser().getPhone().equals(SharePreference.instance().getPhone(false))) {
					ToastBreak.showToast("是你自己的服务哟^_^");
				} else {
					Intent intent = new Intent(ShowPopupTaskActivity.this, ChatActivity.class);
					intent.putExtra("name", enterty.getUser().getName());
					intent.putExtra("userId", enterty.getUser().getPhone());
					intent.putExtra("headIcon", enterty.getUser().getHeadicon());
					startActivity(intent);
					// This screen closes once the chat starts, so going back from the chat does
					// not return here.
					finish();
				}
			}
		});
		initViewsPager();
		submitView();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void submitView() {
		RequestParams params = new RequestParams();
		// Only the entry id is sent; success and failure are left to the OnBaseHandler defaults.
		params.put("provider_id", enterty.getId());
		NetWork.basePost(XQ.Server + "/provider/user/add_view", params, new OnBaseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
			};

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	// 初始化viewPager
	@SuppressLint("NewApi")
	private void initViewsPager() {
		Log.e(TAG, "initviewpater1 = " + enterty.getPicture_count());
		// Turns off the edge over-scroll effect; this call is the reason NewApi lint is
		// suppressed.
		service_detail_viewpager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mViewPagerAdapter = new ViewPagerAdapter(getViews());
		service_detail_viewpager.setAdapter(mViewPagerAdapter);
		service_detail_viewpager.setOnPageChangeListener(new PageListener());
		// Runs after the adapter is set and builds one dot per picture_count, so a count of zero
		// leaves the single fallback page without a dot.
		initPoint();
	}

	// 初始化滚动条小圆点
	private void initPoint() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_point);
		// Sized by picture_count, so it matches the pages from getViews except for the fallback
		// page.
		pots = new ImageView[enterty.getPicture_count()];
		for (int i = 0; i < enterty.getPicture_count(); i++) {
			pots[i] = new ImageView(ShowPopupTaskActivity.this);
			// The first dot starts selected because the pager opens on page 0.
			if (i == 0) {
				pots[i].setImageResource(R.drawable.point_1);
			} else {
				pots[i].setImageResource(R.drawable.point_2);
			}
			pots[i].setPadding(0, 0, 10, 0);
			// 将imageviews添加到小圆点视图组
			linearLayout.addView(pots[i]);
		}
	}

	// 填充图片
	private ArrayList<View> getViews() {
		inflater = getLayoutInflater();
		Log.e(TAG, "initviewpater = " + enterty.getPicture_count());
		ArrayList<View> views = new ArrayList<View>();
		// 图片数为0时直接显示picture_url
		if (enterty.getPicture_count() == 0) {
			View firstView = inflater.inflate(R.layout.lead_vp_item_view, null);
			ImageView firstImg = (ImageView) firstView.findViewById(R.id.lead_viewpage_item_img);
			ImageUtil.getInstance().Round(firstImg, enterty.getPicture_url(), -1);
			views.add(firstView);
		}

		// 遍历enterty.getPicture_count()的图片
		for (int i = 0; i < enterty.getPicture_count(); i++) {
			View view = inflater.inflate(R.layout.lead_vp_item_view, null);
			ImageView img = (ImageView) view.findViewById(R.id.lead_viewpage_item_img);
			// Page i loads picture_url with "0.jpg" replaced by i + ".jpg", so the stored url must
			// name the first image. Example: a url ending in a_0.jpg gives a_2.jpg for i = 2.
			ImageUtil.getInstance().Round(img, enterty.getPicture_url().replaceAll("0.jpg", i + ".jpg"), -1);
			Log.e("得到图片", enterty.getPicture_url() + i + ".jpg");
			views.add(view);
		}
		return views;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void finish() {
		super.finish();
		// overridePendingTransition is called right after super.finish, so the fade-out applies to
		// this close.
		this.overridePendingTransition(R.anim.view_stay, R.anim.fade_out);
	}

	// ViewPager的滑动监听
	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// 选中某页面时，该页面对应的点设为选中状态
			for (int i = 0; i < pots.length; i++) {
				// When picture_count is zero, pots is empty and no dot changes.
				if (i == position) {
					pots[i].setImageResource(R.drawable.point_1);
				} else {
					pots[i].setImageResource(R.drawable.point_2);
				}
			}
			currentPos = position;
		}
	}
}
