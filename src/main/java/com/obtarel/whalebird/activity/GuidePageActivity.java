/*
 * Shows four introduction pages in a ViewPager with one indicator dot per page, and the button on
 * the last page leaves the guide. Leaving stores first_use as "false" and then starts the push
 * service and TabActivity. On Android 6.0 and later this first needs READ_PHONE_STATE, so a
 * permission request with code 444 may come in between. If the permission is denied, a dialog lets
 * the user either continue anyway or open the app's settings page. onRestart moves on to
 * TabActivity once the activity is shown again. The inner adapter serves the prebuilt page views,
 * and PageChangeListener keeps the dots in step with the current page.
 */
package com.obtarel.whalebird.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.android.pushservice.PushManager;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.utils.MetaDataUtils;

import java.util.ArrayList;

public class GuidePageActivity extends Activity {

    private ViewPager viewPager;
    /**
     * Filled in onCreate before the adapter is built, because the adapter's constructor reads its
     * size to create the dots.
     */
    private ArrayList<View> pages;
    private IndicatorPagerAdapter pagerAdapter;
    private LinearLayout indicatorLayout;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);

        viewPager = (ViewPager) findViewById(R.id.guide_view_pager);
        indicatorLayout = (LinearLayout) findViewById(R.id.indicator);

        pages = new ArrayList<View>();

        // Inflated without a parent because the ViewPager adds each page view itself in
        // instantiateItem.
        View page0 = LayoutInflater.from(this).inflate(R.layout.fragment_guide_page0, null);

        View page1 = LayoutInflater.from(this).inflate(R.layout.fragment_guide_page1, null);

        View page2 = LayoutInflater.from(this).inflate(R.layout.fragment_guide_page2, null);

        View page3 = LayoutInflater.from(this).inflate(R.layout.fragment_guide_page3, null);
        // Only the last page's button is wired here, and it is the one path into finishGuide.
        Button btn = (Button) page3.findViewById(R.id.begin_btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishGuide();
            }
        });

        pages.add(page0);
        pages.add(page1);
        pages.add(page2);
        pages.add(page3);

        // This must follow the four pages.add calls: the constructor adds the dots once, based on
        // the current size of pages.
        pagerAdapter = new IndicatorPagerAdapter(this, indicatorLayout);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * 回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 444:
                // grantResults[0] belongs to READ_PHONE_STATE, the first permission requested in
                // startMainActivity; the camera and storage results do not affect the outcome. An
                // empty result does nothing, and the guide stays open.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        PushManager.startWork(getApplicationContext(),
                                0,
                                MetaDataUtils.getMetaValue(this, "api_key"));

                        // 启动Tab页面
                        Intent intent = new Intent(GuidePageActivity.this, TabActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // Even after a denial, the dialog still lets the user go on to
                        // TabActivity.
                        showPermissionDialog("电话");
                    }
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 回调方法
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Any return after the activity was stopped, such as coming back from the settings page
        // opened by the dialog, goes straight on to TabActivity, whether or not the permission was
        // granted there.
        PushManager.startWork(getApplicationContext(),
                0,
                MetaDataUtils.getMetaValue(this, "api_key"));

        // 启动Tab页面
        Intent intent = new Intent(GuidePageActivity.this, TabActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Multiplies by density; at density 2.0, 20 gives 40.
     */
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.625, 20 dp
        // gives 52.5 + 0.5 = 53.
        return (int) (dp * scale + 0.5f);
    }

    private void finishGuide() {
        // The flag is written before any permission step, so it is saved whatever the request's
        // outcome.
        Whalebird.savePref("first_use", "false");
        startMainActivity();
    }

    /**
     * 打开app应用详情
     */
    private void openAppSettings() {
        Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI picks this app's own details page, where its permissions can be
        // switched on.
        appSettings.setData(Uri.parse("package:" + getPackageName()));
        startActivity(appSettings);
    }

    /**
     * 启动主页
     */
    private void startMainActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only READ_PHONE_STATE is checked, but the camera and storage permissions are
            // requested with it under code 444, and onRequestPermissionsResult handles the answer.
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 444);
            } else {
                PushManager.startWork(getApplicationContext(),
                        0,
                        MetaDataUtils.getMetaValue(this, "api_key"));

                // 启动Tab页面
                Intent intent = new Intent(GuidePageActivity.this, TabActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            PushManager.startWork(getApplicationContext(),
                    0,
                    MetaDataUtils.getMetaValue(this, "api_key"));

            // 启动Tab页面
            Intent intent = new Intent(GuidePageActivity.this, TabActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The dialog cannot be dismissed, so the user must choose. 知道了 goes on to TabActivity without
     * the permission. 设置 opens the settings page and leaves this activity stopped until onRestart.
     */
    private void showPermissionDialog(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("当前应用权限不足。\n\n可点击\"设置\"-\"权限\"-打开应用相关权限。\n\n最后点击两次后退按钮，即可返回。");
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PushManager.startWork(getApplicationContext(),
                        0,
                        MetaDataUtils.getMetaValue(GuidePageActivity.this, "api_key"));

                // 启动Tab页面
                Intent intent = new Intent(GuidePageActivity.this, TabActivity.class);
                startActivity(intent);
                finish();
            }
        });

        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Only page selection is forwarded, so the dot moves once a swipe settles, while scroll
     * progress is ignored.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            pagerAdapter.selectIndicator(arg0);
        }
    }

    class IndicatorPagerAdapter extends PagerAdapter {

        private Context context;
        private LinearLayout indicator;

        public IndicatorPagerAdapter(Context context, LinearLayout indicator) {
            this.context = context;
            this.indicator = indicator;
            addIndicators(indicator);
        }


        /**
         * 页面多于一个时添加指示点，每个点左右留出间距
         */
        public void addIndicators(LinearLayout indicator) {
            // A single page gets no dots. Each dot has 20 dp on both sides, so neighbouring dots
            // sit 40 dp apart. The first dot starts in the on state because the pager opens at
            // page 0.
            if (pages != null && pages.size() > 1) {
                int dp20 = dpToPx(context, 20);
                for (int i = 0; i < pages.size(); i++) {
                    ImageView point = new ImageView(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = dp20;
                    params.rightMargin = dp20;
                    point.setLayoutParams(params);
                    point.setImageResource(i == 0 ? R.drawable.indicator_on : R.drawable.indicator_off);
                    indicator.addView(point);
                }
            }
        }

        /**
         * Marks the dot of the selected page.
         */
        public void selectIndicator(int selectedIndex) {
            // Child i of the indicator layout is taken as the dot for page i and cast to
            // ImageView.
            for (int i = 0; i < indicator.getChildCount(); i++) {
                ImageView point = (ImageView) indicator.getChildAt(i);
                point.setImageResource(i == selectedIndex ? R.drawable.indicator_on : R.drawable.indicator_off);
            }
        }

        /**
         * The view is only detached; pages keeps it, so instantiateItem can add the same instance
         * again later.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(pages.get(arg1));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pages.get(arg1));
            // The page view itself serves as the key object, which is why isViewFromObject
            // compares by identity.
            return pages.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no pager state.
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }
    }
}
