/*
 * An abstract chat screen: it wires an input bar, an emoji pager, a quick-reply list and a
 * photo/camera panel, turns picked or captured images into local file paths, and hands text sends
 * and image paths to the subclass hooks sendText and saveMessage. onCreate runs a fixed order: set
 * the layout, findViews, initQuickReplyList, bindListeners (which ends by calling loadHistory),
 * then the storage permission request. The expression pager, the bottom photo view and the
 * quick-reply list share the area under the input; the toggles hide the other panels and swap the
 * emoji, more and photo button icons, so the keyboard icon marks the panel that is open. In the
 * REQUEST_GALLERY and REQUEST_CAMERA result cases, files over 102400 bytes are recompressed on a
 * background thread before saveMessage receives the new path.
 */
package com.obtarel.whalebird.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solveren.common.utils.EmptyChecker;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.adapter.ExpressionPagerAdapter;
import com.obtarel.whalebird.adapter.StringArrayAdapter;
import com.obtarel.whalebird.adapter.ExpressionGridAdapter;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.db.ChatMessageBean;
import com.obtarel.whalebird.utils.FileSizeUtils;
import com.obtarel.whalebird.utils.UriUtils;
import com.obtarel.whalebird.utils.KeyboardUtils;
import com.obtarel.whalebird.utils.BitmapFileReader;
import com.obtarel.whalebird.utils.ScreenUtils;
import com.obtarel.whalebird.utils.r;
import com.obtarel.whalebird.utils.StorageUtils;
import com.obtarel.whalebird.widgets.ChatBottomView;
import com.obtarel.whalebird.widgets.ExpandGridView;
import com.obtarel.whalebird.widgets.HeadIconSelectorView;
import com.obtarel.whalebird.widgets.TitleHeaderBar;
import com.obtarel.whalebird.widgets.pulltorefresh.PullToRefreshLayout;
import com.obtarel.whalebird.widgets.pulltorefresh.PullToRefreshLayout.RefreshListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply loadHistory, sendText and saveMessage, and are expected to keep isRefreshing
 * up to date so pull-to-refresh does not start overlapping loads.
 */
public abstract class ChatBaseActivity extends NetworkBaseActivity {

    public HashMap<Integer, Integer> viewIdMap = new HashMap<>();
    public ArrayList<String> selectedImagePaths = new ArrayList<>();
    /**
     * Filled with 40 names in bindListeners before the two expression pages are built;
     * createExpressionPage slices it, so it must be set first.
     */
    private List<String> expressionNames;

    /**
     * refreshData skips loadHistory while this is true; nothing in this class sets it.
     */
    public boolean isRefreshing = false;
    /**
     * Set in bindListeners just before the first loadHistory, so subclasses can use it while
     * laying out history.
     */
    public int screenWidth = 0;
    public int selectedIndex = 0;
    /**
     * Holds the file from the most recent REQUEST_GALLERY result; it is only used for the
     * existence check there.
     */
    private File imageFile;
    /**
     * One Toast reused by showToast, so repeated messages replace the text instead of queueing;
     * onDestroy cancels it.
     */
    private Toast toast;
    private String permissionLog;
    public String userId = "test";
    public String sessionId = "1";

