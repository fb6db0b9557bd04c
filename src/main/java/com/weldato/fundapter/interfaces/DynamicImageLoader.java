package com.weldato.fundapter.interfaces;

import android.widget.ImageView;

/**
 * Loads the image at a row's address into its bound ImageView.
 */
public interface DynamicImageLoader {
    void loadImage(String url, ImageView view);
}
