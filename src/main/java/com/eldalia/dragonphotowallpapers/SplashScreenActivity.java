/*
 * Shows a rotating loading image, stores the screen width and a banner height in Utils, and then,
 * if a mobile or Wi-Fi connection is up, runs getPage in the background. getPage waits up to about
 * 1.5 s for ThTeSoftApp.LOADED, fetches the first page of image links, and drops banner ads for
 * packages already installed. On success it starts mobile ads when an app ID is set, updates the
 * stored image count, finishes, and opens MainActivity with the first page. On failure a dialog
 * offers a retry with a fresh task. With no network, a dialog closes the activity.
 */
package com.eldalia.dragonphotowallpapers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.eldalia.util.Utils;

import java.util.ArrayList;

public class SplashScreenActivity extends Activity {
    /**
     * Static flag set back to true on each successful load, just before MainActivity is started.
     */
    public static boolean mFirstLoad = true;
    private ImageView imgLoading;
    private getPage getpage;
    /**
     * Image count from FlickrHelper.getNumberPage, read on the background thread and compared with
     * the stored count in onPostExecute.
     */
    private int photosonflickr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Utils.isXLargeScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.layout_splashscreen);
        imgLoading = (ImageView) findViewById(R.id.img_loading);
        Animation rotation = AnimationUtils.loadAnimation(SplashScreenActivity.this, R.anim.loading);
        imgLoading.startAnimation(rotation);
        Utils.WIDTH_SCREEN = getResources().getDisplayMetrics().widthPixels;
        // Width times 5/36 in integer math, then px to dp and back with the same factor, so the
        // value stays about the same. Example: 1080 px gives 150; at 480 dpi that is 50 dp, which
        // converts back to 150 px.
        Utils.HEIGHT_BANNER = (int) convertDpToPixel(convertPixelsToDp(Utils.WIDTH_SCREEN * 5 / 36));
        // When offline no task is created, so getpage stays null and onDestroy skips the cancel.
        if (isNetworkOnline()) {
            getpage = new getPage();
            getpage.execute();
        } else {
            alertDialogNetwork();
        }
    }

    /**
     * Divides by density / 160 (DENSITY_DEFAULT); at 480 dpi the factor is 3, so 150 px becomes 50 dp.
     */
    public float convertPixelsToDp(float px) {
        return px / ((float) getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Inverse of convertPixelsToDp: at 480 dpi the factor is 3, so 50 dp becomes 150 px.
     */
    public float convertDpToPixel(float dp) {
        return dp * ((float) getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the worker thread. AsyncTask then calls onCancelled instead of
        // onPostExecute, so a cancelled load never finishes or starts MainActivity.
        if (getpage != null)
            getpage.cancel(true);
        super.onDestroy();
    }

    private void alertDialogNetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog can't be dismissed by tapping outside it, so Ok is the only way out, and Ok
        // finishes the activity.
        builder.setCancelable(false);
        builder.setTitle("No network connection.");
        builder.setMessage("Could not find a network connection. Please check your network connection.");
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.show();
    }

    /**
     * Checks the mobile network, then Wi-Fi; any exception is reported as offline.
     */
    public boolean isNetworkOnline() {
        // Stays false when neither network reports CONNECTED, including when getNetworkInfo
        // returns null for that type.
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null
                    && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null
                        && netInfo.getState() == NetworkInfo.State.CONNECTED)
                    status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return status;
    }

    // Set the window pixel format for the background
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }

    // Get page :
    public class getPage extends AsyncTask<Void, Void, Boolean> {
        /**
         * Start time of the background run, used for the 1.5 s wait limit below.
         */
        long time = 0;
        /**
         * Stays null when NUMBER_PAGE is not positive; the return expression short-circuits before
         * calling size() on it.
         */
        private ArrayList<ImageItem> pageFirst;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            time = System.currentTimeMillis();
            photosonflickr = FlickrHelper.getNumberPage();
            // Polls every 200 ms until ThTeSoftApp sets LOADED or 1500 ms pass. An interrupt
            // during sleep is caught and printed, and the loop carries on.
            while (System.currentTimeMillis() - time < 1500) {
                if (ThTeSoftApp.LOADED) break;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (FlickrHelper.NUMBER_PAGE > 0) {
                pageFirst = FlickrHelper.getLinkOfPage(FlickrHelper.NUMBER_PAGE);
                // Same installed-package filter as the promoted-apps list, but applied in place to
                // the shared static listBanner from this background thread, so later readers see
                // only packages that aren't installed.
                if (FlickrHelper.isAds) {
                    ArrayList<InterAdItem> selected = new ArrayList<>();
                    for (int i = 0; i < FlickrHelper.listBanner.size(); i++) {
                        if (!Utils.isPackageInstalled(FlickrHelper.listBanner.get(i).getPackage(), SplashScreenActivity.this)) {
                            selected.add(FlickrHelper.listBanner.get(i));
                        }
                    }
                    FlickrHelper.listBanner.clear();
                    FlickrHelper.listBanner.addAll(selected);
                }
            }
            // True only when a page number exists and the first page holds at least one item.
            return (FlickrHelper.NUMBER_PAGE > 0 && pageFirst.size() > 0);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Ads are not initialised when the app ID is empty.
                if (FlickrHelper.ADMOB_APP_ID.length() > 0) {
                    MobileAds.initialize(SplashScreenActivity.this, FlickrHelper.ADMOB_APP_ID);
                }
                SplashScreenActivity.mFirstLoad = true;
                // With a stored count, only a rise is reported and saved. Example: stored 120,
                // server 135 gives a toast of "15 new images." and saves 135. An equal or lower
                // server count saves nothing. With no stored count (0 or less), the server count
                // is saved silently.
                if (FlickrHelper.getCurrentImage(SplashScreenActivity.this) > 0) {
                    int newimages = photosonflickr
                            - FlickrHelper.getCurrentImage(SplashScreenActivity.this);
                    if (newimages > 0) {
                        FlickrHelper.setCurrentImage(SplashScreenActivity.this,
                                photosonflickr);
                        Toast.makeText(
                                SplashScreenActivity.this,
                                "" + newimages
                                        + " new images.",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    FlickrHelper.setCurrentImage(SplashScreenActivity.this, photosonflickr);
                }
                finish();
                Intent intent = new Intent(SplashScreenActivity.this,
                        MainActivity.class);
                // The list goes through the putExtra(String, Serializable) overload, so each
                // ImageItem in it must be serializable when the intent is sent.
                intent.putExtra("firstPage", pageFirst);
                startActivity(intent);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
                builder.setMessage("Unable to connect to the server.")
                        .setCancelable(false)
                        .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Toast.makeText(SplashScreenActivity.this, "Reconnecting...", Toast.LENGTH_LONG).show();
                                // An AsyncTask can run only once, so a retry needs a new instance.
                                // It is stored in getpage so onDestroy cancels the current task.
                                getpage = new getPage();
                                getpage.execute();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }
}
