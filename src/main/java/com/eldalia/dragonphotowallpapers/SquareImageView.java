/*
 * An ImageView whose measured height follows its measured width: equal on phones, and 5/4 of the
 * width on tablets, as decided by Utils.isTablet when the view is built.
 */
package com.eldalia.dragonphotowallpapers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.eldalia.util.Utils;

public class SquareImageView extends ImageView {
    private boolean tablet = false;

    public SquareImageView(Context context) {
        super(context);
        tablet = Utils.isTablet(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tablet = Utils.isTablet(context);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tablet = Utils.isTablet(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width the parent allows is kept; on a tablet a width of 400 px gives a height of 500
        // px.
        setMeasuredDimension(getMeasuredWidth(), tablet ? getMeasuredWidth() * 5 / 4 : getMeasuredWidth());
    }

}
