/*
 * Shows a scrolling list of promoted apps taken from FlickrHelper.listInter, keeping only those
 * whose package is not installed on the device. Tapping a row opens that package's store page,
 * first through a market URI and, if no activity handles that, through a web URL. The entries are
 * copied into a new list before filtering, so the shared static list is left unchanged.
 */
package com.eldalia.dragonphotowallpapers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.eldalia.util.Utils;

import java.util.ArrayList;

public class MoreAppActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private AdapterMoreAppActi mAdapter;
    /**
     * The filtered entries; the adapter and the tap handler both index this same list, so a tapped
     * position maps straight to its entry.
     */
    private ArrayList<InterAdItem> appList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate: extra-large screens are locked to
        // landscape, all others to portrait.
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
        setContentView(R.layout.layout_moreapp);
        setTitle("More App");
        mRecyclerView = (RecyclerView) findViewById(R.id.layout_moreapp_recview);
        appList = new ArrayList<>();
        appList.addAll(FlickrHelper.listInter);

        // Only list apps that are not installed yet
        ArrayList<InterAdItem> selected = new ArrayList<>();
        // The kept entries are collected in a separate list and then copied back, so removal never
        // shifts indexes mid-loop; with 5 entries of which 2 are installed, appList ends with the
        // other 3 in their original order.
        for (int i = 0; i < appList.size(); i++){
            if(!Utils.isPackageInstalled(appList.get(i).getPackage(),this)){
                selected.add(appList.get(i));
            }
        }

        appList.clear();
        appList.addAll(selected);
        mAdapter = new AdapterMoreAppActi(appList);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        // The listener hands back the tapped row's position, which is used as an index into
        // appList.
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                try {
                    // If no app handles the market scheme, startActivity throws
                    // ActivityNotFoundException and the same package id is opened as a web page
                    // instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + appList.get(position).getPackage())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                            + appList.get(position).getPackage())));
                }
            }

            // Long presses are ignored.
            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The Up arrow behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
