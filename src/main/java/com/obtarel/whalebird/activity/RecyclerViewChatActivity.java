/*
 * Runs a chat screen for one customer session, shown through ChatRecyclerAdapter over the
 * inherited messages list. An outgoing text or picture is added to the list and shown at once.
 * delayHandler sends it later as request 1001, and onSuccess or onFailure then marks any pending
 * picture as sent or failed. History comes from request 1002: loadHistory clears the list for a
 * full load, and a PollingEvent asks for only records after lastRecordId. onSuccess turns the
 * returned records into ChatMessageBean entries. The shared fields sendType, sendContent,
 * updateFlag and lastRecordId carry each request's inputs. Every list update reaches the adapter
 * through messageHandler.
 */
package com.obtarel.whalebird.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sd.core.common.ToastUtil;
import com.solveren.common.util.EmptyChecker;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.adapter.ChatRecyclerAdapter;
import com.obtarel.whalebird.adapter.PackageAdapter;
import com.obtarel.whalebird.animator.SlideInOutBottomItemAnimator;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.event.APPEvents;
import com.obtarel.whalebird.base.models.response.CustomerResponse;
import com.obtarel.whalebird.base.models.response.readMessageResponse;
import com.obtarel.whalebird.bean.ChatRecord;
import com.obtarel.whalebird.bean.ReadMessageContent;
import com.obtarel.whalebird.db.ChatMessageBean;
import com.obtarel.whalebird.utils.BitmapFileReader;
import com.obtarel.whalebird.utils.JsonUtils;
import com.obtarel.whalebird.utils.KeyboardUtils;
import com.obtarel.whalebird.utils.ListCache;
import com.obtarel.whalebird.widgets.pulltorefresh.PullToRefreshLayout;
import com.obtarel.whalebird.widgets.pulltorefresh.PullToRefreshRecyclerView;
import com.obtarel.whalebird.widgets.pulltorefresh.WrapContentLinearLayoutManager;
import com.obtarel.whalebird.widgets.pulltorefresh.base.PullToRefreshView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***
 * 聊天界面
 */
