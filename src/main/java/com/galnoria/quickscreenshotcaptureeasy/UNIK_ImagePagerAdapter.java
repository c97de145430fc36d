/*
 * Serves a ViewPager one page per ImageView of the given list: instantiateItem attaches the view
 * at that position and returns it as the page key, so isViewFromObject can match by identity, and
 * destroyItem detaches it again.
 */
package com.galnoria.quickscreenshotcaptureeasy;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One page per ImageView, in the order of the list UNIK_Screenshots builds.
 */
public class UNIK_ImagePagerAdapter extends PagerAdapter {
	List<ImageView> images;

	public UNIK_ImagePagerAdapter(List<ImageView> images) {
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages reuse these same view objects, so a view must be removed before it is added again.
		ImageView imageView = images.get(position);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