    /**
     * UI
     */
    public PullToRefreshLayout refreshLayout;
    public LinearLayout expressionPanel;
    public View toolbarView;
    public ViewPager expressionPager;
    public ImageView photoButton;
    public ImageView emojiButton;
    public EditText inputEdit;
    public TextView sendButton;
    public ChatBottomView bottomView;
    public ImageView moreButton;
    public ListView quickReplyList;
    private StringArrayAdapter quickReplyAdapter;
    /**
     * The quick-reply item click indexes this array by list position, so the adapter built from it
     * in initQuickReplyList must keep the same order.
     */
    public String quickReplies[] = {
            "你好!",
            "我正忙着呢,等等",
            "有啥事吗？",
            "有时间聊聊吗",
            "再见！"
    };
    /**
     * REQUEST_CAMERA and REQUEST_GALLERY are both selector values in onIconSelected and cases in
     * onActivityResult; the launches in this class use request code 5 for the picker and 6 for the
     * camera.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    /**
     * Shared by the storage request and by the camera-plus-storage requests, so
     * onRequestPermissionsResult handles all of them in one branch.
     */
    private static final int REQUESTPERMISSIONCODE= 127;
    /**
     * 图片存放路径
     */
    private String cameraImagePath = "";
    /**
     * Message list for subclasses; nothing in this class reads or writes it.
     */
    public List<ChatMessageBean> messages = new ArrayList<>();
    /**
     * 图片文件路径
     */
    private String pendingFilePath;
    /**
     * Called on the UI thread at the end of bindListeners and from pull-to-refresh.
     */
    protected abstract void loadHistory();

    public void dismissToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * 关闭界面
     */
    protected void closeActivity() {
        finish();
    }


    /**
     * 生成表情名称列表
     *
     * @return
     */
    public List<String> buildFaceNames(int size) {
        // Builds names "f1" through "f<size>", e.g. size 3 gives f1, f2, f3; a size of 0 or less
        // gives an empty list. The names must match public static String fields on r, which
        // createExpressionPage reads by reflection.
        List<String> faceData = new ArrayList<>();
        int propIndex;
        for (propIndex = 1; propIndex <= size; propIndex++) {
            faceData.add("f" + propIndex);
        }
        return faceData;
    }

