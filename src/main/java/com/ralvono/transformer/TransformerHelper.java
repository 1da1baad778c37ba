/*
 * Turns a numeric choice into a page transition on a HackyViewPager and keeps that choice across
 * runs. The index points into Name, and AdapterTransformer uses the same index to check the
 * matching list row. POSITION is the shared current choice: callers load it with
 * getPositionTransformer(), assign it, call setTransformer() to apply it, and call
 * setPositionTransformer() to save it. Choice 18 picks one of the other transitions at random on
 * each call.
 */
package com.ralvono.transformer;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldalia.dragonphotowallpapers.HackyViewPager;
import com.eldalia.dragonphotowallpapers.R;
import com.eldalia.util.Utils;
import com.ToxicBakery.viewpager.transforms.*;

public class TransformerHelper {
	private static final String PREF_NAME_TRANSFORMER = "transformer";

	/**
	 * Pairs a class with its simple name, which toString() returns as the display title.
	 */
	public static final class TransformerItem {

		final String title;

		final Class<?> clazz;

		public TransformerItem(Class<?> clazz) {
			this.clazz = clazz;

			title = clazz.getSimpleName();
		}

		@Override
		public String toString() {
			return title;
		}
	}

	/**
	 * Nineteen labels, indexed 0..18, matching the cases of setTransformer. The last one,
	 * "Random", is choice 18.
	 */
	public static String[] Name = new String[] { "Default", "Accordion",
			"Background To Foreground", "Cube In", "Cube Out", "Depth Page",
			"Draw From Back", "Flip Horizontal", "Flip Vertical",
			"Foreground To Background", "Parallax Page", "Rotate Down",
			"Rotate Up", "Stack", "Tablet", "Zoom In", "Zoom Out Page",
			"Zoom Out", "Random" };
	/**
	 * 16 is "Zoom Out Page", the same default that getPositionTransformer() falls back to.
	 */
	public static int POSITION = 16;
	private static final String POS = "position";

	/**
	 * Returns the stored choice, or 16 if none was saved; it does not update POSITION itself.
	 */
	public static int getPositionTransformer(Context c) {
		SharedPreferences sp = c.getSharedPreferences(PREF_NAME_TRANSFORMER,
				Context.MODE_PRIVATE);
		return sp.getInt(POS, 16);
	}

	/**
	 * Saves the current POSITION instead of taking a parameter, so POSITION must be assigned
	 * before this is called.
	 */
	public static void setPositionTransformer(Context c) {
		SharedPreferences sp = c.getSharedPreferences(PREF_NAME_TRANSFORMER,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(POS, POSITION);
		editor.commit();
	}

	/**
	 * Passes true as the first argument on every call, which reverses the pager's child drawing
	 * order. A value outside 0..18 matches no case and leaves the pager's transformer unchanged.
	 */
	@SuppressWarnings("deprecation")
	public static void setTransformer(HackyViewPager pager) {
		switch (POSITION) {
		case 0:
			pager.setPageTransformer(true, new DefaultTransformer());
			break;
		case 1:
			pager.setPageTransformer(true, new AccordionTransformer());
			break;
		case 2:
			pager.setPageTransformer(true, new BackgroundToForegroundTransformer());
			break;
		case 3:
			pager.setPageTransformer(true, new CubeInTransformer());
			break;
		case 4:
			pager.setPageTransformer(true, new CubeOutTransformer());
			break;
		case 5:
			pager.setPageTransformer(true, new DepthPageTransformer());
			break;
		case 6:
			pager.setPageTransformer(true, new DrawFromBackTransformer());
			break;
		case 7:
			pager.setPageTransformer(true, new FlipHorizontalTransformer());
			break;
		case 8:
			pager.setPageTransformer(true, new FlipVerticalTransformer());
			break;
		case 9:
			pager.setPageTransformer(true, new ForegroundToBackgroundTransformer());
			break;
		case 10:
			// Only the view with id imageView gets the parallax effect, using the two factors 1.5
			// and 1.8.
			pager.setPageTransformer(true, new ParallaxPageTransformer()
					.addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(
							R.id.imageView, 1.5f, 1.8f)));
			break;
		case 11:
			pager.setPageTransformer(true, new RotateDownTransformer());
			break;
		case 12:
			pager.setPageTransformer(true, new RotateUpTransformer());
			break;
		case 13:
			pager.setPageTransformer(true, new StackTransformer());
			break;
		case 14:
			pager.setPageTransformer(true, new TabletTransformer());
			break;
		case 15:
			pager.setPageTransformer(true, new ZoomInTransformer());
			break;
		case 16:
			pager.setPageTransformer(true, new ZoomOutPageTransformer());
			break;
		case 17:
			pager.setPageTransformer(true, new ZoomOutTranformer());
			break;
		case 18:
			// randInt(0, 17) can return 0, and setTransformerRandom has no case 0. So in 1 of 18
			// draws the current transformer stays in place, and DefaultTransformer is never picked
			// here.
			setTransformerRandom(pager,Utils.randInt(0, 17));
			break;
		default:
			break;
		}
	}
	/**
	 * Cases 1..17 set the same transformers as the matching cases in setTransformer. Any other
	 * value, including 0, changes nothing.
	 */
	@SuppressWarnings("deprecation")
	public static void setTransformerRandom(HackyViewPager pager,int position) {
		switch (position) {
		case 1:
			pager.setPageTransformer(true, new AccordionTransformer());
			break;
		case 2:
			pager.setPageTransformer(true, new BackgroundToForegroundTransformer());
			break;
		case 3:
			pager.setPageTransformer(true, new CubeInTransformer());
			break;
		case 4:
			pager.setPageTransformer(true, new CubeOutTransformer());
			break;
		case 5:
			pager.setPageTransformer(true, new DepthPageTransformer());
			break;
		case 6:
			pager.setPageTransformer(true, new DrawFromBackTransformer());
			break;
		case 7:
			pager.setPageTransformer(true, new FlipHorizontalTransformer());
			break;
		case 8:
			pager.setPageTransformer(true, new FlipVerticalTransformer());
			break;
		case 9:
			pager.setPageTransformer(true, new ForegroundToBackgroundTransformer());
			break;
		case 10:
			pager.setPageTransformer(true, new ParallaxPageTransformer()
					.addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(
							R.id.imageView, 1.5f, 1.8f)));
			break;
		case 11:
			pager.setPageTransformer(true, new RotateDownTransformer());
			break;
		case 12:
			pager.setPageTransformer(true, new RotateUpTransformer());
			break;
		case 13:
			pager.setPageTransformer(true, new StackTransformer());
			break;
		case 14:
			pager.setPageTransformer(true, new TabletTransformer());
			break;
		case 15:
			pager.setPageTransformer(true, new ZoomInTransformer());
			break;
		case 16:
			pager.setPageTransformer(true, new ZoomOutPageTransformer());
			break;
		case 17:
			pager.setPageTransformer(true, new ZoomOutTranformer());
			break;
		default:
			break;
		}
	}



}
