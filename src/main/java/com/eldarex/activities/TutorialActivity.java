/*
 * Shows a swipeable tutorial. Three drawable images are each wrapped in an ImageFragment, handed
 * through a TutorialAdapter to a ViewPager, and mirrored by a circle page indicator. The skip
 * button closes the activity, and the page-change callbacks are received but do nothing.
 */
package com.eldarex.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.eldarex.adapters.TutorialAdapter;
import com.eldarex.fragments.ImageFragment;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{

	List<ImageFragment> fragmentsList;
	List<Integer> imagesList;
	ViewPager viewPager;
	CirclePageIndicator mCirclePageIndicator;
	RelativeLayout skipBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_activity);
		viewPager = (ViewPager) findViewById(R.id.tutorial_activity_viewpager);
		mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.tutorial_activity_indicator);
		skipBtn = (RelativeLayout)findViewById(R.id.skip_btn);	
		skipBtn.setOnClickListener(this);
		// Resource ids in page order, so index 0 becomes the first tutorial page.
		imagesList = new ArrayList<Integer>();

		imagesList.add(0,R.drawable.onb_bg1);
		imagesList.add(1,R.drawable.onb2_bg);
		imagesList.add(2,R.drawable.onb3_bg);

		setCirclePageIndicator();
		mCirclePageIndicator.setOnPageChangeListener(this);
		// Must run before the adapter is built below, because it fills fragmentsList, which the
		// adapter receives.
		getImageFragments(imagesList);

		TutorialAdapter adapter = new TutorialAdapter(getSupportFragmentManager(),fragmentsList);
		viewPager.setAdapter(adapter);
		// Bound after setAdapter so the indicator can take its page count from the pager's
		// adapter.
		mCirclePageIndicator.setViewPager(viewPager);
	}

	/**
	 * Replaces fragmentsList with one ImageFragment per id, keeping the list order.
	 */
	private void getImageFragments(List<Integer> imagesList) {
		fragmentsList = new ArrayList<ImageFragment>();
		for(int i=0;i<imagesList.size();i++){
			ImageFragment f = new ImageFragment();
			f.setLink(imagesList.get(i));
			fragmentsList.add(f);
		}
	}

	public void setCirclePageIndicator() {
		// Converts a 6 dp radius to pixels, e.g. 6 * 2.0 = 12 px on a density 2.0 screen.
		mCirclePageIndicator.setRadius(6 * getResources().getDisplayMetrics().density);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// Only the skip button is handled; clicks from any other id fall through and do nothing.
		case R.id.skip_btn:
			finish();
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {

	}

	@Override
	public void onPageScrolled(int i, float v, int i1) {
	}

	@Override
	public void onPageSelected(int i) {
	}

}
