/*
 * Shows three guide pages in a ViewPager with a row of dots that follows the current page.
 * onCreate reads whether the guide was already seen, then builds the pages and the adapter. The
 * start button on the last page saves the seen flag and version, then either opens MainActivity or
 * just closes.
 */
package com.torriza.nurse.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torriza.nurse.MainActivity;
import com.torriza.nurse.R;
import com.torriza.nurse.util.PreferenceUtil;

import java.util.ArrayList;

/**
 * 引导页：三页左右滑动，最后一页的按钮记下已看过引导页。首次启动时随后进入主页面，
 * 从“关于”打开时（引导页已看过）只关闭本页。
 */
public class WelcomeActivity extends Activity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private ArrayList<View> views = new ArrayList<View>();
	private ImageView[] points;
	/** 引导页是否已看过 */
	private boolean isShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// Both keys must match: a saved flag with any version other than 2 counts as not seen, so
		// the guide then leads on to MainActivity.
		isShown = PreferenceUtil.getBoolean(this, "welcome_page", false)
				&& PreferenceUtil.getInt(this, "welcome_page_version", 0) == 2;

		LayoutInflater inflater = LayoutInflater.from(this);
		views.add(inflater.inflate(R.layout.guide_view01, null));
		views.add(inflater.inflate(R.layout.guide_view02, null));
		views.add(inflater.inflate(R.layout.guide_view03, null));
		// Only the third page gets the start button listener; the first two are just swiped past.
		views.get(2).findViewById(R.id.btn_start).setOnClickListener(this);

		// The three dots line up by index with the three pages, which onPageSelected relies on.
		points = new ImageView[] { (ImageView) findViewById(R.id.page0),
				(ImageView) findViewById(R.id.page1),
				(ImageView) findViewById(R.id.page2) };

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new GuideAdapter());
		viewPager.setOnPageChangeListener(this);
		// ViewPager does not report its first page as selected, so the first dot is lit by hand.
		onPageSelected(0);
	}

	@Override
	public void onClick(View v) {
		PreferenceUtil.saveBoolean(this, "welcome_page", true);
		PreferenceUtil.saveInt(this, "welcome_page_version", 2);
		if (!isShown) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < points.length; i++) {
			points[i].setImageResource(i == position ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator_unfocused);
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * The pages are built once and kept in the list; each page view is added and used as its
		 * own key, which isViewFromObject matches by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