    /**
     * 查找界面相关控件
     */
    protected void findViews() {
        // Must run after setContentView; quickReplyList is not looked up here but in
        // initQuickReplyList.
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreshLayout);
        toolbarView = findViewById(R.id.toolLayout);
        inputEdit = (EditText) findViewById(R.id.inputEdit);
        moreButton = (ImageView) findViewById(R.id.moreButton);
        emojiButton = (ImageView) findViewById(R.id.emojiButton);
        photoButton = (ImageView) findViewById(R.id.photoButton);
        expressionPager = (ViewPager) findViewById(R.id.expressionPager);
        expressionPanel = (LinearLayout) findViewById(R.id.expressionPanel);
        sendButton = (TextView) findViewById(R.id.sendButton);
        bottomView = (ChatBottomView) findViewById(R.id.botomView);
        initActionBar();
    }

    /**
     * Decodes the image, compresses it into a new timestamped .png from newImagePath and saves it,
     * all on a new thread. saveMessage is therefore called off the UI thread, and only when the
     * save reported success and the file exists; any exception is printed and dropped with no user
     * message.
     */
    private void compressImage( final String imagePath) {
        Thread t = new  Thread(
                new  Runnable() {
                    public  void  run() {
                        try {
                            String path = newImagePath();
                            // 压缩并保存到存储卡中
                            boolean ret = StorageUtils.saveBitmap(BitmapFileReader.compress(BitmapFileReader.decode(imagePath), path), path);
                            if (new File(path).exists() && ret)
                                saveMessage(path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
        t.start();
    }
    /**
     * Below API 23 permissions are granted at install time, so nothing is asked. Otherwise write
     * storage is requested only when addPermissionIfMissing put it into the list.
     */
    @TargetApi(23)
    protected void requestStoragePermission() {
        //6.0才用动态权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        //判断是否开启读写存储卡权限等
        ArrayList<String> missingPermissions = new ArrayList<>();
        // A true result (already granted, or a rationale should be shown) appends to
        // permissionLog; only a false result leaves an entry in the list to request.
        if (addPermissionIfMissing(missingPermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionLog += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
        }
        if (missingPermissions.size() > 0) {
            requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]),REQUESTPERMISSIONCODE);
        }
    }
    /**
     * Returns true when the permission is granted or when the platform says a rationale should be
     * shown; it adds the permission and returns false only when it is denied with no rationale
     * pending.
     */
    @TargetApi(23)
    private boolean addPermissionIfMissing(ArrayList<String> permissions, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissions.add(permission);
                return false;
            }
        }
        return true;
    }
    /**
     * Builds <rootPath>image_data/<current time in milliseconds>.png. A failure creating the
     * directory is printed and the path is still returned, so the later save is what fails.
     */
    private String newImagePath() {
        String imgDirBase = StorageUtils.rootPath + "image_data/";
        try {
            StorageUtils.createDir(imgDirBase);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imgDirBase + (System.currentTimeMillis() + ".png");
    }

    /**
     * Both permissions start at 0, which equals PERMISSION_GRANTED, so one absent from the result
     * arrays counts as granted. Only a denied write-storage permission produces the warning toast;
     * a denied camera permission is left to the toasts shown when the request was made.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUESTPERMISSIONCODE) {
            Map<String, Integer> perms = new HashMap<>();
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
            perms.put(Manifest.permission.CAMERA, 0);
            // The platform returns permissions and grantResults as parallel arrays of equal
            // length, so one index serves both.
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }
            if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "禁用图片权限将导致发送图片功能无法使用,请到设置里面开启相关权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 绑定监听
     */
    protected void bindListeners() {
        // Lets a hardware Enter key send the text; see enterKeyListener.
        inputEdit.setOnKeyListener(enterKeyListener);

        // Pull-to-refresh goes through refreshData so the isRefreshing guard applies.
        refreshLayout.setpulltorefreshNotifier(new RefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        // Opens the bottom photo panel only when both it and the quick-reply list are hidden;
        // otherwise the tap closes them and brings the keyboard back.
        moreButton.setOnClickListener(new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                expressionPanel.setVisibility(View.GONE);
                // The emoji panel is hidden first in either case, so the more button never leaves
                // two panels showing.
                if (bottomView.getVisibility() == View.GONE
                        && quickReplyList.getVisibility() == View.GONE) {
                    inputEdit.setVisibility(View.VISIBLE);
                    moreButton.setFocusable(true);
                    emojiButton.setBackgroundResource(R.drawable.emoji_normal);
                    photoButton.setBackgroundResource(R.drawable.conversition_photo);
                    bottomView.setVisibility(View.VISIBLE);
                    KeyboardUtils.hideSoftInput(ChatBaseActivity.this, inputEdit);
                    moreButton.setBackgroundResource(R.drawable.keyboard);
                } else {
                    bottomView.setVisibility(View.GONE);
                    KeyboardUtils.showSoftInput(ChatBaseActivity.this, inputEdit);
                    moreButton.setBackgroundResource(R.drawable.more_normal);
                    // The quick-reply list is opened from the bottom panel, so closing through the
                    // more button has to hide it as well.
                    if (quickReplyList.getVisibility() != View.GONE) {
                        quickReplyList.setVisibility(View.GONE);
                        KeyboardUtils.showSoftInput(ChatBaseActivity.this, inputEdit);
                        moreButton.setBackgroundResource(R.drawable.more_normal);
                    }
                }
            }
        });
        sendButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sending is fully delegated; the subclass reads inputEdit itself.
                sendText();
            }
        });
        bottomView.setOnHeadIconClickListener(new HeadIconSelectorView.HeadIconSelectListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onIconSelected(int val) {
                // The selector value picks the action: REQUEST_CAMERA opens the camera,
                // REQUEST_GALLERY opens the gallery, 3 shows the quick reply list, and any other
                // value does nothing.
                if (val != REQUEST_CAMERA) {
                    // Value 3 opens the quick-reply list only when it is hidden; tapping it while
                    // already shown leaves the panels as they are.
                    if (val != REQUEST_GALLERY) {
                        if (val == 3) {
                            if (quickReplyList.getVisibility() != View.GONE) {
                            } else {
                                bottomView.setVisibility(View.GONE);
                                emojiButton.setBackgroundResource(R.drawable.emoji_normal);
                                photoButton.setBackgroundResource(R.drawable.conversition_photo);
                                quickReplyList.setVisibility(View.VISIBLE);
                                KeyboardUtils.hideSoftInput(ChatBaseActivity.this, inputEdit);
                                moreButton.setBackgroundResource(R.drawable.keyboard);
                            }
                        }
                    } else {
                        // Checks the camera permission. When it is denied, camera and storage are
                        // requested together and a toast is shown without opening the picker, so
                        // the user must tap again after granting.
                        if (ContextCompat.checkSelfPermission(ChatBaseActivity.this, Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_DENIED){
                            ActivityCompat.requestPermissions(ChatBaseActivity.this, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUESTPERMISSIONCODE);
                            Toast.makeText(ChatBaseActivity.this,"权限未开通\n请到设置中开通相册权限",Toast.LENGTH_SHORT).show();
                        }else {
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                startActivityForResult(intent, 5);
                            } else {
                                showToast("没有SD卡");
                            }
                        }
                    }
                } else {
                    // Same permission gate as the picker branch; with permission and mounted
                    // storage, openCamera launches the capture.
                    if (ContextCompat.checkSelfPermission(ChatBaseActivity.this, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_DENIED){
                        ActivityCompat.requestPermissions(ChatBaseActivity.this, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUESTPERMISSIONCODE);
                        Toast.makeText(ChatBaseActivity.this,"权限未开通\n请到设置中开通相册权限",Toast.LENGTH_SHORT).show();
                    }else {
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            openCamera();
                        } else {
                            showToast("请检查内存卡");
                        }
                    }
                }
            }
        });

        // Toggles the expression pager; opening it first hides the quick-reply list and bottom
        // panel and replaces the keyboard with the pager.
        emojiButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                quickReplyList.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                if (expressionPanel.getVisibility() == View.GONE) {
                    inputEdit.setVisibility(View.VISIBLE);
                    photoButton.setBackgroundResource(R.drawable.conversition_photo);
                    moreButton.setBackgroundResource(R.drawable.more_normal);
                    expressionPanel.setVisibility(View.VISIBLE);
                    emojiButton.setBackgroundResource(R.drawable.keyboard);
                    KeyboardUtils.hideSoftInput(ChatBaseActivity.this, inputEdit);
                } else {
                    expressionPanel.setVisibility(View.GONE);
                    emojiButton.setBackgroundResource(R.drawable.emoji_normal);
                    KeyboardUtils.showSoftInput(ChatBaseActivity.this, inputEdit);
                }
            }
        });

        // 40 names split 20 per page: page 1 gets f1 to f20 and page 2 gets f21 to f40, each
        // followed by a delete key.
        expressionNames = buildFaceNames(40);
        List<View> viewList = new ArrayList<View>();
        View pageView0 = createExpressionPage(1);
        View pageView1 = createExpressionPage(2);
        viewList.add(pageView0);
        viewList.add(pageView1);
        ExpressionPagerAdapter expressionPagerAdapter = new ExpressionPagerAdapter(
                viewList);
        expressionPager.setAdapter(expressionPagerAdapter);

        // Tapping the text field closes every panel and resets all three icons, leaving the
        // keyboard to the system.
        inputEdit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                expressionPanel.setVisibility(View.GONE);
                bottomView.setVisibility(View.GONE);
                quickReplyList.setVisibility(View.GONE);
                emojiButton.setBackgroundResource(R.drawable.emoji_normal);
                moreButton.setBackgroundResource(R.drawable.more_normal);
                photoButton.setBackgroundResource(R.drawable.conversition_photo);
            }
        });
        // A quick reply replaces whatever was typed and is sent at once through the same sendText
        // path as the send button.
        quickReplyList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                inputEdit.setText(quickReplies[position]);
                sendText();
            }
        });
        // Measured before loadHistory so the subclass can size message views from it.
        screenWidth = ScreenUtils.getScreenWidth(this);
        // Called last so every view and listener is ready before history starts arriving.
        loadHistory();
    }

    /**
     * Must run before bindListeners, which attaches listeners to quickReplyList; onCreate keeps
     * that order.
     */
    @SuppressLint({"NewApi", "InflateParams"})
    private void initQuickReplyList() {
        quickReplyList = (ListView) findViewById(R.id.quickReply);
        quickReplyAdapter = new StringArrayAdapter(this, quickReplies);
        quickReplyList.setAdapter(quickReplyAdapter);
    }
    /**
     * loadHistory runs on the UI thread whenever no refresh is in progress; the isRefreshing flag
     * is read here and is expected to be maintained by the subclass.
     */
    private void refreshData() {
        // While a load is flagged as running the pull is ignored; otherwise loadHistory is posted
        // to the UI thread.
        if (!isRefreshing) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadHistory();
                }
            });
        }
    }
    //创建表情页
    private View createExpressionPage(int type) {
        View pageViews = View.inflate(this,
                R.layout.expression_grid_view, null);

        ExpandGridView expressionGridView = (ExpandGridView) pageViews
                .findViewById(R.id.expressionGridView);

        List<String> pageExpressions = new ArrayList<String>();
        if (type == 1) {
            pageExpressions.addAll(expressionNames.subList(0, 20));
        } else if (type == 2) {
            pageExpressions.addAll(expressionNames.subList(20,
                    expressionNames.size()));
        }
        pageExpressions.add("delete_expression");
        final ExpressionGridAdapter adapter = new ExpressionGridAdapter(this, 1,
                pageExpressions);
        expressionGridView.setAdapter(adapter);
        expressionGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter item is the face name or the delete marker appended when the page
                // was built.
                String expressionName = (String) adapter.getItem(position);
                try {
                    if (expressionName != "delete_expression") { // 不是删除键，显示表情

                        // Looks up a public static field on r named after the face, e.g. "f7", and
                        // passes its value to r.toSpannable to get the text to insert.
                        Class clz = Class.forName("com.obtarel.whalebird.utils.r");
                        Field field = clz.getField(expressionName);
                        String content = inputEdit.getText().toString();
                        int index = inputEdit.getSelectionStart();
                        // getSelectionStart returns -1 when there is no selection, so the insert
                        // position is clamped to 0.
                        index = Math.max(index, 0);
                        // Inserted at the cursor and the cursor moved past it: with content "ab",
                        // cursor 1 and a spannable of length 4, the new text has length 6 and the
                        // cursor lands at 5.
                        StringBuilder sb = new StringBuilder(content);
                        Spannable emotionSpannable = r.toSpannable(
                                ChatBaseActivity.this, (String) field.get(null));
                        sb.insert(index, emotionSpannable);
                        inputEdit.setText(sb.toString());
                        inputEdit.setSelection(index
                                + emotionSpannable.length());
                    } else { // 删除文字或者表情
                        // Delete key: looks back from the cursor to the last "["; if the text from
                        // there to the cursor is a known expression it goes as one unit, otherwise
                        // one character goes. For "abc" with the cursor at 3 there is no "[", so
                        // only "c" is removed.
                        if (!TextUtils.isEmpty(inputEdit.getText())) {
                            int selectionStart = inputEdit
                                    .getSelectionStart();
                            // At position 0 there is nothing before the cursor to delete.
                            if (selectionStart > 0) {
                                String body = inputEdit.getText()
                                        .toString()
                                        .substring(0, selectionStart);
                                int lastIndexOf = body.lastIndexOf("[");
                                if (lastIndexOf != -1) {
                                    String emotion = body.substring(
                                            lastIndexOf, selectionStart);
                                    if (r.isExpression(emotion)) { // 是表情
                                        inputEdit.getEditableText().delete(
                                                lastIndexOf, selectionStart);
                                    } else { // 不是表情
                                        inputEdit.getEditableText().delete(
                                                selectionStart - 1,
                                                selectionStart);
                                    }
                                } else { // 不是表情
                                    inputEdit.getEditableText().delete(
                                            selectionStart - 1,
                                            selectionStart);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }

            }
        });
        return pageViews;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed picks leave the panels untouched.
        if (resultCode == RESULT_OK) {
            // Any successful result closes the bottom panel and resets the more icon before the
            // image is handled.
            bottomView.setVisibility(View.GONE);
            moreButton.setBackgroundResource(R.drawable.more_normal);
            switch (requestCode) {
                case REQUEST_GALLERY:
                    Uri uri = data.getData();
                    // 将uri转换成实际的路径
                    String filePath = StorageUtils.getPathFromUri(getApplicationContext(),uri);
                    imageFile = new File(filePath);
                    if (imageFile.exists()) {
                        // Files over 102400 bytes (100 KiB) go through compressImage, whose
                        // saveMessage call comes from a background thread; smaller files are
                        // passed on directly from the UI thread.
                        if (FileSizeUtils.getFileSize(FileSizeUtils.getFile(filePath)) > 102400) {
                            compressImage(filePath);
                        }else {
                            saveMessage(filePath);
                        }
                    }else{
                        showToast("该文件不存在!");
                    }
                    break;
                case 5://相册
                    // Picker result from the gallery branch: the path is handed straight to
                    // saveMessage with no size or existence check.
                    saveMessage(UriUtils.getPath(ChatBaseActivity.this,data.getData()));
                    break;
                case 6://拍照
                    // cameraImagePath is set by openCamera; an empty value means no capture was
                    // started in this instance, so nothing is saved.
                    if(!(EmptyChecker.isEmpty(cameraImagePath))){
                        saveMessage(cameraImagePath);
                    }
                    break;
                // REQUEST_CAMERA reads from pendingFilePath; the stream is opened only so a missing
                // file surfaces as FileNotFoundException, and it is closed in finally whether or
                // not that happens.
                case REQUEST_CAMERA:
                {
                    FileInputStream fis = null;
                    try {
                        // Opening the stream makes a missing or unreadable pendingFilePath throw
                        // FileNotFoundException, which is printed and skips the save.
                        fis = new FileInputStream(pendingFilePath);
                        if(new File(pendingFilePath).exists()){
                            if (FileSizeUtils.getFileSize(FileSizeUtils.getFile(pendingFilePath)) > 102400) {
                                compressImage(pendingFilePath);
                            }else {
                                saveMessage(pendingFilePath);
                            }
                        }else{
                            showToast("该文件不存在!");
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }finally {
                        try {
                            if (fis != null) {
                                fis.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called from the send button, the Enter key and quick-reply taps; it must take its text from
     * inputEdit.
     */
    protected abstract void sendText();

    /**
     * Receives a local image file path, possibly on a background thread when the image was
     * compressed first.
     */
    protected abstract void saveMessage(String msg);

    private OnKeyListener enterKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only ACTION_DOWN is acted on, so one Enter press sends once rather than on both down
            // and up; returning true keeps the key from inserting a newline.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                sendText();
                return true;
            }
            return false;
        }

    };

    /**
     * Same reset as tapping the input field, for subclasses to call, e.g. after sending.
     */
    protected void hideAllPanels() {
        expressionPanel.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        quickReplyList.setVisibility(View.GONE);
        emojiButton.setBackgroundResource(R.drawable.emoji_normal);
        moreButton.setBackgroundResource(R.drawable.more_normal);
        photoButton.setBackgroundResource(R.drawable.conversition_photo);
    }

    /**
     * Hook for taps on the action bar title or second button; empty here.
     */
    protected void onActionBarClick() {
    }

    private void initActionBar() {
        // Without an action bar the custom title bar is skipped entirely.
        if (getActionBar() == null)
            return;
        getActionBar().setCustomView(R.layout.actionbar_titlebar);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.actionbar_layout_ImageButton1:
                        closeActivity();
                        break;
                    case R.id.actionbar_layout_textView:
                    case R.id.actionbar_layout_ImageButton2:
                        // Tapping the title text or the second image button hands off to
                        // onActionBarClick, which does nothing unless a subclass overrides it.
                        onActionBarClick();
                        break;
                    default:
                        break;
                }
            }
        };
        getActionBar().getCustomView().findViewById(R.id.actionbar_layout_ImageButton1).setOnClickListener(clickListener);
        getActionBar().getCustomView().findViewById(R.id.actionbar_layout_textView).setOnClickListener(clickListener);
        getActionBar().getCustomView().findViewById(R.id.actionbar_layout_ImageButton2).setOnClickListener(clickListener);

        TextView titleText = (TextView) getActionBar().getCustomView().findViewById(R.id.actionbar_layout_textValue);
        // Shows the activity title as set before onCreate reached findViews.
        titleText.setText(getTitle().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be set before findViews, and quickReplyList before bindListeners, or the
        // lookups and listener wiring hit null views.
        setContentView(R.layout.activity_chatting);
        findViews();
        initQuickReplyList();
        bindListeners();
        requestStoragePermission();
    }
    @Override
    protected void onDestroy() {
        // Cancels the shared toast so it does not stay on screen after the activity is gone.
        dismissToast();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity at once, even when a panel is open.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 打开摄像头拍照存放图片
    private void openCamera() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                    "yyyyMMdd_HHmmss");

            String filename = timeStampFormat.format(new Date());
            cameraImagePath = Environment.getExternalStorageDirectory().getPath();

            cameraImagePath = cameraImagePath + "/" + filename + ".jpg";
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, "com.obtarel.whalebird.fileprovider", new File(cameraImagePath));
            } else {
                uri = Uri.fromFile(new File(cameraImagePath));
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, 6);
        } else {
            Toast.makeText(this, "请检查手机是否有SD卡", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showToast(String str) {
        // The first call creates the toast; later calls retarget it, so a rapid series of messages
        // shows only the latest.
        if (toast == null) {
            toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        } else {
            toast.setText(str);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatNow() {
        // A fresh formatter per call, since SimpleDateFormat is not thread-safe and this method is
        // static.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * @param userId      用户ID
     * @param userName    用户名
     * @param type        消息类型
     * @param userContent 消息内容
     */
    public ChatMessageBean createChatMessage(String userId,
                                             String userName,
                                             int type,
                                             String userContent,
                                             String imageUrlLoad,
                                             String imageUrlShow,
                                             String imageLocal,
                                             String userVoice,
                                             String userVoiceUrl,
                                             Float voiceTime,
                                             int sendState
    ){
        // The timestamp comes from formatNow at creation time rather than from a parameter;
        // imageUrlLoad becomes the icon URL and imageUrlShow the full image URL.
        ChatMessageBean chatMessage = new ChatMessageBean();
        chatMessage.setUserId(userId);
        chatMessage.setUserName(userName);
        chatMessage.setTime(formatNow());
        chatMessage.setType(type);
        chatMessage.setUserContent(userContent);
        chatMessage.setImageIconUrl(imageUrlLoad);
        chatMessage.setImageUrl(imageUrlShow);
        chatMessage.setUserVoicePath(userVoice);
        chatMessage.setUserVoiceUrl(userVoiceUrl);
        chatMessage.setUserVoiceTime(voiceTime);
        chatMessage.setSendState(sendState);
        chatMessage.setImageLocal(imageLocal);
        return chatMessage;
    }
    public void setHeaderTitle(String title) {
        // Looks up R.id.headerView on each call, so it works only with a layout that contains a
        // TitleHeaderBar under that id.
        TitleHeaderBar headerView = (TitleHeaderBar) findViewById(R.id.headerView);
        headerView.setTitleText( title );
    }
}
