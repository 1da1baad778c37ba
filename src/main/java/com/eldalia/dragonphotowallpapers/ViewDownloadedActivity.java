/*
 * Shows one downloaded image file, named by the "pathimage" extra, in a zoomable PhotoView with a
 * banner ad and a button bar to set it as wallpaper, delete it or share it. Tapping the photo
 * toggles both the action bar and the button bar with animations, with mShow tracking which state
 * is on screen. Set-wallpaper and share pass a FileProvider content URI to a chooser and show a
 * toast only on RESULT_OK. Delete asks first, with a preview, then removes the file and returns
 * RESULT_OK. An interstitial is set up after a random delay from Utils.TIMER and shown on back
 * press, and the ad helper follows the activity lifecycle.
 */
package com.eldalia.dragonphotowallpapers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.eldalia.util.Utils;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ViewDownloadedActivity extends AppCompatActivity {
    /**
     * Request codes that onActivityResult uses to tell which chooser returned.
     */
    protected static final int REQUEST_CODE_SETWALLPAPER = 1;
    protected static final int REQUEST_CODE_SHARE = 2;
    private ImageView btnSetwallpaper;
    private ImageView btnTrash;
    private ImageView btnShare;
    private String mPath;
    private File mFile;
    /**
     * True while the action bar and button bar are showing; it starts true, so the first tap hides
     * them.
     */
    private boolean mShow = true;
    private PhotoView imageViewDownloaded;
    private Animation ShowAnimation;
    private Animation HideAnimation;
    private LinearLayout buttonBar;

    private AdHelper adHelper;
    private Handler handler;
    private Runnable runRequestAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Utils.isXLargeScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.layout_view_downloaded);
        btnSetwallpaper = (ImageView) findViewById(R.id.layout_view_downloaded_btnsetwallpaper);
        btnTrash = (ImageView) findViewById(R.id.layout_view_downloaded_btntrash);
        btnShare = (ImageView) findViewById(R.id.layout_view_downloaded_btnshare);
        imageViewDownloaded = (PhotoView) findViewById(R.id.imageViewDownloaded);
        buttonBar = (LinearLayout) findViewById(R.id.layout_);

        //  Show banner
        FrameLayout mFrameLayout = (FrameLayout) findViewById(R.id.llayout_banner_downloaded);
        adHelper = new AdHelper(this);
        adHelper.setupAdBanner(mFrameLayout, false);
        adHelper.showBanner();

        // Requires extras containing "pathimage": without extras getExtras() returns null, and a
        // missing key makes new File(null) throw NullPointerException.
        mPath = getIntent().getExtras().getString("pathimage");
        mFile = new File(mPath);
        // fit() waits until the view is measured, then the image is scaled to fit inside it
        // without cropping.
        Picasso.with(this).load(mFile).fit().centerInside().into(imageViewDownloaded);

        ShowAnimation = AnimationUtils.loadAnimation(this, R.anim.in_animation);
        ShowAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // The bar becomes visible when the in-animation starts so it can be seen sliding
                // in. The out-animation hides it only at its end so it stays on screen while
                // leaving.
                buttonBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });
        HideAnimation = AnimationUtils.loadAnimation(this, R.anim.out_animation);
        HideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                buttonBar.setVisibility(View.GONE);
            }
        });
        imageViewDownloaded.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // Each tap flips mShow and runs the matching animation.
                if (mShow) {
                    mShow = false;
                    getSupportActionBar().hide();
                    buttonBar.startAnimation(HideAnimation);
                } else {
                    mShow = true;
                    getSupportActionBar().show();
                    buttonBar.startAnimation(ShowAnimation);
                }
            }
        });
        btnSetwallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The authority must match a FileProvider declared in the manifest, and the file
                // must lie under its configured paths; otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri imageUri = FileProvider.getUriForFile(ViewDownloadedActivity.this,
                        "com.eldalia.dragonphotowallpapers.provider", mFile);
                // ACTION_ATTACH_DATA lets the user choose an app to use the image; the read grant
                // lets that app open the content URI.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(imageUri, "image/*");
                intent.putExtra("jpg", "image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(Intent.createChooser(intent, "Select"), REQUEST_CODE_SETWALLPAPER);
            }
        });
        btnTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteImage();
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a new File from mPath, which names the same file as mFile.
                Uri imageUri = FileProvider.getUriForFile(ViewDownloadedActivity.this, "com.eldalia.dragonphotowallpapers.provider",
                        new File(mPath));
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, imageUri);
                share.setType("image/jpeg");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(Intent.createChooser(share, "Share photo"), REQUEST_CODE_SHARE);
            }
        });
        handler = new Handler();
        runRequestAds = new Runnable() {
            @Override
            public void run() {
                adHelper.setupInterstitial();
            }
        };
        // Picks an index from 0 to TIMER.length - 1 and uses that entry as the delay in
        // milliseconds before the interstitial is set up.
        int i = Utils.randInt(0, Utils.TIMER.length - 1);
        handler.postDelayed(runRequestAds, Utils.TIMER[i]);
    }

    @Override
    public void onBackPressed() {
        if (adHelper != null) {
            // Runs before super.onBackPressed finishes the activity, so the interstitial is
            // requested while this screen is still open.
            adHelper.setOnBackPress();
            adHelper.showInterstitial();
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adHelper != null)
            adHelper.resume();
    }

    @Override
    public void onPause() {
        if (adHelper != null)
            adHelper.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adHelper != null)
            adHelper.destroy();
        if (handler != null)
            handler.removeCallbacks(runRequestAds);
        super.onDestroy();
    }

    private void deleteImage() {
        LayoutInflater factory = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; it holds the SquareImageView used as the preview in the dialog.
        final View view = factory.inflate(R.layout.item_view, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to delete this background?")
                .setView(view).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Deletes the file, then returns RESULT_OK to the activity that started this
                // screen and closes.
                mFile.delete();
                setResult(RESULT_OK);
                finish();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        final AlertDialog alertDialog = builder.create();
        // The preview is loaded in onShow because the dialog's views can only be found once it is
        // shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                SquareImageView itemImg = (SquareImageView) alertDialog.findViewById(R.id.itemview_image);
                Picasso.with(ViewDownloadedActivity.this).load(mFile).fit().centerInside().into(itemImg);
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results show nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SETWALLPAPER:
                    Toast.makeText(this, "Set wallpaper success.", Toast.LENGTH_LONG).show();
                    break;
                case REQUEST_CODE_SHARE:
                    Toast.makeText(this, "Shared Success.", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes directly, without going through onBackPressed, so no interstitial is
                // shown on this path.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
