/*
 * Robolectric tests of the app's start: the application object and its database, migrating version
 * 0 favorites, the splash screen offline and after a failed load, and the first page it hands to
 * MainActivity. Server addresses are set by writing FlickrHelper.REST_URL and STATIC_URL, pointing
 * at either a FlickrServer over a temp folder or a PhotoServer. Servers are started before the
 * activity that reads those fields and stopped after waitFor reports the expected state.
 */
package com.eldalia.dragonphotowallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.eldalia.util.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Scanner;

import standin.flickr.FlickrServer;

public class StartTest extends AppTest {
    @Test
    public void appCreatesDatabaseAndSplashShowsLoadingImage() throws Exception {
        // By the time a test runs, the application has already stored version 2 and created its
        // database.
        assertTrue(app instanceof ThTeSoftApp);
        assertEquals(2, Utils.getVersion(app));
        assertTrue(ThTeSoftApp.dbHelper.checkDataBase());
        // The loading image must have both a drawable and a running animation. The test then waits
        // for the splash to end in a dialog.
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        ImageView loading = (ImageView) splash.findViewById(R.id.img_loading);
        assertNotNull(loading.getDrawable());
        assertNotNull(loading.getAnimation());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    @Test
    public void version0FavoritesAreMigratedThroughGetInfo() throws Exception {
        // FlickrServer serves a folder per photoset, so "set" holds a single photo copied from the
        // app's logo.
        File photos = Files.createTempDirectory("flickr").toFile();
        new File(photos, "set").mkdir();
        Files.copy(new File("src/main/res/drawable/ic_logoapp.png").toPath(), new File(photos, "set/dragon.png").toPath());
        FlickrServer server = FlickrServer.start(0, photos);
        FlickrHelper.REST_URL = server.getRestUrl();
        FlickrHelper.STATIC_URL = server.getStaticUrl();
        String json;
        // The "\\A" delimiter reads the whole response as one token. The jsonFlickrApi( wrapper
        // and the closing parenthesis are stripped to leave plain JSON.
        try (Scanner scanner = new Scanner(new URL(server.getRestUrl()
                + "method=flickr.photosets.getPhotos&photoset_id=set&format=json").openStream()).useDelimiter("\\A")) {
            json = scanner.next().replace("jsonFlickrApi(", "").replaceAll("\\)\\s*$", "");
        }
        JSONObject photo = new JSONObject(json).getJSONObject("photoset").getJSONArray("photo").getJSONObject(0);
        String kept = photo.getString("url_o");

        // The current database is replaced by an old favorite.db with only id and url columns. Its
        // second row's URL has the photo id swapped for 123, which the server does not know.
        ThTeSoftApp.dbHelper.close();
        ThTeSoftApp.dbHelper.deleteDatabase();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("favorite.db"), null);
        old.execSQL("CREATE TABLE favorite (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT)");
        old.execSQL("INSERT INTO favorite (url) VALUES (?), (?)", new Object[] { kept, kept.replace(photo.getString("id"), "123") });
        old.close();
        // Version 0 and LOADED false make the following onCreate run the startup migration again.
        // waitFor holds until it sets LOADED.
        Utils.setVersion(app, 0);
        ThTeSoftApp.LOADED = false;

        app.onCreate();
        waitFor(() -> ThTeSoftApp.LOADED);

        assertEquals(2, Utils.getVersion(app));
        ArrayList<ImageItem> favorites = ThTeSoftApp.dbHelper.getLinkFavorite();
        // Only the row whose photo still resolves is kept. Its thumb and detail links are rebuilt
        // from the static URL, "1/" and id_secret, with ".jpg" and "_b.jpg" suffixes.
        assertEquals(1, favorites.size());
        String link = server.getStaticUrl() + "1/" + photo.getString("id") + "_" + photo.getString("secret");
        assertEquals(kept, favorites.get(0).getUrl());
        assertEquals(link + ".jpg", favorites.get(0).getUrlThumb());
        assertEquals(link + "_b.jpg", favorites.get(0).getUrlDetail());
        byte[] bytes = Files.readAllBytes(new File(photos, "set/dragon.png").toPath());
        // Both rebuilt links must serve exactly the bytes of the copied file.
        for (String url : new String[] { favorites.get(0).getUrlThumb(), favorites.get(0).getUrlDetail() })
            try (InputStream in = new URL(url).openStream()) {
                assertArrayEquals(bytes, in.readAllBytes());
            }
        server.stop();
    }

    @Test
    public void offlineSplashSaysNoNetworkAndOkFinishes() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Types 0 and 1 are ConnectivityManager's TYPE_MOBILE and TYPE_WIFI; both are marked
        // disconnected, so the splash sees no network.
        for (int type = 0; type <= 1; type++)
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No network connection.", shadowOf(dialog).getTitle());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedSplashTriesAgainAgainstTheStandIn() throws Exception {
        // Nothing listens on this port yet, so the first load fails and NUMBER_PAGE stays 0.
        int port = freePort();
        FlickrHelper.REST_URL = "http://127.0.0.1:" + port + "/services/rest/?";
        Robolectric.setupActivity(SplashScreenActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to connect to the server.", shadowOf(first).getMessage());
        assertEquals(0, FlickrHelper.NUMBER_PAGE);

        // The server starts on the same port before the retry, so the retry reaches it.
        FlickrServer server = FlickrServer.start(port, Files.createTempDirectory("flickr").toFile());
        click(first, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Reconnecting...", ShadowToast.getTextOfLatestToast());
        // Waits for a different dialog, which signals that the retry has finished. One page is
        // then counted, yet the empty folder still ends in the same message.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        server.stop();
        assertEquals(1, FlickrHelper.NUMBER_PAGE);
        assertEquals("Unable to connect to the server.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void splashHandsTheParsedFirstPageToMainActivity() throws Exception {
        PhotoServer server = new PhotoServer().use();
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        waitFor(splash::isFinishing);
        server.stop();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<ImageItem> page = (ArrayList<ImageItem>) intent.getSerializableExtra("firstPage");
        assertEquals(2, page.size());
        ImageItem item = page.get(1);
        assertEquals(server.url("/photos/p1_2_abcdefghij_o.jpg"), item.getUrl());
        assertEquals("https://farm3.staticflickr.com/7/p1_2_abcdefghij.jpg", item.getUrlThumb());
        assertEquals("https://farm3.staticflickr.com/7/p1_2_abcdefghij_b.jpg", item.getUrlDetail());
        assertEquals(640, item.getWidth());
        assertEquals(480, item.getHeight());
        // The name is the last path segment of url_o.
        assertEquals("p1_2_abcdefghij_o.jpg", item.getName());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null);
    }
}
