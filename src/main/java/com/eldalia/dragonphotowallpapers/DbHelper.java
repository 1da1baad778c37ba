package com.eldalia.dragonphotowallpapers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The favorites database. Version 0 stored only each favorite's url; version 2 also stores its
 * thumbnail and detail links and its size.
 */
public class DbHelper {
	private static final String DB_NAME = "favorite.db";
	private static final String TABLE = "favorite";
	private final File mFile;
	private SQLiteDatabase mDataBase;

	public DbHelper(Context context) {
		mFile = context.getDatabasePath(DB_NAME);
	}

	public boolean checkDataBase() {
		return mFile.exists();
	}

	/**
	 * Creates the version 2 database unless a database file is already there.
	 */
	public void CreateDataBase() throws IOException {
		if (checkDataBase())
			return;
		mFile.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mFile, null);
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,"
				+ " thumb TEXT, detail TEXT, width INTEGER, height INTEGER)");
		db.close();
	}

	public void openDataBase() throws IOException {
		mDataBase = SQLiteDatabase.openDatabase(mFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	public void close() {
		if (mDataBase != null)
			mDataBase.close();
	}

	public void deleteDatabase() {
		SQLiteDatabase.deleteDatabase(mFile);
	}

	/**
	 * Reads a version 0 database: only the url of each favorite is known.
	 */
	public ArrayList<ImageItem> getLinkFavoriteVersion0() {
		ArrayList<ImageItem> list = new ArrayList<ImageItem>();
		Cursor cursor = mDataBase.rawQuery("SELECT url FROM " + TABLE, null);
		while (cursor.moveToNext()) {
			ImageItem item = new ImageItem();
			item.setUrl(cursor.getString(0));
			list.add(item);
		}
		cursor.close();
		return list;
	}

	public ArrayList<ImageItem> getLinkFavorite() {
		ArrayList<ImageItem> list = new ArrayList<ImageItem>();
		Cursor cursor = mDataBase.rawQuery("SELECT id, url, thumb, detail, width, height FROM " + TABLE, null);
		while (cursor.moveToNext()) {
			ImageItem item = new ImageItem();
			item.setId(cursor.getInt(0));
			item.setUrl(cursor.getString(1));
			item.setUrlThumb(cursor.getString(2));
			item.setUrlDetail(cursor.getString(3));
			item.setWidth(cursor.getInt(4));
			item.setHeight(cursor.getInt(5));
			item.setTypeImage();
			item.setName();
			list.add(item);
		}
		cursor.close();
		return list;
	}

	public void insertLink(ImageItem item) {
		ContentValues values = new ContentValues();
		values.put("url", item.getUrl());
		values.put("thumb", item.getUrlThumb());
		values.put("detail", item.getUrlDetail());
		values.put("width", item.getWidth());
		values.put("height", item.getHeight());
		mDataBase.insert(TABLE, null, values);
	}

	public void deleteLink(int id) {
		mDataBase.delete(TABLE, "id = ?", new String[] { String.valueOf(id) });
	}
}
