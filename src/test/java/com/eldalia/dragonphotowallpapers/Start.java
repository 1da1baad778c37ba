package com.eldalia.dragonphotowallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.eldalia.util.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.flickr.FlickrServer;

/**
 * The app's start, not a test: Robolectric creates ThTeSoftApp, then this launches the manifest's
 * launcher activity, runs the main looper until the splash has finished or shows a dialog, and
 * prints what the screen shows. The Flickr stand-in, also as the photo host, serves
 * -Dflickr.folder (an empty folder by default). Run: mvn -q test -Dtest=Start [-Dflickr.folder=DIR]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @BeforeClass
    public static void startFlickr() throws Exception {
        String folder = System.getProperty("flickr.folder");
        File root = folder != null ? new File(folder) : Files.createTempDirectory("flickr").toFile();
        FlickrServer server = FlickrServer.start(0, root);
        System.setProperty("flickr.rest", server.getRestUrl());
        System.setProperty("flickr.static", server.getStaticUrl());
        System.out.println("Flickr stand-in at " + server.getRestUrl() + " serving " + root.getAbsolutePath());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println(app.getClass().getSimpleName() + " started; stored version " + Utils.getVersion(app));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Screen: " + splash.getClass().getSimpleName());
        for (int i = 0; i < 300 && !splash.isFinishing() && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (ShadowToast.shownToastCount() > 0)
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null)
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null)
            System.out.println("Lands on: " + next.getComponent().getShortClassName());
    }
}