public class RecyclerViewChatActivity extends ChatBaseActivity {
    private PullToRefreshRecyclerView recyclerView;
    private PullToRefreshLayout pullLayout;
    private View rootLayout;
    /**
     * Set by the keyboard layout listener to the distance slideContainer is scrolled up; it is 0
     * when the keyboard needs no shift.
     */
    private int keyboardOffset;
    private ChatRecyclerAdapter chatAdapter;
    private MessageHandler messageHandler;
    private WrapContentLinearLayoutManager layoutManager;
    /**
     * Holds the newest readMessage batch after it is reversed; the next successful read clears
     * this list before it replaces it.
     */
    private List<ChatRecord> chatRecords;
    /**
     * Read when request 1001 is built and again by setImageSendState, so it holds the type of the
     * send that started most recently.
     */
    private String sendType = "2";
    private String sendContent = "";
    /**
     * Also chosen in onSuccess: 0 rebinds the whole list, and 1 signals only the range that was
     * appended.
     */
    private Integer updateFlag = 0;
    /**
     * Set from the last record of each non-empty batch after reversal. loadHistory does not reset
     * it, so it carries over between loads.
     */
    private Integer lastRecordId = 0;
    /**
     * Once a polling event sets this to false, nothing here sets it back, so later loadHistory
     * calls show no loading dialog.
     */
    private Boolean loadingEnabled = true;
    int sendState = 2;
    String lastImagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for PollingEvent. onDestroy unregisters before super.onDestroy.
        EventBus.getDefault().register(this);
    }

    /***
     * 延迟发送消息请求
     */
    private android.os.Handler delayHandler = new Handler() {
        // The two delayed request kinds share the fields sendType and sendContent, and each case
        // sets both from its message just before doRequest(1001). Type "2" means text and "0"
        // means an image, as sent to sendMessage.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    sendType = "2";
                    sendContent = (String) msg.obj;
                    doRequest(1001);
                    break;
                case 1:
                    sendType = "0";
                    try {
                        // If reading or encoding the image fails, no request goes out and the
                        // picture shows as failed.
                        sendContent = bitmapToBase64(BitmapFileReader.readBitmap((String) msg.obj));
                        doRequest(1001);
                    } catch (Exception e) {
                        e.printStackTrace();
                        setImageSendState(2);
                    }
                    break;
            }
        }
    };

    /***
     * 发送订单号消息
     * @param orderNo
     */
    public void sendOrderNo(String orderNo) {
        // Sent as an ordinary text message with this prefix. It goes through the same delay and
        // notification path as typed text.
        sendTextMessage("订单号：" + orderNo);
    }

    /**
     * Shows a text as sent and sends it to the server a second later. Every caller is a tap, so
     * this runs on the main thread, where the adapter reads messages. The adapter is told only
     * later, when the posted CHAT_SEND_SUCCESS reaches messageHandler.
     */
    private void sendTextMessage(String text) {
        // The type is 1 and the last argument is 1, where a new picture passes 0. A text is
        // therefore never pending, and setImageSendState ignores it.
        messages.add(createChatMessage(sessionId, userId, 1, text, null, null, null, null, null, 0f, 1));
        messageHandler.sendEmptyMessage(MessageHandler.CHAT_SEND_SUCCESS);
        // Each delayed message carries its own text, so a second send within one second does not
        // replace it.
        delayHandler.sendMessageDelayed(delayHandler.obtainMessage(0, text), 1000);
    }

    /***
     * 发送图片
     * @param localPath
     */
    @Override
    protected void saveMessage(final String localPath) {
        // Called from a worker thread after compression too; the list is changed on the main thread.
        runOnUiThread(new Runnable() {
            public void run() {
                // The picture shows as sending (0) until the server answers (setImageSendState).
                messages.add(createChatMessage(sessionId, userId, 3, null, null, null, localPath, null, null, 0f, 0));
                // viewIdMap maps a message's list index to its picture's index in
                // selectedImagePaths. For example, with 4 messages and 2 stored paths before the
                // add, it maps 4 to 2.
                selectedImagePaths.add(messages.get(messages.size() - 1).getImageLocal());
                viewIdMap.put(messages.size() - 1, selectedImagePaths.size() - 1);
                messageHandler.sendEmptyMessage(MessageHandler.CHAT_SEND_SUCCESS);
                lastImagePath = localPath;
                // The image request waits 3000 ms, where text waits 1000 ms. Each delayed message
                // carries its own path, so an image sent during that wait does not replace it.
                delayHandler.sendMessageDelayed(delayHandler.obtainMessage(1, localPath), 3000);
            }
        });
    }

    @Override
    protected void findViews() {
        super.findViews();
        // refreshLayout comes from the base class. The pull view is set before recyclerView is
        // read back from it.
        pullLayout = refreshLayout;
        rootLayout = findViewById(R.id.rootLayout);
        pullLayout.setSlideView(
                new PullToRefreshView(this)
                        .setMode(1));
        recyclerView = (PullToRefreshRecyclerView) pullLayout.getSlideView();
    }

    @Override
    protected void bindListeners() {
        Intent intent = getIntent();
        sessionId = intent.getStringExtra("customerId");
        userId = intent.getStringExtra("customerName");
        setHeaderTitle(userId);
        // The adapter shares the messages list itself, so each change to messages must be followed
        // by a notify call on the adapter.
        chatAdapter = new ChatRecyclerAdapter(this, messages, this);
        layoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new SlideInOutBottomItemAnimator(recyclerView));
        recyclerView.setAdapter(chatAdapter);
        messageHandler = new MessageHandler(this);
        // Set true before a rebind. The scroll listener sets it false when scrolling stops.
        chatAdapter.pendingScroll = true;
        chatAdapter.notifyDataSetChanged();
        /** 消息重发 **/
        chatAdapter.setResendListener(new ChatRecyclerAdapter.OnResendListener() {
            @Override
            public void onResend(int msgId) {
                // msgId is used as an index into messages. The entry is removed after the resend
                // has added a new copy at the end, and the adapter is told of the removal.
                ChatMessageBean bean = messages.get(msgId);
                int type = bean.getType();
                if (type == 5) {
                    // For a type-5 entry, the stored voice time and path are passed to
                    // onAudioUpdate. That method has an empty body in this class.
                    onAudioUpdate(bean.getUserVoiceTime(), bean.getUserVoicePath());
                    messages.remove(msgId);
                } else if (type == 3) {
                    // Called on the main thread, so runOnUiThread runs the add at once, and the
                    // new copy is already at the end before the remove.
                    saveMessage(bean.getImageLocal());
                    messages.remove(msgId);
                    chatAdapter.notifyItemRemoved(msgId);
                }
            }
        });
        chatAdapter.setMessageListener(new ChatRecyclerAdapter.ChatMessageListener() {
        });
        /** 列表滚动监听 **/
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        /**当用户拖动列表时执行**/
                        chatAdapter.handler.removeCallbacksAndMessages(null);
                        chatAdapter.setEmojiEnabled(false);
                        chatAdapter.pendingScroll = true;
                        // A drag closes any open panels and the soft keyboard, so the list gets
                        // the full height.
                        hideAllPanels();
                        KeyboardUtils.hideKeyboard(RecyclerViewChatActivity.this, inputEdit);
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        /**当列表停止滚动执行**/
                        chatAdapter.handler.removeCallbacksAndMessages(null);
                        chatAdapter.setEmojiEnabled(true);
                        chatAdapter.pendingScroll = false;
                        // When scrolling stops, emoji are turned back on and the whole list is
                        // rebound once.
                        chatAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        /**键盘处理**/
        adjustForKeyboard(rootLayout, pullLayout);
        super.bindListeners();
    }

    /***
     * 获取历史记录
     */
    @Override
    protected void loadHistory() {
        // Stays true until a successful full load (updateFlag 0) in onSuccess clears it.
        isRefreshing = true;
        updateFlag = 0;
        // messages, selectedImagePaths and viewIdMap are cleared together, so map indexes start
        // from zero again along with the list.
        messages.clear();
        selectedImagePaths.clear();
        viewIdMap.clear();
        chatAdapter.notifyDataSetChanged();
        if (loadingEnabled) {
            showLoading("请求中...");
        }
        // Starts a full read: updateFlag is 0, and lastRecordId keeps its current value.
        doRequest(1002);
        /*** 添加套餐提示消息**/
        try {
            // A type-5 card is appended only when the stored "package" preference holds a package.
            // Parse errors are swallowed, so in that case no card is added.
            if (!EmptyChecker.isEmpty(JsonUtils.parse(Whalebird.getPref("package")))) {
                ChatMessageBean itemBean = new ChatMessageBean();
                itemBean.setType(5);
                messages.add(itemBean);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /***
     * 发送文本消息
     */
    @Override
    protected void sendText() {
        sendTextMessage(inputEdit.getText().toString());
    }

    /***
     * 套餐列表
     */
    public void morePackage(View v) {
        // Reads the package list cached under "packagelist" / "chatPackageList". An empty list
        // opens no popup.
        ListCache cache = new ListCache(this, "packagelist");
        List<com.obtarel.whalebird.bean.Package> packages = cache.getList("chatPackageList", com.obtarel.whalebird.bean.Package.class);
        if (packages.size() > 0) {
            showPackagePopup(v, packages);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(APPEvents.PollingEvent event) {
        // A polling update switches to incremental mode: updateFlag 1 with the saved lastRecordId,
        // and no loading dialog. loadHistory sets updateFlag back to 0 for a full load.
        if (event != null && event.isUpdate()) {
            updateFlag = 1;
            loadingEnabled = false;
            doRequest(1002);
        }
    }

    @Override
    protected void onDestroy() {
        // The list is emptied and the adapter detached, and pending messageHandler messages are
        // dropped, so no queued update touches the views after destroy.
        messages.clear();
        chatAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(null);
        messageHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Compares the keyboard height with the list content to decide how far to scroll the container
     * up. For example, with keyboard 800, content 1500 and view height 1700, the offset is 800 -
     * (1700 - 1500) = 600, so the container scrolls up by 600.
     */
    private void adjustForKeyboard(final View root, final View slideContainer) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // A single Rect is reused for every layout pass.
            private Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                int lastKeyboardHeight;
                int oldHeight = 0;
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // The root view's height minus the visible frame's bottom gives the height covered
                // at the bottom of the window, which is 0 when nothing covers it.
                lastKeyboardHeight = getWindow().getDecorView().getRootView().getHeight() - rect.bottom;
                if (layoutManager != null) {
                    oldHeight = layoutManager.getContentHeight();
                }
                int currentHeight = 0;
                // A height of 0, or one equal to the inherited screenWidth, counts as no keyboard,
                // and the container scrolls back to the top.
                if (lastKeyboardHeight != 0 && lastKeyboardHeight != screenWidth) {
                    if (lastKeyboardHeight < oldHeight) {
                        if (layoutManager != null) {
                            currentHeight = layoutManager.getHeight();
                        }
                        if (oldHeight < currentHeight) {
                            keyboardOffset = lastKeyboardHeight - (currentHeight - oldHeight);
                        } else {
                            keyboardOffset = lastKeyboardHeight;
                        }
                        slideContainer.scrollTo(0, keyboardOffset);
                    } else {
                        // When the keyboard is at least as tall as the content, the offset is
                        // reset, but the container is not scrolled here.
                        keyboardOffset = 0;
                    }
                } else {
                    slideContainer.scrollTo(0, 0);
                }

            }
        });
    }

    /*** 网络请求 ***/
    @Override
    public Object doInBackground(int id) {
        // Both requests send the userId and userCode saved in preferences, along with the current
        // sessionId.
        UserAction action = new UserAction(this);
        switch (id) {
            case 1001:
                // Reads sendType and sendContent as they are when this runs, not as they were when
                // the send was queued.
                return action.sendMessage(
                        Whalebird.getPref("userId"),
                        Whalebird.getPref("userCode"),
                        sessionId, sendType, sendContent);
            case 1002:
                return action.readMessage(
                        Whalebird.getPref("userId"),
                        Whalebird.getPref("userCode"),
                        sessionId, updateFlag, lastRecordId);
            default:
                return super.doInBackground(id);
        }
    }

    /*** 网络请求成功 ***/
    @Override
    public void onSuccess(int id, Object result) {
        super.onSuccess(id, result);
        switch (id) {
            case 1001:
                // A null result changes no send state and only closes the loading dialog.
                if (result != null) {
                    CustomerResponse mResponse = (CustomerResponse) result;
                    if (!"success".equals(mResponse.getProcessStatus())) {
                        ToastUtil.show(this, mResponse.getErrorMsg());
                    }
                    // A status other than "success" marks the pending picture failed (2).
                    // setImageSendState does nothing if the last send was text.
                    setImageSendState("success".equals(mResponse.getProcessStatus()) ? 1 : 2);
                }
                dismissLoading();
                break;
            case 1002:
                if (result != null) {
                    readMessageResponse mResponse = (readMessageResponse) result;
                    if ("success".equals(mResponse.getProcessStatus())) {
                        // The previous batch is cleared in place, and the new list is then
                        // reversed in place before it is appended.
                        if (chatRecords != null) {
                            chatRecords.clear();
                        }
                        chatRecords = mResponse.getChatRecordList();
                        Collections.reverse(chatRecords);
                        // start is the list size before appending. It becomes the first index of
                        // the range signaled in incremental mode.
                        int start = messages.size();
                        if (chatRecords.size() > 0) {
                            // Integer.parseInt throws NumberFormatException if the record id is
                            // not a decimal integer.
                            lastRecordId = Integer.parseInt(chatRecords.get(chatRecords.size() - 1).getChatRecordId());
                            for (int i = 0; i < chatRecords.size(); i++) {
                                List<ReadMessageContent> contents = chatRecords.get(i).getReadMessageContent();
                                // Only the first content item of each record is used, and a record
                                // with no content adds nothing. Records with messageType "0"
                                // become type 0 or 2 beans with the record's sender data. Other
                                // records become type 1 or 3 beans with send state 1.
                                if ("0".equals(chatRecords.get(i).getMessageType())) {
                                    if (contents.size() > 0) {
                                        if ("2".equals(contents.get(0).getCharContentType())) {// txt
                                            ChatMessageBean itemBean = new ChatMessageBean();
                                            itemBean.setUserName(userId);
                                            itemBean.setUserContent(contents.get(0).getChatContent());
                                            itemBean.setTime(chatRecords.get(i).getSendTime());
                                            // The record id is kept in the bean's userVoiceUrl
                                            // field.
                                            itemBean.setUserVoiceUrl(chatRecords.get(i).getChatRecordId());
                                            itemBean.setType(0);
                                            itemBean.setUserHeadIcon(chatRecords.get(i).getHeadPortraitPath());
                                            messages.add(itemBean);
                                        } else { // img
                                            ChatMessageBean itemBean = new ChatMessageBean();
                                            ChatBaseActivity.formatNow();
                                            itemBean.setUserName(userId);
                                            itemBean.setUserId(sessionId);
                                            // This image bean is added even when its content is
                                            // empty; imageLocal is then left unset.
                                            if (!EmptyChecker.isEmpty(contents.get(0).getChatContent())) {
                                                itemBean.setImageLocal(contents.get(0).getChatContent());
                                            }
                                            itemBean.setTime(chatRecords.get(i).getSendTime());
                                            itemBean.setUserVoiceUrl(chatRecords.get(i).getChatRecordId());
                                            itemBean.setUserHeadIcon(chatRecords.get(i).getHeadPortraitPath());
                                            itemBean.setType(2);
                                            messages.add(itemBean);
                                            // Keeps the same index mapping as saveMessage, so the
                                            // picture order in selectedImagePaths follows list
                                            // order.
                                            selectedImagePaths.add(messages.get(messages.size() - 1).getImageLocal());
                                            viewIdMap.put(messages.size() - 1, selectedImagePaths.size() - 1);
                                        }
                                    }
                                } else if (contents.size() > 0) {
                                    if ("2".equals(contents.get(0).getCharContentType())) {// txt
                                        messages.add(createChatMessage(sessionId, userId, 1, contents.get(0).getChatContent(), null, null, null, null, chatRecords.get(i).getChatRecordId(), 0f, 1));
                                    } else {// img
                                        if (!EmptyChecker.isEmpty(contents.get(0).getChatContent())) {
                                            // A type-3 image is added only when its content is
                                            // non-empty. It is not added to selectedImagePaths or
                                            // viewIdMap.
                                            messages.add(createChatMessage(sessionId, userId, 3, null, null, null, contents.get(0).getChatContent(), null, chatRecords.get(i).getChatRecordId(), 0f, 1));
                                        }
                                    }
                                }
                            }
                        }
                        // A full load (updateFlag 0) ends the pull refresh and rebinds everything;
                        // loadHistory cleared the list before it.
                        // An incremental load signals the messages it appended, from start on.
                        if (updateFlag == 0) {
                            isRefreshing = false;
                            messageHandler.sendEmptyMessage(MessageHandler.CHAT_REFLESH_HISTORY);
                        } else {
                            // arg1 is the first new index and arg2 the count. For example, with 10
                            // messages before and 3 appended, this signals 3 inserts starting at
                            // 10.
                            messageHandler.sendMessage(messageHandler.obtainMessage(MessageHandler.CHAT_SEND_HISTORY, start, messages.size() - start));
                        }
                    }
                }
                // Closes the loading dialog whether the status was success or not.
                dismissLoading();
                break;
        }
    }

    /***网络请求失败 ***/
    @Override
    public void onFailure(int id, int statusCode, Object error) {
        super.onFailure(id, statusCode, error);
        switch (id) {
            case 1001:
                // A failed send marks the pending picture failed, as a non-success status does.
                setImageSendState(2);
                dismissLoading();
                break;
            case 1002:
                dismissLoading();
                break;
        }
    }

    /** After an image send (sendType "0"), shows the oldest picture still sending as sent (1) or failed (2). */
    private void setImageSendState(int state) {
        if (!"0".equals(sendType)) {
            return;
        }
        // Only the first match in list order changes. For example, with two pictures pending, the
        // first answer settles the earlier one.
        for (ChatMessageBean bean : messages) {
            if (bean.getType() == 3 && bean.getSendState() == 0) {
                bean.setSendState(state);
                chatAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /***
     * 将图片转换成Base64编码的字符串
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Returns null for a null bitmap, or when the stream throws an IOException. The JPEG is
        // written at quality 100.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // written bytes after close.
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks into the encoded text.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /***
     * 语音消息重发
     */
    protected void onAudioUpdate(float previousUserVoiceTime, String audioFileName) {
    }

    /*** 套餐列表popupwindow ***/
    public void showPackagePopup(View view, final List<com.obtarel.whalebird.bean.Package> packages) {
        // Each call inflates a new popup. Tapping a package sends its package code as an
        // order-number text and closes the popup.
        final View popupView = LayoutInflater.from(this).inflate(R.layout.popup_package_list, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final ListView packageList = (ListView) popupView.findViewById(R.id.packageList);
        final PackageAdapter packageAdapter = new PackageAdapter(this, packages);
        packageList.setAdapter(packageAdapter);
        packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sendOrderNo(packages.get(position).getPackageCode());
                popupWindow.dismiss();
            }
        });
        // A focusable popup with a background drawable can be closed with the back key or by a
        // touch outside it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window is dimmed to alpha 0.5 while the popup is shown. The dismiss listener
        // restores 1 on the same attributes object.
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = 0.5f;
        getWindow().setAttributes(attributes);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                attributes.alpha = 1f;
                getWindow().setAttributes(attributes);
            }
        });
        popupWindow.setAnimationStyle(R.style.popup_package_list_anim);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Holds the activity through a WeakReference only, and ignores messages once it has been
     * collected. Each case tells the adapter about a change already made to messages and scrolls
     * to the last item.
     */
    static class MessageHandler extends android.os.Handler {
        /**
         * 刷新列表
         **/
        public static final int CHAT_REFLESH_HISTORY = 0x111;
        //发送信息成功
        public static final int CHAT_SEND_SUCCESS = 0x1110;
        //发送历史消息成功
        public static final int CHAT_SEND_HISTORY = 0X1111;
        WeakReference<RecyclerViewChatActivity> activityRef;

        MessageHandler(RecyclerViewChatActivity activity) {
            activityRef = new WeakReference<RecyclerViewChatActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RecyclerViewChatActivity activity = activityRef.get();
            if (activity == null)
                return;
            switch (msg.what) {
                // Rebinds the whole list and scrolls to the last item when the list is not empty.
                case 17:
                    activity.chatAdapter.pendingScroll = true;
                    activity.chatAdapter.notifyDataSetChanged();
                    if (activity.chatAdapter.getItemCount() > 0) {
                        int position = activity.chatAdapter.getItemCount() - 1 < 0 ? 0 : activity.chatAdapter.getItemCount() - 1;
                        activity.recyclerView.smoothScrollToPosition(position);
                    }
                    break;
                case CHAT_SEND_SUCCESS:
                    // Clears the input box after every local send, including picture and package
                    // sends.
                    activity.inputEdit.setText("");
                    activity.chatAdapter.pendingScroll = true;
                    if (activity.chatAdapter.getItemCount() > 0) {
                        // The newly added message must be the last element of messages, because
                        // only that index is reported as inserted.
                        activity.chatAdapter.notifyItemInserted(activity.messages.size() - 1);
                        activity.recyclerView.smoothScrollToPosition((activity.chatAdapter.getItemCount() - 1));
                    }
                    break;
                case CHAT_SEND_HISTORY:
                    activity.chatAdapter.pendingScroll = true;
                    if (activity.chatAdapter.getItemCount() > 0) {
                        activity.chatAdapter.notifyItemRangeInserted(msg.arg1, msg.arg2);
                        activity.recyclerView.smoothScrollToPosition((activity.chatAdapter.getItemCount() - 1));
                    }
                    break;
                case CHAT_REFLESH_HISTORY:
                    // Ends the pull-to-refresh indicator before the full rebind.
                    activity.pullLayout.refreshComplete();
                    activity.chatAdapter.notifyDataSetChanged();
                    if (activity.chatAdapter.getItemCount() > 0) {
                        activity.recyclerView.smoothScrollToPosition(activity.chatAdapter.getItemCount() - 1);
                    }
                    break;
            }
        }
    }
}
