package com.ralvono.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

/**
 * Moves chosen views of each page slower than the page itself: a view is held back by the page's
 * offset divided by its factor, the enter factor while the page comes in from the right and the
 * exit factor while it leaves to the left.
 */
public class ParallaxPageTransformer implements ViewPager.PageTransformer {
	private ArrayList<ParallaxTransformInformation> mViewsToParallax = new ArrayList<ParallaxTransformInformation>();

	public ParallaxPageTransformer addViewToParallax(ParallaxTransformInformation viewInfo) {
		mViewsToParallax.add(viewInfo);
		return this;
	}

	@Override
	public void transformPage(View page, float position) {
		if (position <= -1 || position >= 1) {
			return;
		}
		for (ParallaxTransformInformation info : mViewsToParallax) {
			View view = page.findViewById(info.resource);
			if (view != null) {
				float factor = position > 0 ? info.parallaxEnterFactor : info.parallaxExitFactor;
				view.setTranslationX(-position * page.getWidth() / factor);
			}
		}
	}

	public static class ParallaxTransformInformation {
		int resource;
		float parallaxEnterFactor;
		float parallaxExitFactor;

		public ParallaxTransformInformation(int resource, float parallaxEnterFactor, float parallaxExitFactor) {
			this.resource = resource;
			this.parallaxEnterFactor = parallaxEnterFactor;
			this.parallaxExitFactor = parallaxExitFactor;
		}
	}
}
