package com.eldalia.dragonphotowallpapers;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.eldalia.util.Utils;
import com.ralvono.transformer.TransformerHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * Swipes through the photos of "listImage" from "position", with the chosen transition, and keeps
 * or downloads the photo shown.
 */
public class ViewImageActivity extends AppCompatActivity {
    private HackyViewPager mViewPager;
    private ArrayList<ImageItem> listImage;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Utils.isXLargeScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.layout_view_image);
        listImage = (ArrayList<ImageItem>) getIntent().getSerializableExtra("listImage");
        mViewPager = (HackyViewPager) findViewById(R.id.layout_view_image_viewpager);
        mViewPager.setAdapter(new ImagePagerAdapter());
        TransformerHelper.setTransformer(mViewPager);
        mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        findViewById(R.id.layout_view_image_btnfavorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThTeSoftApp.dbHelper.insertLink(listImage.get(mViewPager.getCurrentItem()));
                Toast.makeText(ViewImageActivity.this, "Added to favorites.", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.layout_view_image_btndownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DownloadTask().execute(listImage.get(mViewPager.getCurrentItem()));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return listImage.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_photo, container, false);
            Picasso.with(ViewImageActivity.this).load(listImage.get(position).getUrlDetail())
                    .into((PhotoView) page.findViewById(R.id.imageView));
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Saves the photo's original as FOLDER_MAIN/getName(); a failed download leaves no file.
     */
    private class DownloadTask extends AsyncTask<ImageItem, Void, Boolean> {
        @Override
        protected Boolean doInBackground(ImageItem... params) {
            File folder = new File(Utils.FOLDER_MAIN);
            folder.mkdirs();
            File file = new File(folder, params[0].getName());
            try {
                InputStream in = new URL(params[0].getUrl()).openStream();
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Toast.makeText(ViewImageActivity.this, result ? "Download complete." : "Download failed.",
                    Toast.LENGTH_LONG).show();
        }
    }
}
