/*
 * Shows one image in a zoomable view and closes the hosting activity when the image is tapped. The
 * source string is set through setImageUrl, or restored from saved state, and is loaded once in
 * onCreateView. loadImage picks a source from the string's form: an http or https address goes
 * through the shared ImageLoader, a path to an existing file is decoded directly, and anything
 * else is decoded as Base64.
 */
package com.obtarel.whalebird.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.polites.android.GestureImageView;
import com.solveren.common.utils.EmptyChecker;
import com.obtarel.whalebird.R;

import java.io.File;

public class ImageViewFragment extends Fragment {
    private GestureImageView imageView;
    private ProgressBar progressBar;

    // 加载图片配置
    private DisplayImageOptions displayOptions;

    private String imageUrl;

    /**
     * Returns null when decoding fails. BitmapFactory.decodeByteArray also gives null without
     * throwing when the decoded bytes are not an image it can read.
     */
    public Bitmap decodeBase64(String input) {
        Bitmap bitmap = null;
        try {
            // Malformed input throws IllegalArgumentException, which is caught here and yields null.
            byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_imageview_layout, container, false);

        // Both a missing URI and a failed download show login_background. Caching is off in memory
        // and on disk, so each time the view is created the image is fetched again.
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.login_background)
                .showImageOnFail(R.drawable.login_background).cacheInMemory(false).cacheOnDisk(false).build();

        initViews(view);
        // imageUrl is set through setImageUrl before the view is created, or comes back from the
        // saved state when the system recreates the fragment.
        if (savedInstanceState != null) {
            imageUrl = savedInstanceState.getString("imageUrl");
        }
        loadImage(imageUrl);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "imageUrl" key that onCreateView reads back, so a recreated
        // fragment shows the same image.
        outState.putString("imageUrl", imageUrl);
    }

    /**
     * 初始化视图
     */
    private void initViews(View view) {
        progressBar = view.findViewById(R.id.progress);
        imageView = view.findViewById(R.id.image);

        // 点击图片关闭页面
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * 设置图片地址
     */
    public void setImageUrl(String url) {
        this.imageUrl = url;
    }


    /**
     * The url must be non-null, because startsWith is called on it first. The checks run in order:
     * scheme prefix, then existing file, then Base64. So a file path is never treated as Base64.
     */
    public void loadImage(String url){
        if (url.startsWith("http://") || url.startsWith("https://")) {
            ImageLoader.getInstance().displayImage(url, imageView, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The spinner is hidden only on completion. The failed and cancelled callbacks
                    // leave it showing, while the fallback image comes from displayOptions.
                    progressBar.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } else if (new File(url).isFile()) {
            // a picture sent from this device is shown from its file
            imageView.setImageBitmap(BitmapFactory.decodeFile(url));
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else{
            // 如果不是http或https开头，则按照base64解析数据
            if (EmptyChecker.isNotNull(decodeBase64(url))) {
                imageView.setImageBitmap(decodeBase64(url));
            }
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
