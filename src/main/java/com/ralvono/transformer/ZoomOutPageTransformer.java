package com.ralvono.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink to 85% and fade to half as they move away from the centre, and keep close to the
 * page in the middle.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View page, float position) {
		if (position < -1 || position > 1) {
			page.setAlpha(0);
			return;
		}
		float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
		page.setScaleX(scale);
		page.setScaleY(scale);
		// The scaled page is pulled towards the centre by the width that it lost.
		page.setTranslationX(-position * page.getWidth() * (1 - scale) / 2);
		page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
	}
}
