package com.eldalia.dragonphotowallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import com.ralvono.transformer.DrawFromBackTransformer;
import com.ralvono.transformer.ParallaxPageTransformer;
import com.ralvono.transformer.TransformerHelper;
import com.ralvono.transformer.ZoomOutPageTransformer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import uk.co.senab.photoview.PhotoView;

public class MainActivityTest extends AppTest {
    private static ArrayList<ImageItem> items(PhotoServer server, String... names) {
        ArrayList<ImageItem> list = new ArrayList<>();
        for (String name : names) {
            ImageItem item = new ImageItem();
            item.setUrl(server.url("/photos/" + name));
            item.setUrlThumb(server.url("/photos/thumb_" + name));
            item.setUrlDetail(server.url("/photos/detail_" + name));
            item.setName();
            list.add(item);
        }
        return list;
    }

    /** Starts MainActivity as the splash does, with the first page, and dismisses the consent form. */
    private static MainActivity startMain(ArrayList<ImageItem> firstPage) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("firstPage", firstPage)).setup().get();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        return main;
    }

    private static GridView grid(Activity main) {
        return (GridView) main.findViewById(R.id.layout_main_gridview);
    }

    @Test
    public void gridShowsFirstPageAndAppendsLowerPagesDownTo1() throws Exception {
        PhotoServer server = new PhotoServer().use();
        FlickrHelper.NUMBER_PAGE = 3;
        MainActivity main = startMain(items(server, "a_o.jpg", "b_o.jpg"));
        GridView grid = grid(main);
        assertTrue(grid.getAdapter() instanceof AdapterImageMain);
        waitFor(() -> grid.getAdapter().getCount() == 6);
        Thread.sleep(300);
        shadowOf(main.getMainLooper()).idle();
        server.stop();
        assertEquals("[2, 1]", server.pagesAsked.toString());
        assertEquals(server.url("/photos/p1_2_abcdefghij_o.jpg"), ((ImageItem) grid.getAdapter().getItem(5)).getUrl());
    }

    private static Object transformer(ViewPager pager) throws Exception {
        Field field = ViewPager.class.getDeclaredField("mPageTransformer");
        field.setAccessible(true);
        return field.get(pager);
    }

    @Test
    public void tappedImageOpensViewerThatKeepsAndDownloadsIt() throws Exception {
        PhotoServer server = new PhotoServer();
        MainActivity main = startMain(items(server, "a_o.jpg", "b_o.jpg"));
        grid(main).performItemClick(null, 1, 1);
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.layout_view_image_viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(transformer(pager) instanceof ZoomOutPageTransformer);
        assertTrue(pager.findViewById(R.id.imageView) instanceof PhotoView);
        waitFor(() -> server.photosAsked.contains("/photos/detail_b_o.jpg"));

        viewer.findViewById(R.id.layout_view_image_btnfavorite).performClick();
        assertEquals(server.url("/photos/b_o.jpg"), ThTeSoftApp.dbHelper.getLinkFavorite().get(0).getUrl());
        viewer.findViewById(R.id.layout_view_image_btndownload).performClick();
        waitFor(() -> "Download complete.".equals(ShadowToast.getTextOfLatestToast()));
        server.stop();
        assertEquals("jpeg bytes", new String(Files.readAllBytes(new File(folder, "b_o.jpg").toPath())));
    }

    @Test
    public void failedDownloadLeavesNoFile() throws Exception {
        PhotoServer server = new PhotoServer();
        ArrayList<ImageItem> list = items(server, "missing_o.jpg");
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class,
                new Intent().putExtra("listImage", list)).setup().get();
        viewer.findViewById(R.id.layout_view_image_btndownload).performClick();
        waitFor(() -> "Download failed.".equals(ShadowToast.getTextOfLatestToast()));
        server.stop();
        assertFalse(new File(folder, "missing_o.jpg").exists());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void favoritesOpenTheViewerAndStayRemovedAfterRestart() throws Exception {
        PhotoServer server = new PhotoServer();
        ThTeSoftApp.dbHelper.insertLink(items(server, "fav_o.jpg").get(0));
        MainActivity main = startMain(items(server, "a_o.jpg"));
        shadowOf(main).clickMenuItem(R.id.menu_favorites);
        GridView grid = grid(main);
        assertTrue(grid.getAdapter() instanceof AdapterImageFavorite);
        grid.performItemClick(null, 0, 0);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(server.url("/photos/fav_o.jpg"),
                ((ArrayList<ImageItem>) viewer.getSerializableExtra("listImage")).get(0).getUrl());

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.itemviewfavorite_imagefavorite).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, grid.getAdapter().getCount());
        app.onCreate();
        assertEquals(0, ThTeSoftApp.dbHelper.getLinkFavorite().size());
        shadowOf(main).clickMenuItem(R.id.menu_wallpapers);
        assertEquals(1, grid.getAdapter().getCount());
        server.stop();
    }

    @Test
    public void downloadedFileIsSetSharedAndDeleted() throws Exception {
        File photo = new File(folder, "d_o.jpg");
        Files.write(photo.toPath(), "jpeg".getBytes());
        new File(folder, ".moreapp.json").createNewFile();
        MainActivity main = startMain(new ArrayList<ImageItem>());
        shadowOf(main).clickMenuItem(R.id.menu_downloaded);
        GridView grid = grid(main);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(photo.getPath(), intent.getStringExtra("pathimage"));

        ViewDownloadedActivity viewer = Robolectric.buildActivity(ViewDownloadedActivity.class, intent).setup().get();
        Uri uri = Uri.parse("content://com.eldalia.dragonphotowallpapers.provider/wallpapers/d_o.jpg");
        viewer.findViewById(R.id.layout_view_downloaded_btnsetwallpaper).performClick();
        Intent attach = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(uri, attach.getData());
        viewer.findViewById(R.id.layout_view_downloaded_btnshare).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        PhotoView photoView = (PhotoView) viewer.findViewById(R.id.imageViewDownloaded);
        View bar = viewer.findViewById(R.id.layout_);
        photoView.getOnPhotoTapListener().onPhotoTap(photoView, 0.5f, 0.5f);
        shadowOf(viewer.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(viewer.getSupportActionBar().isShowing());
        assertEquals(View.GONE, bar.getVisibility());
        photoView.getOnPhotoTapListener().onPhotoTap(photoView, 0.5f, 0.5f);
        shadowOf(viewer.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(viewer.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, bar.getVisibility());

        viewer.findViewById(R.id.layout_view_downloaded_btntrash).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(photo.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void pickedTransitionIsStoredRestoredAndAppliedByTheViewer() throws Exception {
        PhotoServer server = new PhotoServer();
        MainActivity main = startMain(items(server, "a_o.jpg"));
        shadowOf(main).clickMenuItem(R.id.menu_transition);
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertTrue(((CheckedTextView) list.getAdapter().getView(16, null, list)).isChecked());
        shadowOf(list).performItemClick(6);
        assertEquals(6, TransformerHelper.POSITION);

        TransformerHelper.POSITION = 16;
        MainActivity restarted = startMain(items(server, "a_o.jpg"));
        assertEquals(6, TransformerHelper.POSITION);
        grid(restarted).performItemClick(null, 0, 0);
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class,
                shadowOf(restarted).getNextStartedActivity()).setup().get();
        assertTrue(transformer((ViewPager) viewer.findViewById(R.id.layout_view_image_viewpager)) instanceof DrawFromBackTransformer);
        server.stop();
    }

    @Test
    public void randomTransitionKeepsToTheEighteenEffects() throws Exception {
        HackyViewPager pager = new HackyViewPager(app, null);
        Set<Class<?>> effects = new HashSet<>();
        for (TransformerHelper.POSITION = 0; TransformerHelper.POSITION < 18; TransformerHelper.POSITION++) {
            TransformerHelper.setTransformer(pager);
            effects.add(transformer(pager).getClass());
        }
        assertEquals(18, effects.size());
        Set<Class<?>> drawn = new HashSet<>();
        TransformerHelper.POSITION = 18;
        for (int i = 0; i < 400; i++) {
            TransformerHelper.setTransformer(pager);
            drawn.add(transformer(pager).getClass());
        }
        // A draw of 0 keeps the effect in place, so Default is never drawn: the other 17 are.
        assertTrue(effects.containsAll(drawn));
        assertEquals(17, drawn.size());
    }

    @Test
    public void writtenTransformersMoveScaleAndFadeFromMinus1To1() {
        FrameLayout page = new FrameLayout(app);
        View image = new View(app);
        image.setId(R.id.imageView);
        page.addView(image);
        page.layout(0, 0, 100, 100);
        new ZoomOutPageTransformer().transformPage(page, 1);
        assertEquals(0.85f, page.getScaleX(), 1e-4);
        assertEquals(0.5f, page.getAlpha(), 1e-4);
        assertEquals(-7.5f, page.getTranslationX(), 1e-4);
        new DrawFromBackTransformer().transformPage(page, 0.5f);
        assertEquals(0.875f, page.getScaleY(), 1e-4);
        assertEquals(0.5f, page.getAlpha(), 1e-4);
        assertEquals(-50f, page.getTranslationX(), 1e-4);
        new DrawFromBackTransformer().transformPage(page, 1.5f);
        assertEquals(0f, page.getAlpha(), 1e-4);
        ParallaxPageTransformer parallax = new ParallaxPageTransformer()
                .addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.imageView, 2f, 4f));
        parallax.transformPage(page, 0.5f);
        assertEquals(-25f, image.getTranslationX(), 1e-4);
        parallax.transformPage(page, -0.5f);
        assertEquals(12.5f, image.getTranslationX(), 1e-4);
    }
}
