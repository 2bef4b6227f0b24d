/*
 * Collects a feedback report (a type, a description, a contact name and phone, and up to six
 * images) and submits it through the activity's request cycle. selectedPaths is the shared image
 * list: the grid adapter shows it, and a trailing "+plus" entry stands for the add tile.
 * onItemClick opens the multi-image picker, onActivityResult replaces the list with the picker's
 * result, and removePicture deletes one entry. Each of these changes ends in refreshImageList,
 * which restores the add tile while fewer than six paths remain. Submitting validates the text
 * fields and packs the encoded images into a Feedback. doRequest(1001) then runs doInBackground,
 * followed by onSuccess or onFailure.
 */
package com.obtarel.whalebird.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.sd.core.util.ToastUtil;
import com.solveren.common.util.EmptyChecker;
import com.solveren.common.widgets.noscroll.NoScrollGridView;
import com.solveren.mis.MISActivity;
import com.obtarel.whalebird.AppConstants;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.adapter.FeedbackImageAdapter;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.bean.Feedback;
import com.obtarel.whalebird.bean.FeedbackPicture;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题反馈
 */

public class FeedbackProblemActivity extends NetworkBaseActivity implements AdapterView.OnItemClickListener
{
    /**
     * The three boxes act as one choice: each click handler unchecks the other two and stores its
     * own code in feedbackType.
     */
    private CheckBox typeCheckBox0, //反馈类型checkbox: 0功能建议
                    typeCheckBox1,  //反馈类型checkbox: 1功能错误
                    typeCheckBox2;  //反馈类型checkbox: 2其他

    private Button submitButton;        //提交按钮
    private EditText problemEditText;   //问题描述输入框
    private EditText nameEditText;      //姓名输入框
    private EditText phoneEditText;     //电话输入框
    private NoScrollGridView pictureGridView;
    private FeedbackImageAdapter pictureAdapter;
    /**
     * Image paths shown in the grid, possibly ending with the "+plus" entry. The submit, picker
     * and remove code each skip or strip that entry before working on real paths.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Stays null until the first submit that passes validation, and afterwards holds the most
     * recently built report.
     */
    private Feedback feedback;
    List<FeedbackPicture> pictures;
    /**
     * Starts as "0", so a report sent without any checkbox click goes out as a function
     * suggestion.
     */
    private String feedbackType = "0"; //0功能建议，1功能错误，2其他


