/*
 * Supplies one page of the home banner: createView makes a centre-cropped ImageView, and UpdateUI
 * loads the page's URL into it.
 */
package com.obtarel.whalebird.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One page of the home banner: an image loaded from its URL.
 */
public class BannerHolderView implements Holder<String> {

    /**
     * Set in createView, so UpdateUI must come after createView on the same holder.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // The image loader fetches and shows the picture in the background.
        ImageLoader.getInstance().displayImage(data, imageView);
    }
}
