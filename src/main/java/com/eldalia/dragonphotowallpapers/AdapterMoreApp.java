/*
 * Lists apps with an icon, a title and a status line. An item flagged by getMoreApp shows the
 * bundled app logo instead of its icon URL. Installed apps show a green OPEN in place of the gray
 * description.
 */
package com.eldalia.dragonphotowallpapers;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterMoreApp extends BaseAdapter {
	Context mContext;
	private ArrayList<MoreAppItem> mData;

	public AdapterMoreApp(Context context, ArrayList<MoreAppItem> mData) {
		this.mContext = context;
		this.mData = mData;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public MoreAppItem getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView tvTitle;
		TextView tvDescription;
		ImageView imgIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MoreAppItem item = getItem(position);
		ViewHolder holder;
		// A row is inflated once and its holder cached in the view tag for reuse.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_moreapp, parent, false);
			holder = new ViewHolder();
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.item_moreapp_imgv_icon);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.item_moreapp_text_title);
			holder.tvDescription = (TextView)convertView.findViewById(R.id.item_moreapp_text_description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getMoreApp true means the bundled ic_logoapp drawable is loaded; otherwise the icon is
		// loaded from the item's icon value.
		if(!item.getMoreApp()){
			Picasso.with(mContext)
			.load(item.getIcon()).into(holder.imgIcon);
		}else {
			Picasso.with(mContext)
					.load(R.drawable.ic_logoapp).into(holder.imgIcon);
		}
		// The title is set in both branches; only the status text and its colour depend on
		// getInstalled. Colours are reset on every bind, so recycled rows do not keep the previous
		// item's colour.
		if(item.getInstalled()){
			holder.tvTitle.setText(item.getTitle());
			holder.tvDescription.setText("OPEN");
			holder.tvDescription.setTextColor(Color.GREEN);
		}else {
			holder.tvTitle.setText(item.getTitle());
			holder.tvDescription.setText(item.getDescription());
			holder.tvDescription.setTextColor(Color.GRAY);
		}
		return convertView;
	}
}
