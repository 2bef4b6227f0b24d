/*
 * Shows the user's packages grouped by delivery stage in an ExpandableListView whose groups are
 * all expanded after each load. The list is reloaded on pull-to-refresh, on a filter choice and on
 * a user-info event with status 1, each time only when the user is logged in. selectedFilter (0 to
 * 5) is the shared state: the filter popup sets it, loadData sends it with request 1001, and
 * onRequestSuccess uses it to decide which response lists become groups. A successful load
 * rebuilds the group lists and the adapter, saves the first package as JSON under the "package"
 * preference and, for filter 0, caches every package. Tapping a package saves it under the same
 * preference and opens one of two detail activities chosen by its showStatus.
 */
package com.obtarel.whalebird.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sd.core.utils.ToastUtil;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.activity.PackageDetailAbnormalActivity;
import com.obtarel.whalebird.activity.PackageDetailMainActivity;
import com.obtarel.whalebird.adapter.PackageExpandableAdapter;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.event.APPEvents;
import com.obtarel.whalebird.base.models.response.PackageResponse;
import com.obtarel.whalebird.bean.Package;
import com.obtarel.whalebird.utils.JsonUtils;
import com.obtarel.whalebird.utils.ListCache;
import com.obtarel.whalebird.widgets.QQRefreshHeader;
import com.obtarel.whalebird.widgets.RefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 包裹
 */
public class PackageFragment extends NetworkBaseFragment {
    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;

    private ExpandableListView packageList;
    private PackageExpandableAdapter packageAdapter;

    /**
     * Created under the name "packagelist"; written only when a load under filter 0 returns
     * packages.
     */
    private ListCache cache;

    /**
     * 0 shows every group; 1 to 5 each select one response list (waiting, lanshou, transportation,
     * delivered, return) in onRequestSuccess.
     */
    private int selectedFilter = 0;
    private TextView filterText;
    private PopupWindow filterPopup;
    private LinearLayout headerLayout;

    /**
     * Parallel to groupedPackages: the title at index i labels the package list at index i. Both
     * are null until the first successful load.
     */
    private List<String> groupTitles = null;
    private List<List<Package>> groupedPackages = null;

    public static PackageFragment newInstance() {
        return new PackageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.fragment_package, null);
        filterText = (TextView) inflate.findViewById(R.id.tv_filter);
        headerLayout = (LinearLayout) inflate.findViewById(R.id.ll_header);

        contentLayout = (LinearLayout) inflate.findViewById(R.id.ll_package_content);
        emptyLayout = (LinearLayout) inflate.findViewById(R.id.ll_package_empty);

        packageList = (ExpandableListView) inflate.findViewById(R.id.lv_package);
        // Removes the default expand/collapse arrow, since groups are never collapsed by the user.
        packageList.setGroupIndicator(null);

        cache = new ListCache(getActivity(), "packagelist");

        // Returning true consumes group clicks, so a tap on a header neither collapses nor expands
        // its group.
        packageList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                //屏蔽了分组展开功能
                if(groupTitles.get(groupPosition).isEmpty());

