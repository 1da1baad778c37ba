/*
 * Static helpers and shared settings for the app. readfile() turns a JSON file of other apps into
 * MoreAppItem entries, isPackageInstalled() and the screen-size checks query the platform, and the
 * get/set pairs keep boolean flags and a version number in SharedPreferences. The public static
 * fields are global state for any caller to read or write. KEY comes from a native library, and it
 * is only filled once loadKey() has been called.
 */
package com.eldalia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;

import com.eldalia.dragonphotowallpapers.FlickrHelper;
import com.eldalia.dragonphotowallpapers.MoreAppItem;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
	/**
	 * The rate flag and the tutorial flag are both kept in this one preferences file, each under
	 * its own key.
	 */
	private static final String PREF_NAME_RATE = "rateapp";
	private static final String IS_RATE = "israte";
	private static final String TUTORIAL = "tutorial";
	public static int WIDTH_SCREEN;
	public static int HEIGHT_SCREEN;
	public static int HEIGHT_BANNER;
	public static final String PUBLISHER = "EldaLia";
	/**
	 * Computed once when the class is initialised, from the external storage root at that moment.
	 */
	public static final String FOLDER_MAIN = Environment
			.getExternalStorageDirectory() + "/TSDragonWallpapers";
	public static int TOTAL_LINK;
	public static int[] TIMER = {2000,4000,6000,8000};

	static {
		// Runs when Utils is first used, so any first use of this class fails if the native
		// library cannot be loaded, not only loadKey().
		System.loadLibrary("getKey");
	}

	/**
	 * Implemented in the native "getKey" library loaded by the static block above.
	 */
	private native static String getKey();

	/**
	 * Stays empty until loadKey() has run.
	 */
	public static String KEY = "";

	/**
	 * Maps the whole file read-only and decodes it with the device's default charset. It then
	 * expects an object whose "data" array holds entries with string fields icon, title,
	 * description and packagename. Any exception, such as a missing file, bad JSON or a missing
	 * field, is printed, and the entries gathered up to that point are returned. The result can be
	 * empty but is never null.
	 */
	public static ArrayList<MoreAppItem> readfile(Context context) {
		ArrayList<MoreAppItem> list = new ArrayList<MoreAppItem>();
		try {
			File f = new File(FlickrHelper.FILE_MORE);
			FileInputStream stream = new FileInputStream(f);
			String json = null;
			try {
				FileChannel fc = stream.getChannel();
				MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0,
						fc.size());
				json = Charset.defaultCharset().decode(bb).toString();
			} finally {
				stream.close();
			}
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject objData = jsonArray.getJSONObject(i);
				String icon = objData.getString("icon");
				String title = objData.getString("title");
				String description = objData.getString("description");
				String packagename = objData.getString("packagename");
				// The running app's own package is never listed.
				if (!packagename.equals(context.getPackageName())) {
					MoreAppItem item = new MoreAppItem();
					item.setIcon(icon);
					item.setTitle(title);
					item.setDescription(description);
					item.setPackageName(packagename, context);
					// Only items whose getInstalled() is false after setPackageName() are kept.
					if (!item.getInstalled())
						list.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns true when the package manager knows the package and false on NameNotFoundException.
	 * The fetched package info is discarded.
	 */
	public static boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Both ends are inclusive, and a new Random is made on every call. For randInt(0, 17), range
	 * is 18, nextInt(18) gives 0..17, and adding 0 leaves that. max must be at least min, so that
	 * range is positive and fits in an int.
	 */
	public static int randInt(int min, int max) {
		long range = (long) max - min + 1;
		return new Random().nextInt((int) range) + min;
	}

	/**
	 * Must run before KEY is read, or callers see the initial empty value.
	 */
	public static void loadKey() {
		KEY = getKey();
	}

	public static boolean isTablet(Context context) {
		// True for both large and xlarge screens.
		return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
	}

	/**
	 * Unlike isTablet, large screens do not count here, only xlarge.
	 */
	public static boolean isXLargeScreen(Context context) {
		return ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}

	/**
	 * False until setRateApp() has run for this install.
	 */
	public static boolean getRateApp(Context c) {
		SharedPreferences sp = c.getSharedPreferences(PREF_NAME_RATE,
				Context.MODE_PRIVATE);
		return sp.getBoolean(IS_RATE, false);
	}

	public static void setRateApp(Context c) {
		SharedPreferences sp = c.getSharedPreferences(PREF_NAME_RATE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(IS_RATE, true);
		// commit() writes synchronously, and its success result is ignored.
		editor.commit();
	}

	public static boolean getHideTutorial(Context c) {
		SharedPreferences sp = c.getSharedPreferences(PREF_NAME_RATE,
				Context.MODE_PRIVATE);
		return sp.getBoolean(TUTORIAL, false);
	}

	public static void HideTutorial(Context c) {
		SharedPreferences sp = c.getSharedPreferences(PREF_NAME_RATE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(TUTORIAL, true);
		editor.commit();
	}
	private static final String VERSION = "version";
	private static final String PREF_UPDATE = "update";
	/**
	 * Uses a separate "update" preferences file and returns 0 if no version was ever stored.
	 */
	public static int getVersion(Context c){
		SharedPreferences sp = c.getSharedPreferences(PREF_UPDATE,
				Context.MODE_PRIVATE);
		return sp.getInt(VERSION, 0);
	}
	public static void setVersion(Context c,int value){
		SharedPreferences sp = c.getSharedPreferences(PREF_UPDATE,
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(VERSION, value);
		editor.commit();
	}
}
