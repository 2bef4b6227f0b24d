/*
 * Home screen with an advertisement banner, a one-row grid of shipping methods and an expandable
 * list of packages waiting for the user. Each request code maps in loadData to one UserAction
 * call, and the answers chain together. onCreateView sends 1002 (advertisements). Any answer with
 * data, or an error, leads to 1003 (shipping methods); with advertisements present this goes
 * through setupBanner first. Once the grid is built from 1003, logged-in users get 1001
 * (packages). A non-null 1001 answer sends 1004 (warehouse info, saved to preferences) while no
 * address is stored. Pull-to-refresh and a user-info event with status 1 send 1001 again.
 */
package com.obtarel.whalebird.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.sd.core.utils.ToastUtil;
import com.solveren.common.utils.EmptyChecker;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.activity.HelpActivity;
import com.obtarel.whalebird.activity.PackageDetailAbnormalActivity;
import com.obtarel.whalebird.activity.PackageDetailMainActivity;
import com.obtarel.whalebird.adapter.ShippingMethodAdapter;
import com.obtarel.whalebird.adapter.PackageExpandableAdapter;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.event.APPEvents;
import com.obtarel.whalebird.base.models.response.AdvertisementResponse;
import com.obtarel.whalebird.base.models.response.PackageResponse;
import com.obtarel.whalebird.base.models.response.ShippingMethodResponse;
import com.obtarel.whalebird.base.models.response.WharebirdInfoResponse;
import com.obtarel.whalebird.bean.Advertisement;
import com.obtarel.whalebird.bean.ShippingMethodPrice;
import com.obtarel.whalebird.utils.JsonUtils;
import com.obtarel.whalebird.widgets.QQRefreshHeader;
import com.obtarel.whalebird.widgets.RefreshLayout;
import com.obtarel.whalebird.widgets.BannerHolderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IndexFragment extends NetworkBaseFragment {

    private LinearLayout contentLayout, emptyLayout;
    private ExpandableListView expandableListView;
    private ConvenientBanner banner;
    private Button slideButton;
    private GridView gridView;

    /**
     * Stays null until a successful package answer. Group clicks can only come from the adapter
     * built from it, so the group listener never sees it null.
     */
    private List<String> groupTitles = null;
    private List<List<com.obtarel.whalebird.bean.Package>> groupChildren = null;
    private PackageExpandableAdapter packageAdapter;
    private List<Advertisement> advertisements;
    private List<String> bannerUrls;
    /**
     * Assigned only when a 1003 answer or error arrives. setupShippingGrid reads its size, so it
     * must not run before that.
     */
    private List<ShippingMethodPrice> shippingMethods;


    public IndexFragment() {
        // 默认轮播图片地址
        String[] bannerImages = {"http://www.8kmm.com/UploadFiles/2012/8/201208140920132659.jpg",
                "http://f.hiphotos.baidu.com/image/h%3D200/sign=1478eb74d5a20cf45990f9df460b4b0c/d058ccbf6c81800a5422e5fdb43533fa838b4779.jpg",
                "http://f.hiphotos.baidu.com/image/pic/item/09fa513d269759ee50f1971ab6fb43166c22dfba.jpg"};
    }

    public static IndexFragment newInstance() {
        return new IndexFragment();
    }

    /**
     * Builds the grid once the shipping list is known and then hands the chain on to the package
     * request. The grid width is (column + spacing) × count in pixels. For example, if dpToPx
     * gives 230 for 115 dp and 20 for 10 dp, four methods make (230 + 20) × 4 = 1000 px across
     * four columns. With zero methods, both the width and the column count are 0.
     */
    private void setupShippingGrid() {
        int columnWidth = com.solveren.common.utils.DensityUtils.dpToPx(getActivity(), 115.0F); // 单个宽度
        int divideWidth = com.solveren.common.utils.DensityUtils.dpToPx(getActivity(), 10.0F); // 间隔宽度
        int allWidth = (columnWidth + divideWidth) * shippingMethods.size(); // 总宽度

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                allWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        gridView.setLayoutParams(params);

        gridView.setColumnWidth(columnWidth);
        gridView.setHorizontalSpacing(divideWidth);
        // With no stretching and as many columns as items, all methods sit on a single row at the
        // fixed width.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(shippingMethods.size());

        // 设置Selector不显示点击效果
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        ShippingMethodAdapter adapter = new ShippingMethodAdapter(getContext(), shippingMethods);
        gridView.setAdapter(adapter);

        // Registered here, so package rows respond only after the shipping list request has
        // answered, even with no methods.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                String packageId = packageAdapter.getChild(groupPosition, childPosition).getPackageId();
                String showStatus = packageAdapter.getChild(groupPosition, childPosition).getShowStatus();
                String sendCode = packageAdapter.getChild(groupPosition, childPosition).getSendCode();

                Intent intent = new Intent();
                intent.putExtra("packageid", packageId);
                intent.putExtra("showstatus", showStatus);
                intent.putExtra("sendcode", sendCode);
                try {
                    // The chosen package is stored as JSON under "package" before a detail screen
                    // opens. If serialising fails, the exception is only logged and the screen
                    // still opens.
                    Whalebird.savePref("package", JsonUtils.toJson(packageAdapter.getChild(groupPosition, childPosition)));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Status "0" through "3" opens the abnormal-detail screen. Every other status
                // opens the main detail screen.
                if (showStatus.equals("0")
                        || showStatus.equals("1")
                        || showStatus.equals("2")
                        || showStatus.equals("3")) {
                    intent.setClass(getActivity(), PackageDetailAbnormalActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(getActivity(), PackageDetailMainActivity.class);
                    startActivity(intent);
                }
                return false;
            }
        });

        // Grid view
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a method with an empty introduceUrl does nothing. Otherwise its Chinese
                // name and URL go to HelpActivity.
                if (!EmptyChecker.isEmpty(shippingMethods.get(position).getIntroduceUrl())) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), HelpActivity.class);
                    intent.putExtra("showTitle", shippingMethods.get(position).getShippingMethodCnName());
                    intent.putExtra("showUrl", shippingMethods.get(position).getIntroduceUrl());
                    startActivity(intent);
                }
            }
        });

        // Logged-out users stop the chain here, and no package request is sent.
        if (Whalebird.isLoggedIn()) {
            showLoading("请求中...");
            sendRequest(1001);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, null);
        gridView = view.findViewById(R.id.shipping_list);
        contentLayout = view.findViewById(R.id.content_layout);
        emptyLayout = view.findViewById(R.id.empty_layout);
        slideButton = view.findViewById(R.id.slidingmenu_btn);

        expandableListView = view.findViewById(R.id.expandleview);
        // 将缺省的Indicator去掉，否则即使在item前加上图片也不能显示自定义的图片。
        expandableListView.setGroupIndicator(null);
        banner = view.findViewById(R.id.convenientBanner);

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Both branches return true, so every group click is consumed. Groups cannot be
                // collapsed by tapping and stay as expanded in onRequestSuccess.
                if (groupTitles.get(groupPosition).isEmpty()) {
                    return true;
                }
                return true;
            }
        });


        // 打开侧滑
        slideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new APPEvents.SlideEvent(true));
            }
        });

        // Paired with unregister in onDestroy, not onDestroyView, so a view recreated while the
        // fragment lives finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // 下拉刷新
        final RefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);
        if (refreshLayout != null) {
            refreshLayout.setRefreshListener(new RefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The refresh indicator closes after a 1000 ms delay. Then packages are
                    // re-requested without a loading dialog, which the 1001 handler dismisses
                    // anyway.
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.refreshComplete(); //刷新完毕
                            if (Whalebird.isLoggedIn()) {
                                sendRequest(1001);
                            }
                        }
                    }, 1000);
                }
            });
        }
        refreshLayout.setRefreshHeader(new QQRefreshHeader(getActivity()));
        refreshLayout.autoRefresh();

        // showLoading reuses an open dialog and only updates its message, so the chain shares one
        // dialog until a handler dismisses it.
        showLoading("请求中...");
        sendRequest(1002);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解除事件绑定
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(APPEvents.updateUserInfoEvent event) {
        // Only status 1 triggers a reload, and only for a logged-in user.
        if (event != null && event.getStatus() == 1) {
            if (Whalebird.isLoggedIn()) {
                sendRequest(1001);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner turns only while resumed: it stops here and restarts in onResume with a 5000
        // ms interval.
        banner.stopTurning(); //停止翻页
    }

    @Override
    public void onResume() {
        super.onResume();
        banner.startTurning(5000);
    }

    @Override
    public Object loadData(int what) {
        UserAction userAction = new UserAction(getActivity());
        if (what == 1001) {
            return userAction.getHomePagePackages(Whalebird.getPref("userId"),
                    Whalebird.getPref("userCode"));
        } else if (what == 1002) {
            return userAction.getAdvertisements(Whalebird.getPref("userId"),
                    Whalebird.getPref("userCode"));
        }else if (what == 1003) {
            return userAction.getShippingMethodList(Whalebird.getPref("userId"),
                    Whalebird.getPref("userCode"));
        }else if (what == 1004) {
            return userAction.getWharebirdInfo(Whalebird.getPref("userId"),
                    Whalebird.getPref("userCode"));
        }
        return super.loadData(what);
    }

    @Override
    public void onRequestSuccess(int what, Object data) {
        super.onRequestSuccess(what, data);
        switch (what) {
            case 1001:
                dismissLoading();
                if (data != null) {
                    PackageResponse packageResponse = (PackageResponse) data;

                    if ("success".equals(packageResponse.getProcessStatus())) {
                        // Rebuilt only here, so a failed answer leaves the shown groups and their
                        // titles in step.
                        groupTitles = new ArrayList<String>();
                        groupChildren = new ArrayList<List<com.obtarel.whalebird.bean.Package>>();
                        // An empty waiting list hides the content and shows the empty layout. Any
                        // adapter built earlier stays attached but out of sight.
                        if (packageResponse.getLanshouList().size() > 0) {
                            contentLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);

                            groupTitles.add("等待您处理");
                            groupChildren.add(packageResponse.getLanshouList());

                            packageAdapter = new PackageExpandableAdapter(getActivity(), groupTitles, groupChildren);
                            expandableListView.setAdapter(packageAdapter);
                            // 显示所有的Groups Expanded
                            int groupCount = expandableListView.getCount();
                            // Expands each group so the waiting packages show without a tap.
                            for (int i = 0; i < groupCount; i++) {
                                expandableListView.expandGroup(i);
                            }


                        } else {
                            contentLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ToastUtil.showText(getActivity(), packageResponse.getErrorMsg());
                    }
                }
                // Checked whenever the 1001 answer has data, whatever its status. Once 1004 saves
                // an address, later refreshes skip the warehouse request. A 1001 error never
                // reaches this check.
                if (EmptyChecker.isEmpty(Whalebird.getPref("whalebirdAddress"))) {
                    sendRequest(1004);
                }
                break;
            case 1002:
                dismissLoading();
                if (data != null) {
                    AdvertisementResponse advertisementResponse = (AdvertisementResponse) data;
                    if ("success".equals(advertisementResponse.getProcessStatus())) {
                        // A non-empty list goes through setupBanner, which sends 1003 itself. An
                        // empty list or a failure status sends it directly.
                        if (advertisementResponse.getAdvertisementList().size() > 0) {
                            advertisements = advertisementResponse.getAdvertisementList();
                            setupBanner();
                        } else{
                            // 广告内容为空，直接请求配送方式
                            showLoading("请求中...");
                            sendRequest(1003);
                        }
                    } else{
                        // 广告请求失败，直接请求配送方式
                        showLoading("请求中...");
                        sendRequest(1003);
                    }
                }
                break;
            case 1003:
                dismissLoading();
                if (data != null) {
                    // Reset before parsing, so a failed or empty response leaves an empty grid.
                    shippingMethods = new ArrayList<>();
                    ShippingMethodResponse shippingMethodResponse = (ShippingMethodResponse) data;
                    if ("success".equals(shippingMethodResponse.getProcessStatus())) {
                        if (shippingMethodResponse.getShippingmethodList().size() > 0) {
                            shippingMethods = shippingMethodResponse.getShippingmethodList();
                        }
                    }
                    // Runs only when the answer has data. A null answer builds no grid and sends
                    // no package request.
                    setupShippingGrid();
                }
                break;
            case 1004:
                if (data != null) {
                    WharebirdInfoResponse infoResponse = (WharebirdInfoResponse) data;
                    if ("success".equals(infoResponse.getProcessStatus())) {
                        Whalebird.savePref("whalebirdAddress", infoResponse.getWhalebirdAddress());
                        Whalebird.savePref("whalebirdPostCode", infoResponse.getWhalebirdPostCode());
                        Whalebird.savePref("whalebirdPhone", infoResponse.getWhalebirdPhone());
                        Whalebird.savePref("whalebirdName", infoResponse.getWhalebirdName());
                    }
                }
                // No dialog is opened for 1004. dismissLoading does nothing when none is showing.
                dismissLoading();
                break;
        }
    }

    /**
     * The banner pages hold each advertisement's imageUrl in list order, so a page position is
     * also the index into advertisements in the click listener. It is called only with a non-empty
     * list, so bannerUrls is always built before setPages.
     */
    private void setupBanner() {
        if (advertisements != null && advertisements.size() > 0) {
            bannerUrls = new ArrayList<>();
            for (int i = 0; i < advertisements.size(); i++) {
                bannerUrls.add(advertisements.get(i).getImageUrl());
            }
        }

        banner.setPages(new CBViewHolderCreator<BannerHolderView>() {
            @Override
            public BannerHolderView createHolder() {
                return new BannerHolderView();
            }
        }, bannerUrls)
                .setPageIndicator(new int[]{R.drawable.indicator_off, R.drawable.indicator_on})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (!EmptyChecker.isEmpty(advertisements.get(position).getContentUrl())) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), HelpActivity.class);
                            intent.putExtra("showTitle", advertisements.get(position).getAdTitle());
                            intent.putExtra("showUrl", advertisements.get(position).getContentUrl());
                            startActivity(intent);
                        }
                    }
                });

        showLoading("请求中...");
        sendRequest(1003);
    }

    @Override
    public void onRequestError(int what, int code, Object data) {
        // The base class shows the error toast; each case closes the loading dialog, and a failed
        // advertisement or shipping request still goes on along the chain.
        super.onRequestError(what, code, data);
        switch (what) {
            case 1001:
                dismissLoading();
                break;
            case 1002:
                dismissLoading();
                // 广告请求失败，直接请求配送方式
                showLoading("请求中...");
                sendRequest(1003);
                break;
            case 1003:
                dismissLoading();
                // An empty list gives a zero-width grid. setupShippingGrid still sends the package
                // request for logged-in users.
                shippingMethods = new ArrayList<>();
                setupShippingGrid();
                break;
            case 1004:
                dismissLoading();
                break;
        }
    }

}
