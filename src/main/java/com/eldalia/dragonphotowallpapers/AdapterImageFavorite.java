/*
 * Backs a list of favorite images, each row showing a thumbnail and a remove icon. Tapping the
 * icon opens a confirm dialog that previews the image. Confirming deletes the entry from
 * ThTeSoftApp.dbHelper and from the shared list, then refreshes the view.
 */
package com.eldalia.dragonphotowallpapers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.eldalia.util.Utils;

import java.util.ArrayList;

public class AdapterImageFavorite extends BaseAdapter {
	Context mContext;
	private ArrayList<ImageItem> mData;

	public AdapterImageFavorite(Context context, ArrayList<ImageItem> mData) {
		this.mContext = context;
		// The list is kept by reference, so removals made here also shrink the caller's list.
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
		// Ids are positions, so they shift after a removal.
		return position;
	}

	static class ViewHolder {
		ImageViewFavorite imgThumbnail;
		ImageView imgFavorite;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageItem item = getItem(position);

		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; its holder rides in the view
		// tag for later binds.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_view_favorite, parent, false);
			holder = new ViewHolder();
			holder.imgThumbnail = (ImageViewFavorite) convertView
					.findViewById(R.id.itemviewfavorite_image);
			holder.imgFavorite = (ImageView) convertView
					.findViewById(R.id.itemviewfavorite_imagefavorite);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Picasso.with(mContext)
				.load(item.getUrlThumb()).into(holder.imgThumbnail);
		// A new listener is set on every bind so a recycled row removes its current item, not the
		// one it first showed.
		holder.imgFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removeFavorite(item);
			}
		});

		return convertView;
	}

	private void removeFavorite(final ImageItem item) {
		// The dialog reuses the item_view layout as its preview area.
		View dialoglayout = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.item_view, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("Are you sure you want to remove this favorite photos?")
				.setView(dialoglayout)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The database row goes first, then the in-memory entry; remove(item)
						// drops the first equal element, and notifyDataSetChanged redraws the
						// list.
						ThTeSoftApp.dbHelper.deleteLink(item.getId());
						mData.remove(item);
						notifyDataSetChanged();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		final AlertDialog alertDialog = builder.create();
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				// The preview is looked up once the dialog is showing, when its content view is
				// attached.
				SquareImageView imgThumbnail = (SquareImageView) alertDialog
						.findViewById(R.id.itemview_image);
				Picasso.with(mContext)
						.load(item.getUrlThumb()).into(imgThumbnail);
			}
		});
		alertDialog.show();
	}

	/**
	 * Scales the height to the screen width minus the margin on both sides. For example, an image
	 * 800 wide and 600 high on a 1080 screen with a 10 margin gives width 1060 and height
	 * 600*1060/800 = 795. A zero width or height gives height 0. The view's layout params must be
	 * RelativeLayout params.
	 */
	private void resizeHeight(RecyclingImageView imgThumbnail, ImageItem item) {
		int height = 0;
		if (item.getHeight() != 0 && item.getWidth() != 0) {
			int padding = (int) mContext.getResources().getDimension(
					R.dimen.margin_image);
			int width = Utils.WIDTH_SCREEN - 2 * padding;
			height = (item.getHeight() * width) / item.getWidth();
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgThumbnail.getLayoutParams();
		params.height = height;
		imgThumbnail.setLayoutParams(params);
	}
}
