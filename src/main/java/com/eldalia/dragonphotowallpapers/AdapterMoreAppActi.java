/*
 * Binds a list of InterAdItem into a RecyclerView, each row showing an image loaded from the
 * item's link, a title and a description.
 */
package com.eldalia.dragonphotowallpapers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterMoreAppActi extends RecyclerView.Adapter<AdapterMoreAppActi.MyViewHolder> {
    private Context mContext;
    private ArrayList<InterAdItem> listMoreApp;

    /**
     * The stored context is not read by the binding code, which takes its context from the row's
     * views instead.
     */
    public void setContext(Context aContext) { mContext = aContext;}
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgIcon;
        public TextView tvTitle;
        public TextView tvDescription;
        /**
         * The row views are looked up once per holder, and RecyclerView reuses the holder for
         * later binds.
         */
        public MyViewHolder(View v) {
            super(v);
            imgIcon = (ImageView) v.findViewById(R.id.item_moreapp_imgv_icon);
            tvTitle = (TextView)v.findViewById(R.id.item_moreapp_text_title);
            tvDescription = (TextView)v.findViewById(R.id.item_moreapp_text_description);
        }
    }

    public AdapterMoreAppActi(ArrayList<InterAdItem> moreAppItems) {
        listMoreApp = moreAppItems;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_moreappacti, viewGroup, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        InterAdItem item =listMoreApp.get(i);
        // Uses the image view's own context, so binding works even when setContext was never
        // called.
        Picasso.with(myViewHolder.imgIcon.getContext())
                .load(item.getLink()).into(myViewHolder.imgIcon);
        myViewHolder.tvTitle.setText(item.getTitle());
        myViewHolder.tvDescription.setText(item.getDescription());
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null, since its size is read directly.
        return listMoreApp.size();
    }
}
