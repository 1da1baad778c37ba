package com.ralvono.transformer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.eldalia.dragonphotowallpapers.R;

/**
 * Marks as checked the row whose index equals TransformerHelper.POSITION, so mData must follow the
 * order of TransformerHelper.Name.
 */
public class AdapterTransformer extends BaseAdapter {

	Context mContext;
	private String[] mData;

	public AdapterTransformer(Context mContext, String[] mData) {
		this.mContext = mContext;
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.length;
	}

	@Override
	public String getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Keep a reference to the views associated with each item in the ListView.
	 */
	static class ViewHolder {
		CheckedTextView tvTitle;
	}

	/**
	 * Provide a view which can be displayed in the ListView to represent the
	 * ListView item for the given position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		String title = getItem(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.item_single_choice, parent, false);
			ViewHolder vh = new ViewHolder();
			// item_single_choice must contain a CheckedTextView with this id, or setText below
			// throws.
			vh.tvTitle = (CheckedTextView) v
					.findViewById(R.id.text1);

			v.setTag(vh);
		}
		ViewHolder holder = (ViewHolder) v.getTag();
		holder.tvTitle.setText(title);
		// Both branches are needed because a recycled row keeps the checked state it last showed.
		if (position == TransformerHelper.POSITION) {
			holder.tvTitle.setChecked(true);
		} else {
			holder.tvTitle.setChecked(false);
		}

		return v;
	}

}
