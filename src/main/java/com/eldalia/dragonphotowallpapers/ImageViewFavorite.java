package com.eldalia.dragonphotowallpapers;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The thumbnail of a favorite, measured like the wallpaper grid's cells.
 */
public class ImageViewFavorite extends SquareImageView {
    public ImageViewFavorite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
