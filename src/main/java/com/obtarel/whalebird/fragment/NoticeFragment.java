/*
 * Shows one category of notices in a list and keeps an unread count for it. loadData maps each
 * request code to a UserAction call, and onRequestSuccess handles the result for the same code.
 * The category given to newInstance picks the queryType sent with the list request (1001). Tapping
 * an unread notice first sends a mark-read request (1003) and opens the package detail only once
 * the server reports success; tapping a read notice opens the detail at once. A long press shows a
 * delete popup whose request (1002) removes the notice from the list once the server reports
 * success.
 */
package com.obtarel.whalebird.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.activity.PackageDetailAbnormalActivity;
import com.obtarel.whalebird.activity.PackageDetailMainActivity;
import com.obtarel.whalebird.adapter.NoticeAdapter;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.event.APPEvents;
import com.obtarel.whalebird.base.models.response.NoticeResponse;
import com.obtarel.whalebird.bean.Notice;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 通知
 */
@SuppressLint("ValidFragment")
public class NoticeFragment extends NetworkBaseFragment {
    /**
     * Set by a tap or by the delete button before request 1003 or 1002 is sent; loadData and the
     * success handlers read it later, so it must be set first.
     */
    private Notice selectedNotice;
    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;

    private ListView noticeListView;
    private NoticeAdapter noticeAdapter;

    /**
     * The default is replaced in onCreateView before the first list request; any category other
     * than the two known strings becomes "3".
     */
    private String queryType = "0"; //1=异常通知   2=物流通知   3=其他

    private PopupWindow popupWindow;

    /**
     * Rebuilt as a one-element list on each delete, so only one notice is deleted per request.
     */
    private List<String> selectedIds;

    /**
     * Null until the first successful list response; the click handlers index into it by list
     * position.
     */
    private List<Notice> notices;

    /**
     * Set only by newInstance; it picks queryType and is sent with every unread-count event.
     */
    private String noticeCategory; //"异常通知"    "物流通知"

    /**
     * Seeded from the server total on each non-empty list load, then lowered by one per successful
     * mark-read.
     */
    private int unreadCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's params are not resolved against the
        // container.
        View inflate = inflater.inflate(R.layout.fragment_notice, null);

        contentLayout = (LinearLayout) inflate.findViewById(R.id.ll_content);
        emptyLayout = (LinearLayout) inflate.findViewById(R.id.ll_empty);

