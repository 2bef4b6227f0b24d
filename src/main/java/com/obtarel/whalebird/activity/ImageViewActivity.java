/*
 * Full-screen image viewer that pages through the image paths passed in the intent, opening at the
 * one that was tapped. One ImageViewFragment is built per path and served by ImageFragmentAdapter.
 * The page listener pauses the fragment being left, resumes the one arriving and updates the
 * current/total counter, and onDestroy passes the teardown on to every fragment.
 */
package com.obtarel.whalebird.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.fragment.ImageViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看界面
 */

public class ImageViewActivity extends FragmentActivity {

    private ArrayList<String> imagePaths;  //存储图片路径的数组
    private List<Fragment> fragments;//存放各页面的Fragment
    private ViewPager viewPager;
    /**
     * Index of the page on screen; it is 0 when no clickedIndex is passed and is kept current by
     * onPageSelected.
     */
    private int currentIndex;
    private TextView indexText;
    private TextView totalText;


    /**==================================================================================================================
     **************************************           生命周期方法          *******************************************
     ===================================================================================================================*/
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setupPager reads imagePaths, so callers must pass images; clickedIndex is optional.
        Bundle data = getIntent().getExtras();
        if(data != null){
            if (data.containsKey("images")) {
                imagePaths = data.getStringArrayList("images");
            }

            if (data.containsKey("clickedIndex")) {
                currentIndex = data.getInt("clickedIndex");
            }
        }
        setContentView(R.layout.image_viewpage_layout);
        bindViews();
        setupPager();
    }

    @Override
    protected void onDestroy () {
        // Each fragment gets an explicit onDestroy call before the activity's own teardown.
        if (fragments.size() > 0) {
            for (Fragment item : fragments) {
                item.onDestroy();
            }
        }
        super.onDestroy();
    }

    /**
     * 绑定控件
     */
    protected void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indexText = (TextView) findViewById(R.id.choose);
        totalText = (TextView) findViewById(R.id.total);
    }

    /**
     * 填充viewpager,以及添加相应的监听事件
     */
    private void setupPager(){
        // The counter shows a 1-based current index over the total: clickedIndex 2 among 5 paths
        // shows 3 and /5.
        totalText.setText("/" + imagePaths.size());
        fragments = new ArrayList<>();
        // All fragments are created up front, and the offscreen limit equals the image count, so
        // every page stays alive and each position keeps the same instance.
        for (int i = 0; i < imagePaths.size(); i++) {
            ImageViewFragment imageFragment = new ImageViewFragment();
            String link = imagePaths.get(i);
            imageFragment.setImageUrl(link);
            fragments.add(imageFragment);
        }
        //告诉程序可能出现的屏外页数
        viewPager.setOffscreenPageLimit(imagePaths.size());
        viewPager.setAdapter(new ImageFragmentAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // currentIndex still holds the page shown before, which is paused here.
                fragments.get(currentIndex).onPause();
                currentIndex = arg0;
                indexText.setText("" + (currentIndex + 1));
                if (fragments.get(arg0).isAdded()) {
                    fragments.get(arg0).onResume();
                }
            }
        });
        // Jumps to the tapped image. The counter is set here as well because starting on page 0
        // fires no page change.
        viewPager.setCurrentItem(currentIndex);
        indexText.setText("" + (currentIndex + 1));
    }


    class ImageFragmentAdapter extends FragmentPagerAdapter{

        public ImageFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount(){
            return fragments.size();
        }

        @Override
        public Fragment getItem(int arg0){
            // Returns the prebuilt fragment for the position instead of creating one.
            return fragments.get(arg0);
        }

    }
}
