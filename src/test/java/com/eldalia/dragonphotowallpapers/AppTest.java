package com.eldalia.dragonphotowallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import com.eldalia.util.Utils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: Robolectric has created ThTeSoftApp from the manifest; the app's statics
 * are set back, FOLDER_MAIN is made empty and lies under the external storage of this test, and
 * FlickrHelper points at a port where nothing answers, and at Flickr's photo host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected File folder;

    @Before
    public void resetApp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        FlickrHelper.REST_URL = "http://127.0.0.1:" + freePort() + "/services/rest/?";
        FlickrHelper.STATIC_URL = null;
        FlickrHelper.NUMBER_PAGE = 0;
        FlickrHelper.isAds = false;
        FlickrHelper.listBanner = null;
        FlickrHelper.listInter = null;
        folder = new File(Utils.FOLDER_MAIN);
        folder.mkdirs();
        for (File file : folder.listFiles())
            file.delete();
        ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().toPath());
    }

    protected static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Presses a dialog's button and runs what the dialog posts for it. */
    protected static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }
}