                return true;
            }
        });
        packageList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The tapped package is read from the adapter, so positions refer to the groups
                // built by the last successful load.
                String packageId = packageAdapter.getChild(groupPosition, childPosition).getPackageId();
                String showStatus = packageAdapter.getChild(groupPosition, childPosition).getShowStatus();
                String sendCode = packageAdapter.getChild(groupPosition, childPosition).getSendCode();

                Intent intent = new Intent();
                intent.putExtra("packageid", packageId);
                intent.putExtra("showstatus", showStatus);
                intent.putExtra("sendcode", sendCode);
                try {
                    // Overwrites the "package" preference with the tapped package; if JSON
                    // conversion throws IOException it is only logged and navigation still
                    // happens.
                    Whalebird.savePref("package", JsonUtils.toJson(packageAdapter.getChild(groupPosition, childPosition)));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Example: showStatus "2" opens the abnormal-detail activity, while "5" or any
                // other value opens the main detail activity.
                if(showStatus.equals("0") || showStatus.equals("1") ||showStatus.equals("2") || showStatus.equals("3")) {
                    intent.setClass(getActivity(), PackageDetailAbnormalActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(getActivity(), PackageDetailMainActivity.class);
                    startActivity(intent);
                }
                return false;
            }
        });


        filterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup(v);
            }
        });

        // Paired with unregister in onDestroy, so a view recreated while the same instance lives
        // finds it registered already.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Pull-to-refresh hides the header after 1000 ms and then reloads if the user is logged
        // in.
        final RefreshLayout refreshLayout = (RefreshLayout) inflate.findViewById(R.id.refresh_fpl);
        if (refreshLayout != null) {
            refreshLayout.setRefreshListener(new RefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.refreshComplete();
                            if(Whalebird.isLoggedIn())
                                sendRequest(1001);
                        }
                    }, 1000);
                }
            });
        }

        refreshLayout.setRefreshHeader(new QQRefreshHeader(getActivity()));
        refreshLayout.autoRefresh();
        // The first load is sent only for a logged-in user; otherwise the layouts stay as
        // inflated.
        if(Whalebird.isLoggedIn())
            sendRequest(1001);

        return inflate;
    }

    @Override
    public void onDestroy() {
        // Balances the register done in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, where sendRequest and the view updates run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(APPEvents.updateUserInfoEvent updateUserInfoEvent) {
        if (updateUserInfoEvent != null) {
            // Only status 1 triggers a reload; other statuses and logged-out users are ignored.
            if(updateUserInfoEvent.getStatus() == 1) {
                if (Whalebird.isLoggedIn()) {
                    sendRequest(1001);
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A new popup is built on each call; touching it or pressing back dismisses it and clears
     * filterPopup.
     */
    private void showFilterPopup(View anchorView) {
        // 处理popWindow 显示内容
        View contentView = createFilterMenu(anchorView);

        filterPopup = new PopupWindow(contentView, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        contentView.measure(0,0);

        int[] location = new int[2];

        anchorView.getLocationOnScreen(location);
        // Placed at the top of the window and shifted down by the header height plus 25 px; a 120
        // px header gives an offset of 145.
        filterPopup.showAtLocation(anchorView, Gravity.TOP, 0, headerLayout.getHeight()+25);

        filterPopup.setBackgroundDrawable(new BitmapDrawable());
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                    filterPopup = null;
                }
                return false;
            }
        });
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (filterPopup != null && filterPopup.isShowing()) {
                        filterPopup.dismiss();
                        filterPopup = null;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Inflates the filter menu, hides the current choice and wires each item to set the label and
     * selectedFilter, reload and close the popup.
     */
    private View createFilterMenu(View anchorView) {
        View popupView = LayoutInflater.from(getActivity()
                .getApplicationContext()).inflate(R.layout.popupmenu_packagefilter, null);

        TextView waitingFilter = (TextView) popupView.findViewById(R.id.item_filter_waiting);
        TextView fetchingFilter = (TextView) popupView.findViewById(R.id.item_filter_fetching);
        TextView transportFilter = (TextView) popupView.findViewById(R.id.item_filter_transportation);
        TextView deliveredFilter = (TextView) popupView.findViewById(R.id.item_filter_delivered);
        TextView allFilter = (TextView) popupView.findViewById(R.id.item_filter_all);
        TextView returnFilter = (TextView) popupView.findViewById(R.id.item_filter_return);

        // 隐藏当前选中的筛选项
        if(selectedFilter == 0)
            allFilter.setVisibility(View.GONE);
        else if(selectedFilter == 1) {
            waitingFilter.setVisibility(View.GONE);
        } else if(selectedFilter == 2) {
            fetchingFilter.setVisibility(View.GONE);
        } else if(selectedFilter == 3) {
            transportFilter.setVisibility(View.GONE);
        } else if(selectedFilter == 4) {
            deliveredFilter.setVisibility(View.GONE);
        } else if(selectedFilter == 5) {
            returnFilter.setVisibility(View.GONE);
        }

        // Each item handler differs only in its view and the value it stores; when logged out the
        // label and filter still change but no request is sent and the list keeps its old content.
        allFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterText.setText(allFilter.getText().toString());
                selectedFilter = 0;
                if(Whalebird.isLoggedIn()) {
                    // The loading indicator is dismissed by either result handler for request
                    // 1001.
                    showLoading("请求中...");
                    sendRequest(1001);
                }
                if (filterPopup!= null && filterPopup.isShowing()){
                    filterPopup.dismiss();
                    filterPopup = null;
                }
            }
        });

        fetchingFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterText.setText(fetchingFilter.getText().toString());
                selectedFilter = 2;
                if(Whalebird.isLoggedIn()) {
                    showLoading("请求中...");
                    sendRequest(1001);
                }
                if (filterPopup!= null && filterPopup.isShowing()){
                    filterPopup.dismiss();
                    filterPopup = null;
                }
            }
        });

        waitingFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterText.setText(waitingFilter.getText().toString());
                selectedFilter = 1;
                if(Whalebird.isLoggedIn()) {
                    showLoading("请求中...");
                    sendRequest(1001);
                }
                if (filterPopup!= null && filterPopup.isShowing()){
                    filterPopup.dismiss();
                    filterPopup = null;
                }
            }
        });

        transportFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterText.setText(transportFilter.getText().toString());
                selectedFilter = 3;
                if(Whalebird.isLoggedIn()) {
                    showLoading("请求中...");
                    sendRequest(1001);
                }
                if (filterPopup!= null && filterPopup.isShowing()){
                    filterPopup.dismiss();
                    filterPopup = null;
                }
            }
        });

        deliveredFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterText.setText(deliveredFilter.getText().toString());
                selectedFilter = 4;
                if(Whalebird.isLoggedIn()) {
                    showLoading("请求中...");
                    sendRequest(1001);
                }
                if (filterPopup!= null && filterPopup.isShowing()){
                    filterPopup.dismiss();
                    filterPopup = null;
                }
            }
        });

        returnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterText.setText(returnFilter.getText().toString());
                selectedFilter = 5;
                if(Whalebird.isLoggedIn()) {
                    showLoading("请求中...");
                    sendRequest(1001);
                }
                if (filterPopup!= null && filterPopup.isShowing()){
                    filterPopup.dismiss();
                    filterPopup = null;
                }
            }
        });
        return popupView;
    }

    @Override
    public Object loadData(int actionType) {
        UserAction userAction = new UserAction(getActivity());

        if (actionType == 1001) {
            // selectedFilter is sent as an int, so the server sees the same 0 to 5 codes.
            return userAction.getPackage(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), selectedFilter);
        }

        return super.loadData(actionType);
    }

    @Override
    public void onRequestSuccess(int actionType, Object res) {
        super.onRequestSuccess(actionType, res);

        if(actionType == 1001) {
            // Runs for every 1001 result, including a null one, before the response is parsed.
            tryLoadOnce();
            dismissLoading();
            if(res != null) {
                PackageResponse resp = (PackageResponse) res;
                // Filled only in the filter-0 branch, so the cache is written only for the full
                // view.
                List<Package> cachePackages = new ArrayList<>();
                if ("success".equals(resp.getProcessStatus())) {
                    // Rebuilt on each successful response; the adapter created below gets these
                    // new lists and does not keep the previous ones.
                    groupTitles = new ArrayList<>();
                    groupedPackages = new ArrayList<>();
                    // Groups keep a fixed order and null or empty lists are skipped, so positions
                    // shift: with only lanshou and delivered non-empty, the titles are ["等待揽收",
                    // "已妥投"] and group 0 holds lanshou packages.
                    if(selectedFilter == 0) { //全部
                        if(resp.getWaitingList()!= null && resp.getWaitingList().size() > 0) {
                            groupTitles.add("等待您处理");
                            groupedPackages.add(resp.getWaitingList());
                            cachePackages.addAll(resp.getWaitingList());
                        }

                        if(resp.getLanshouList()!= null && resp.getLanshouList().size() > 0) {
                            groupTitles.add("等待揽收");
                            groupedPackages.add(resp.getLanshouList());
                            cachePackages.addAll(resp.getLanshouList());
                        }

                        if(resp.getTransportationList()!= null && resp.getTransportationList().size() > 0) {
                            groupTitles.add("运输中");
                            groupedPackages.add(resp.getTransportationList());
                            cachePackages.addAll(resp.getTransportationList());
                        }

                        if(resp.getDeliveredList()!= null && resp.getDeliveredList().size() > 0) {
                            groupTitles.add("已妥投");
                            groupedPackages.add(resp.getDeliveredList());
                            cachePackages.addAll(resp.getDeliveredList());
                        }

                        if(resp.getReturnList()!= null && resp.getReturnList().size() > 0) {
                            groupTitles.add("其他");
                            groupedPackages.add(resp.getReturnList());
                            cachePackages.addAll(resp.getReturnList());
                        }

                    } else if(selectedFilter == 1) { //等待您处理
                        // A single filter yields at most one group.
                        if(resp.getWaitingList()!= null && resp.getWaitingList().size() > 0) {
                            groupTitles.add("等待您处理");
                            groupedPackages.add(resp.getWaitingList());
                        }
                    } else if(selectedFilter == 2) { //等待揽收
                        if(resp.getLanshouList()!= null && resp.getLanshouList().size() > 0) {
                            groupTitles.add("等待揽收");
                            groupedPackages.add(resp.getLanshouList());
                        }
                    } else if(selectedFilter == 3) { //运输中
                        if(resp.getTransportationList()!= null && resp.getTransportationList().size() > 0) {
                            groupTitles.add("运输中");
                            groupedPackages.add(resp.getTransportationList());
                        }
                    } else if(selectedFilter == 4) { //已妥投
                        if(resp.getDeliveredList()!= null && resp.getDeliveredList().size() > 0) {
                            groupTitles.add("已妥投");
                            groupedPackages.add(resp.getDeliveredList());
                        }
                    } else if(selectedFilter == 5) { //其他
                        if (resp.getReturnList() != null && resp.getReturnList().size() > 0) {
                            groupTitles.add("其他");
                            groupedPackages.add(resp.getReturnList());
                        }
                    }

                    // Zero groups, whether from empty lists or an unknown filter value, shows the
                    // empty layout instead.
                    int groupCount = groupedPackages.size();
                    if(groupCount > 0) {
                        contentLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);

                        // A new adapter is built on each success from the freshly created lists.
                        packageAdapter = new PackageExpandableAdapter(getActivity(), groupTitles, groupedPackages);
                        packageList.setAdapter(packageAdapter);

                        try {
                            // Child (0,0) always exists here, since only non-empty lists are added
                            // and at least one group exists.
                            Whalebird.savePref("package", JsonUtils.toJson(packageAdapter.getChild(0,0)));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if(cachePackages.size() > 0) {
                            cache.saveList("chatPackageList", cachePackages);
                        }

                        // The count is read once, before any group is expanded, so the loop bound
                        // does not grow as children appear.
                        int rowCount = packageList.getCount();
                        for (int i = 0; i < rowCount; i++) {
                            packageList.expandGroup(i);
                        }
                    } else {
                        contentLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On a non-success status only the server's message is shown; the current list
                    // is left unchanged.
                    ToastUtil.showToast(getActivity(), resp.getErrorMsg());
                }
            }

        }
    }

    @Override
    public void onRequestError(int actionType, int errorCode, Object res) {
        super.onRequestError(actionType, errorCode, res);
        if(actionType == 1001) {
            // Clears the loading state only for the list request, the one action this fragment
            // sends.
            tryLoadOnce();
            dismissLoading();
        }
    }

}
