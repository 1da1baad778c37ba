/*
 * Fills a grid or list with square thumbnails from a list of ImageItem, reusing rows through a
 * view holder and loading each image with Picasso.
 */
package com.eldalia.dragonphotowallpapers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterImageMain extends BaseAdapter {
	Context mContext;
	private ArrayList<ImageItem> mData;

	public AdapterImageMain(Context context, ArrayList<ImageItem> mData) {
		this.mContext = context;
		// The list is kept by reference, so the caller's later changes show after
		// notifyDataSetChanged.
		this.mData = mData;
	}

	public AdapterImageMain(Context context, ArrayList<ImageItem> mData, boolean Favorite) {
		this.mContext = context;
		this.mData = mData;

	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ImageItem getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		SquareImageView imgThumbnail;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageItem item = getItem(position);

		ViewHolder holder;
		// A row is inflated once and its holder cached in the view tag; recycled rows skip
		// findViewById.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_view, parent, false);
			holder = new ViewHolder();
			holder.imgThumbnail = (SquareImageView) convertView
					.findViewById(R.id.itemview_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Picasso cancels an earlier request for the same target, so a fast-scrolled recycled row
		// ends up with this item's image.
		Picasso.with(mContext)
				.load(item.getUrlThumb()).into(holder.imgThumbnail);
		return convertView;
	}
}
