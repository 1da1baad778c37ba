/*
 * Robolectric tests for the "more apps" screen, the list shown on back press, and the banner and
 * ad-request behaviour of MainActivity. Each test first sets the static FlickrHelper fields, the
 * FILE_MORE file or the installed packages, and only then builds MainActivity through startMain.
 * The helpers fake what the app reads: install registers packages with the shadow package manager,
 * and promoted builds InterAdItem entries. tap, moreAppShown and request drive the activity and
 * read back its visible state. Intents the app starts are checked through getNextStartedActivity
 * instead of being launched.
 */
package com.eldalia.dragonphotowallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.eldalia.util.Utils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

public class MoreAppAndAdsTest extends AppTest {
    /**
     * An ApplicationInfo is attached as well as the PackageInfo, so the shadow package manager
     * lists the package as installed; the tests rely on such packages being left out of the
     * promoted lists.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * The title is set to the package name, and a null link is allowed for entries that are only
     * listed, not shown as a banner.
     */
    private static InterAdItem promoted(String packageName, String link) {
        InterAdItem item = new InterAdItem();
        item.setPackage(packageName);
        item.setTitle(packageName);
        item.setLink(link);
        return item;
    }

    /**
     * MainActivity needs a "firstPage" extra, so an empty list is passed. The latest alert dialog
     * after setup is the consent dialog. BUTTON_POSITIVE gives consent; BUTTON_NEGATIVE leaves
     * getAllowConsent false, as the non-personalized test checks.
     */
    private static MainActivity startMain(int consentButton) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("firstPage", new ArrayList<ImageItem>())).setup().get();
        click(ShadowAlertDialog.getLatestAlertDialog(), consentButton);
        return main;
    }

    /**
     * getLeft and getTop are relative to the RecyclerView, so x and y hit the row's centre in the
     * list's own coordinates; a row at top 0 with height 100 is tapped at y = 50. The UP event
     * comes 50 ms after DOWN, so the pair is a short tap.
     */
    private static void tap(RecyclerView list, View row) {
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Runs create and then prepare on a fresh menu, as the framework does, so visibility changes
     * made in onPrepareOptionsMenu are included.
     */
    private static boolean moreAppShown(MainActivity main) {
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.menu_moreapp).isVisible();
    }

    /**
     * createAdRequest is private, hence the reflection. The tests check the AdMobAdapter extras
     * bundle on the result: present after a non-personalized choice, absent after consent.
     */
    private static AdRequest request(MainActivity main) throws Exception {
        Method create = AdHelper.class.getDeclaredMethod("createAdRequest");
        create.setAccessible(true);
        return (AdRequest) create.invoke(new AdHelper(main));
    }

    @Test
    public void moreAppListsPromotedAppsNotInstalledAndFallsBackToTheWebStore() throws Exception {
        // The installed package is filtered out, leaving only com.example.game, so the adapter
        // counts 1.
        install("com.example.installed");
        FlickrHelper.listInter = new ArrayList<>(Arrays.asList(promoted("com.example.installed", null),
                promoted("com.example.game", null)));
        MainActivity main = startMain(AlertDialog.BUTTON_POSITIVE);
        assertTrue(moreAppShown(main));
        shadowOf(main).clickMenuItem(R.id.menu_moreapp);
        MoreAppActivity more = Robolectric.buildActivity(MoreAppActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) more.findViewById(R.id.layout_moreapp_recview);
        assertEquals(1, list.getAdapter().getItemCount());

        tap(list, list.getChildAt(0));
        assertEquals(Uri.parse("market://details?id=com.example.game"), shadowOf(more).getNextStartedActivity().getData());
        String web = "https://play.google.com/store/apps/details?id=com.example.game";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        tap(list, list.getChildAt(0));
        assertEquals(Uri.parse(web), shadowOf(more).getNextStartedActivity().getData());
    }

    @Test
    public void backListsTheMoreAppsFileThenThePublisherAndYesLeaves() throws Exception {
        install("com.example.installed");
        // The local String named app shadows the test's app field, so the package name is read
        // through this.app. Three entries are written: this app itself, an installed package and
        // com.example.game.
        String app = "{\"icon\":\"file:///icon.png\",\"title\":\"T\",\"description\":\"D\",\"packagename\":\"%s\"}";
        Files.write(Paths.get(FlickrHelper.FILE_MORE), ("{\"data\":[" + String.format(app, this.app.getPackageName())
                + "," + String.format(app, "com.example.installed") + "," + String.format(app, "com.example.game") + "]}").getBytes());
        MainActivity main = startMain(AlertDialog.BUTTON_POSITIVE);
        main.onBackPressed();
        ListView rows = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Only com.example.game survives the filtering. The second row is the publisher entry,
        // flagged by getMoreApp.
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(((MoreAppItem) rows.getAdapter().getItem(1)).getMoreApp());
        shadowOf(rows).performItemClick(0);
        assertEquals(Uri.parse("market://details?id=com.example.game"), shadowOf(main).getNextStartedActivity().getData());

        // Each onBackPressed opens a new dialog: row 1 searches the publisher's apps, and the
        // positive button of the third dialog finishes the activity.
        main.onBackPressed();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);
        assertEquals(Uri.parse("market://search?q=pub:" + Utils.PUBLISHER), shadowOf(main).getNextStartedActivity().getData());
        main.onBackPressed();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void brokenMoreAppsFileLeavesOnlyThePublisherRow() throws Exception {
        // The JSON is cut off mid-object, so nothing from the file is listed and only the
        // publisher row remains.
        Files.write(Paths.get(FlickrHelper.FILE_MORE), "{\"data\":[{\"title\":".getBytes());
        MainActivity main = startMain(AlertDialog.BUTTON_POSITIVE);
        main.onBackPressed();
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
    }

    @Test
    public void nonPersonalizedChoiceThenFailedAdsShowTheOwnRotatingBanner() throws Exception {
        PhotoServer server = new PhotoServer();
        // A nonzero banner height is set, own ads are enabled and one banner image is served by
        // PhotoServer. After the negative consent choice, the own banner (child 0) is expected to
        // be the only one shown.
        Utils.HEIGHT_BANNER = 50;
        FlickrHelper.isAds = true;
        FlickrHelper.listBanner = new ArrayList<>(Arrays.asList(promoted("com.example.promo", server.url("/photos/banner.png"))));
        MainActivity main = startMain(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ConsentAppSharedPreference.getAllowConsent(main));
        assertNotNull(request(main).getNetworkExtrasBundle(AdMobAdapter.class));
        FrameLayout banner = (FrameLayout) main.findViewById(R.id.llayout_banner);
        // Waits until the banner image has actually been requested before stopping the server.
        waitFor(() -> server.photosAsked.contains("/photos/banner.png"));
        server.stop();
        assertEquals(View.VISIBLE, banner.getChildAt(0).getVisibility());
        assertEquals(View.GONE, banner.getChildAt(1).getVisibility());
        assertEquals(View.GONE, banner.getChildAt(2).getVisibility());
        banner.getChildAt(0).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.promo"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void closingTheConsentFormUndecidedInTheEeaRequestsNonPersonalizedAds() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("firstPage", new ArrayList<ImageItem>())).setup().get();
        // Backing out of the consent dialog leaves the choice undecided. Idling the main looper
        // runs the posted handling, which ends in non-personalized requests.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ConsentAppSharedPreference.getAllowConsent(main));
        assertNotNull(request(main).getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void withoutOwnAdsEveryBannerStaysHidden() throws Exception {
        MainActivity main = startMain(AlertDialog.BUTTON_POSITIVE);
        // With isAds and the lists left unset, the menu entry is hidden and the request carries no
        // AdMobAdapter extras.
        assertFalse(moreAppShown(main));
        assertNull(request(main).getNetworkExtrasBundle(AdMobAdapter.class));
        waitFor(() -> true);
        FrameLayout banner = (FrameLayout) main.findViewById(R.id.llayout_banner);
        // All three banner children stay GONE.
        for (int i = 0; i < 3; i++)
            assertEquals(View.GONE, banner.getChildAt(i).getVisibility());
    }
}
