package com.eldalia.dragonphotowallpapers;

import android.content.Context;

import com.eldalia.util.Utils;

/**
 * A row of the more-apps list: an app from the more-apps file, or, with moreApp set, the row that
 * opens the publisher's page.
 */
public class MoreAppItem {
	private String icon;
	private String title;
	private String description;
	private String packageName;
	private boolean installed;
	private boolean moreApp;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * Also records whether that package is installed on this device.
	 */
	public void setPackageName(String packageName, Context context) {
		this.packageName = packageName;
		installed = Utils.isPackageInstalled(packageName, context);
	}

	public boolean getInstalled() {
		return installed;
	}

	public boolean getMoreApp() {
		return moreApp;
	}

	public void setMoreApp(boolean moreApp) {
		this.moreApp = moreApp;
	}
}