    /**==================================================================================================================
     ************************************************    生命周期方法   *******************************************************
     ================================================================================================================*/
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_problem);
        // initView wires every view and fills the grid, so the fields the callbacks use are set
        // before the user can interact.
        initView();
    }

    /**=================================================================================================================
    ********************************************    对外回调的方法   **********************************************
    =================================================================================================================*/

    /**
     * 点击图片后响应事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Only the add tile opens the picker; taps on real images do nothing here. The test is a
        // substring match, so any path containing "+plus" would also count as the add tile.
        if (selectedPaths.get(position).indexOf("+plus") > -1) {
            // The picker is told to save camera shots under a directory on external storage.
            // Without mounted storage the user only gets a toast.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(this, MISActivity.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("select_count_mode", 1);
                String imageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/"
                        + AppConstants.imageDir + "Cache/Image/";
                // The cap of six matches refreshImageList, which stops adding the add tile once
                // six paths are held.
                intent.putExtra("max_select_count", 6);
                intent.putExtra("image_cache_dir", imageDir);

                // The real paths already chosen are passed as default_list so the picker opens
                // with them preselected; the "+plus" entry is left out. For example, [a.jpg,
                // b.jpg, "+plus"] gives the picker [a.jpg, b.jpg].
                ArrayList<String> providePaths = new ArrayList<String>();
                for(int i=0; i < selectedPaths.size(); i++)
                {
                    String path = selectedPaths.get(i);
                    if(!path.equals("+plus")) {
                        providePaths.add(path);
                    }
                }

                if (providePaths.size() > 0){
                    intent.putExtra("default_list", providePaths);
                }
                // Request code 1 routes the picker's answer to onActivityResult.
                startActivityForResult(intent, 1);
            }
            else {
                Toast.makeText(this,"请检查手机是否有SD卡", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**=================================================================================================================
    ********************************************    回调方法   ****************************************************
    =================================================================================================================*/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // 123 is the code pickImage uses when it asks for READ_EXTERNAL_STORAGE. Whatever
        // grantResults holds, pickImage is called again with code 1, and it checks the permission
        // again itself.
        if (requestCode == 123)
        {
            pickImage(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
        // The picker returns the whole selection, so the list is cleared and refilled rather than
        // appended to. A cancelled pick leaves the current list as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            selectedPaths.clear();
            selectedPaths.addAll(data
                    .getStringArrayListExtra("select_result"));
            refreshImageList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 刷新图片列表，显示已经选择图片
     */
    private void refreshImageList() {
        // Callers have already removed any "+plus" entry, so at most one is added here. An empty
        // list becomes the add tile alone. Otherwise the tile is appended only below six paths:
        // five images give five tiles plus the add tile, while six images give six tiles and no
        // add tile.
        if (EmptyChecker.isEmpty(selectedPaths)) {
            selectedPaths.add("+plus");
            pictureAdapter.setItems(selectedPaths);
            pictureAdapter.notifyDataSetChanged();
        }
        else {
            if (selectedPaths.size() < 6)
                selectedPaths.add("+plus");
            pictureAdapter.setItems(selectedPaths);
        }
    }

    /**===============================================================================================================
     **************************************         私有方法    ****************************************************
     ===============================================================================================================*/

    private void initView(){
        /**标题*/
        TitleHeaderBar titleHeaderBar = (TitleHeaderBar) findViewById(R.id.title_header_bar);

        titleHeaderBar.setTitleText("问题反馈");

        /**默认隐藏软键盘*/
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        typeCheckBox0 = (CheckBox) findViewById(R.id.type_checkBox0);
        typeCheckBox1 = (CheckBox) findViewById(R.id.type_checkBox1);
        typeCheckBox2 = (CheckBox) findViewById(R.id.type_checkBox2);
        submitButton = (Button) findViewById(R.id.submit_btn);
        problemEditText = (EditText) findViewById(R.id.problem_input_text);
        nameEditText = (EditText) findViewById(R.id.name_input_text);
        phoneEditText = (EditText) findViewById(R.id.phone_input_text);

        // Each handler clears the other two boxes but not its own, so the clicked box keeps
        // whatever state the click gave it.
        typeCheckBox0.setOnClickListener(new View.OnClickListener() {/**单选框：功能建议*/
            @Override
            public void onClick(View v) {
                typeCheckBox1.setChecked(false);
                typeCheckBox2.setChecked(false);
                feedbackType = "0";
            }
        });

        typeCheckBox1.setOnClickListener(new View.OnClickListener() {/**单选框：功能错误*/
            @Override
            public void onClick(View v) {
                typeCheckBox0.setChecked(false);
                typeCheckBox2.setChecked(false);
                feedbackType = "1";
            }
        });

        typeCheckBox2.setOnClickListener(new View.OnClickListener() {/**单选框：其他*/
            @Override
            public void onClick(View v) {
                typeCheckBox1.setChecked(false);
                typeCheckBox0.setChecked(false);
                feedbackType = "2";
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {/**提交按钮*/
            @Override
            public void onClick(View v) {
                // A fresh list is built on each tap, so a repeated submit never carries images
                // over from an earlier attempt.
                pictures = new ArrayList<>();/**转化Base64编码后的图片*/
                // Fields are checked in the order description, name, phone. The first empty one
                // shows a toast and nothing is sent.
                if(EmptyChecker.isEmpty(problemEditText.getText().toString())){
                    /**问题描述为空*/
                    ToastUtil.show(FeedbackProblemActivity.this, "请输入问题描述");
                } else if(EmptyChecker.isEmpty(nameEditText.getText().toString())){
                    /**姓名为空*/
                    ToastUtil.show(FeedbackProblemActivity.this, "请输入姓名");
                } else if(EmptyChecker.isEmpty(phoneEditText.getText().toString())){
                    /**电话为空*/
                    ToastUtil.show(FeedbackProblemActivity.this, "请输入电话");
                } else {
                    /**将选中的图片转化为Base64编码，
                     * 放在Feedback(实体类).*/
                    if (selectedPaths.size() > 0) {
                        // Each real path is Base64-encoded and typed through
                        // UploadIdentityActivity's static helpers. If either helper throws for an
                        // image, that image is skipped and the rest are still sent.
                        for (int i = 0; i < selectedPaths.size(); i++) {
                            if (!"+plus".equals(selectedPaths.get(i))) {
                                try {
                                    FeedbackPicture feedbackPicture = new FeedbackPicture();
                                    feedbackPicture.setFileSource(UploadIdentityActivity.encodeFileToBase64(selectedPaths.get(i)));
                                    feedbackPicture.setFileType(UploadIdentityActivity.getImageType(selectedPaths.get(i)));
                                    pictures.add(feedbackPicture);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    /**反馈实体类*/
                    feedback = new Feedback();
                    // All fields are copied from the form at the moment of the tap, so later edits
                    // do not affect a request already under way.
                    feedback.setFeedbackPictures(pictures);
                    feedback.setFeedbackContent(problemEditText.getText().toString());
                    feedback.setFeedbackType(feedbackType);
                    feedback.setLinkmanName(nameEditText.getText().toString());
                    feedback.setLinkmanPhone(phoneEditText.getText().toString());
                    /**提交反馈网络请求*/
                    showLoading("请求中...");
                    // Code 1001 is handled by doInBackground, onSuccess and onFailure; feedback must
                    // be built before this call because doInBackground reads it.
                    doRequest(1001);
                }
            }
        });

        // The adapter must be attached before refreshImageList runs below, because that method
        // writes into pictureAdapter.
        pictureGridView = (NoScrollGridView) findViewById(R.id.feedback_pictures);
        pictureGridView.setOnItemClickListener(this);
        pictureAdapter = new FeedbackImageAdapter(FeedbackProblemActivity.this, this);
        pictureGridView.setAdapter(pictureAdapter);
        // Paths handed over under select_result seed the grid. Without that extra the list starts
        // empty and refreshImageList leaves only the add tile.
        ArrayList<String> startPaths = getIntent()
                .getStringArrayListExtra("select_result");
        selectedPaths.clear();
        if(startPaths != null){
            selectedPaths.addAll(startPaths);
        }
        refreshImageList();
    }

    /**
     * Strips the "+plus" entry first, then the first entry equal to path, and lets
     * refreshImageList add the tile back. With [a, b, "+plus"], removing a gives [b] and then [b,
     * "+plus"]. With six images, removing one leaves five and the add tile returns. An unknown
     * path only causes the tile to be re-added.
     */
    public void removePicture(String path){
        for (int i = 0; i < selectedPaths.size(); i++){
            if (selectedPaths.get(i).equals("+plus")){
                selectedPaths.remove(i);
                break;
            }
        }
        for (int i = 0; i < selectedPaths.size(); i++){
            if (path.equals(selectedPaths.get(i))){
                selectedPaths.remove(i);
                break;
            }
        }
        refreshImageList();
    }

    /**================================================================================================================
    ******************************  API方法    *****************************************************
    ================================================================================================================*/

    /**
     * 呼叫数据请求接口。需要在该方法中返回请求的实体。
     */
    @Override
    public Object doInBackground(int requestCode) {
        UserAction action = new UserAction(this);
        switch (requestCode) {
            /**提交反馈意见*/
            case 1001:
                Log.e("1111","11111");
                // Sends the feedback built in the submit handler together with the stored userId
                // and userCode preferences; other codes go to the base class.
                return action.addFeedback(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), feedback);
        }

        return super.doInBackground(requestCode);
    }

    /**
     * 请求成功回调。需要重写该方法中的请求到结果处理
     */
    @Override
    public void onSuccess(int requestCode, Object data) {
        super.onSuccess(requestCode, data);
        switch (requestCode) {
            /**提交反馈意见*/
            case 1001:
                // The loading dialog is closed in every case, including when data is null. Only a
                // processStatus of "success" closes the screen. Any other status keeps the form
                // filled and shows the server's error message, so the user can try again.
                if (data != null) {
                    BaseResponse response = (BaseResponse) data;
                    if ("success".equals(response.getProcessStatus())) {
                        ToastUtil.show(this, "提交成功");
                        finish();
                    } else {
                        ToastUtil.show(this, response.getErrorMsg());
                    }
                }
                dismissLoading ();
                break;
        }
    }

    /**
     * 接口调用失败；或返回业务失败信息，回调该方法。
     */
    @Override
    public void onFailure(int requestCode, int errCode, Object msg) {
        super.onFailure(requestCode, errCode, msg);
        Log.e("1111","onFailure "+errCode);

        switch (requestCode) {
            /**提交反馈意见*/
            case 1001:
                // On failure the form also stays open with its inputs, so a second submit sends
                // the same content.
                dismissLoading ();
                ToastUtil.show(this, "提交失败，请稍后重试");
                break;
        }
    }

    /**
     * 打开图片选择
     */
    private void pickImage(int requestCode) {
        // From Android 6.0 the gallery opens only once READ_EXTERNAL_STORAGE is granted; otherwise
        // the request goes out with code 123 and comes back through onRequestPermissionsResult.
        // Earlier versions grant permissions at install time, so the gallery opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
            } else {
                Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
                getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(getAlbum, requestCode);
            }
        } else {
            Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
            getAlbum.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(getAlbum, requestCode);
        }

    }

}