        noticeListView = (ListView) inflate.findViewById(R.id.lv_notice);
        noticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: a tap on row 2 whose readState is "0" sends request 1003, and
                // navigation waits for its success handler; any other readState navigates here
                // directly.
                selectedNotice = notices.get(position);
                if("0".equals(notices.get(position).getReadState())) {
                    sendRequest(1003);
                } else {
                    Intent intent = new Intent();
                    // Only notice types "1" and "2" open an activity; other types do nothing on
                    // tap.
                    intent.putExtra("packageid", selectedNotice.getReleOperateId());
                    if (selectedNotice.getNoticeType().equals("1")) {
                        intent.setClass(getActivity(), PackageDetailAbnormalActivity.class);
                        startActivity(intent);
                    } else if (selectedNotice.getNoticeType().equals("2")) {
                        intent.setClass(getActivity(), PackageDetailMainActivity.class);
                        startActivity(intent);
                    }
                }

            }
        });
        noticeListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, long id) {
                View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popupmenu_packageitem,
                        null);
                popupWindow = new PopupWindow(contentView, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, true);
                // A measure spec of 0 is UNSPECIFIED with size 0, so the popup's natural size is
                // measured before it is laid out.
                contentView.measure(0,0);
                int width = contentView.getMeasuredWidth();
                int height = contentView.getMeasuredHeight();

                int[] location = new int[2];

                view.getLocationOnScreen(location);
                // Example: a row at x=100, y=500 and 600 wide, with a popup 200 wide and 80 tall,
                // places the popup at (300, 420), centred on the row and just above it.
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0]+view.getWidth()/2-width/2, location[1]-height); //相当于左上角顶点

                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // Any touch on the popup dismisses it; returning false leaves the event
                // unconsumed.
                contentView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                            popupWindow = null;
                        }
                        return false;
                    }
                });
                contentView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                                && (keyCode == KeyEvent.KEYCODE_BACK)) {
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                                popupWindow = null;
                            }
                        }
                        return false;
                    }
                });

                TextView deleteBtn = (TextView) contentView.findViewById(R.id.menu_delete);
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        popupWindow = null;
                        // Uses the position captured by the long press, not the last tapped
                        // notice.
                        selectedIds = new ArrayList<>();
                        selectedIds.add(notices.get(position).getNoticeId());
                        selectedNotice = notices.get(position);
                        sendRequest(1002);
                    }
                });

                // Returning true consumes the long press, so onItemClick does not also fire for
                // it.
                return true;
            }
        });

        if("异常通知".equals(noticeCategory))
            queryType = "1";
        else if("物流通知".equals(noticeCategory))
            queryType = "2";
        else
            queryType = "3";

        // Both result paths for request 1001 dismiss this loading indicator.
        showLoading("请求中...");
        sendRequest(1001);

        return inflate;
    }

    /**
     * The category is stored straight into the field and read by onCreateView.
     */
    public static NoticeFragment newInstance(String title) {
        NoticeFragment fragment = new NoticeFragment();
        fragment.noticeCategory = title;
        return fragment;
    }

    @Override
    public Object loadData(int actionType) {
        UserAction userAction = new UserAction(getActivity());

        // 1001 获取通知列表, 1002 删除通知, 1003 标记已读
        if (actionType == 1001) {
            // The user id and code are read from preferences on each call.
            return userAction.getNoticeList(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), queryType);
        } else if (actionType == 1002) {
            return userAction.deleteNotices(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), selectedIds);
        } else if (actionType == 1003) {
            return userAction.singleMarkNotice(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), selectedNotice.getNoticeId());
        }

        // Codes other than the three above are handled by the base class.
        return super.loadData(actionType);
    }

    @Override
    public void onRequestSuccess(int actionType, Object res) {
        super.onRequestSuccess(actionType, res);

        switch (actionType) {
            case 1001:
                if (res != null) {
                    NoticeResponse resp = (NoticeResponse) res;
                    if ("success".equals(resp.getProcessStatus())) {
                        notices = resp.getNoticeList();
                        // An empty list only swaps in the empty layout; the adapter and unread
                        // count are left as they were.
                        if (notices.size() > 0) {
                            contentLayout.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);

                            noticeAdapter = new NoticeAdapter(getActivity(), resp.getNoticeList());
                            noticeListView.setAdapter(noticeAdapter);

                            unreadCount = resp.getUnReadTotal();

                            // Listeners receive the server total together with this fragment's
                            // category.
                            EventBus.getDefault().post(new APPEvents.updateNoticeNumEvent(resp.getUnReadTotal(), noticeCategory));
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Runs for every 1001 result, whether or not the response was a success.
                tryLoadOnce();
                dismissLoading();
                break;
            case 1002:
                if (res != null) {
                    NoticeResponse resp = (NoticeResponse) res;
                    if ("success".equals(resp.getProcessStatus())) {
                        // Removes by object, relying on selectedNotice set by the delete button.
                        notices.remove(selectedNotice);
                        noticeAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 1003:
                if (res != null) {
                    NoticeResponse resp = (NoticeResponse) res;
                    if ("success".equals(resp.getProcessStatus())) {
                        Intent intent = new Intent();
                        // Same navigation as a tap on a read notice, done only after the server
                        // confirms.
                        intent.putExtra("packageid", selectedNotice.getReleOperateId());

                        // The count is not re-read from the server; it decrements once per
                        // successful mark-read, and the notice is read from now on.
                        selectedNotice.setReadState("1");
                        unreadCount = unreadCount-1;
                        EventBus.getDefault().post(new APPEvents.updateNoticeNumEvent(unreadCount, noticeCategory));

                        if (selectedNotice.getNoticeType().equals("1")) {
                            intent.setClass(getActivity(), PackageDetailAbnormalActivity.class);
                            startActivity(intent);
                        } else if (selectedNotice.getNoticeType().equals("2")) {
                            intent.setClass(getActivity(), PackageDetailMainActivity.class);
                            startActivity(intent);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(int actionType, int errorCode, Object res) {
        // Runs for every failed action, so loading is dismissed for 1002 and 1003 too.
        super.onRequestError(actionType, errorCode, res);
        tryLoadOnce();
        dismissLoading();
    }
}
