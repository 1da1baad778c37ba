/*
 * Runs at process start: it loads the key, then opens or migrates the local database according to
 * the stored version, keeping the DbHelper in the static dbHelper. For versions 0 and 1 with an
 * existing database, it reads the favourites, closes and deletes the database, records version 2,
 * recreates and reopens it, and passes the favourites to FlickrHelper.check. Otherwise it creates
 * or opens the database and sets LOADED.
 */
package com.eldalia.dragonphotowallpapers;

import android.app.Application;

import com.eldalia.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class ThTeSoftApp extends Application{
    public static DbHelper dbHelper;
    /**
     * Polled by the splash screen's background task. It is set to true here only on the paths that
     * do not migrate favourites.
     */
    public static boolean LOADED = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.loadKey();
        if (Utils.getVersion(this) == 0) { // Old version
            dbHelper = new DbHelper(this);
            if (dbHelper.checkDataBase()) {
                try {
                    dbHelper.CreateDataBase();
                    dbHelper.openDataBase();
                    ArrayList<ImageItem> listImg = dbHelper.getLinkFavoriteVersion0();
                    dbHelper.close();
                    dbHelper.deleteDatabase();
                    // Version 2 is recorded before the database is recreated, so a failure in the
                    // recreate steps still leaves version 2 stored for the next launch.
                    Utils.setVersion(this, 2);
                    dbHelper.CreateDataBase();
                    dbHelper.openDataBase();
                    // The old favourites are handed over only after the fresh database is open.
                    FlickrHelper.check(listImg);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    dbHelper.CreateDataBase();
                    dbHelper.openDataBase();
                    LOADED = true;
                    Utils.setVersion(this, 2);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } else if (Utils.getVersion(this) == 1) {
            dbHelper = new DbHelper(this);
            //get database
            if (dbHelper.checkDataBase()) {
                try {
                    dbHelper.CreateDataBase();
                    dbHelper.openDataBase();
                    ArrayList<ImageItem> listImg = dbHelper.getLinkFavoriteVersion0();
                    dbHelper.close();
                    dbHelper.deleteDatabase();
                    Utils.setVersion(this, 2);
                    dbHelper.CreateDataBase();
                    dbHelper.openDataBase();
                    FlickrHelper.check(listImg);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    dbHelper.CreateDataBase();
                    dbHelper.openDataBase();
                    LOADED = true;
                    Utils.setVersion(this, 2);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        } else if(Utils.getVersion(this) == 2){
            dbHelper = new DbHelper(this);
            //get database
            if (dbHelper.checkDataBase()) {
                try {
                    dbHelper.openDataBase();
                    LOADED = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    dbHelper.CreateDataBase();
                    dbHelper.openDataBase();
                    LOADED = true;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

    }
}
