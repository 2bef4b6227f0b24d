/*
 * Collects three identity-card photos (the face page, the emblem page and a photo of the user
 * holding the card), shows each one in its slot and submits them with the user's name and ID
 * number. A tap on a slot or its layout opens an action sheet, which leads to the camera or the
 * gallery, with a runtime permission check where needed; the chosen slot number travels as the
 * activity request code. onActivityResult works out the file path, and showSelectedImage reads the
 * file header to pick an extension, Base64-encodes the file and stores both in uploadPicture.
 * Submit refuses until all three Base64 fields are filled, then runs request 1001 and closes the
 * screen when the server reports success.
 */
package com.obtarel.whalebird.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sd.core.util.ToastUtil;
import com.solveren.common.util.EmptyChecker;
import com.solveren.common.widget.ActionSheet;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.base.models.response.RealNameInfoResponse;
import com.obtarel.whalebird.bean.UploadPicture;
import com.obtarel.whalebird.utils.UriUtils;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传身份证照片
 */
public class UploadIdentityActivity extends NetworkBaseActivity implements View.OnClickListener{

    private ImageView headImageView, emblemImageView, headHoldImageView;
    private RelativeLayout headLayout, emblemLayout, headHoldLayout;
    private Button submitButton;
    private ActionSheet actionSheet;
    private TextView nameTextView;
    /** 已选图片的地址 */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /** 上传的照片 */
    private UploadPicture uploadPicture;
    /** 用户姓名 */
    private String userName = "";
    /** 身份证号 */
    private String idCardNumber = "";
    /** 图片显示选项 */
    private DisplayImageOptions displayOptions;
    /**
     * Path of the image being handled: launchCamera sets it before a capture, gallery picks
     * resolve it from the returned URI, and it is saved across recreation.
     */
    private String imagePath;
    /**
     * Slot of the pending pick (1 face page, 2 emblem page, 3 hand-held), set by showPickerDialog.
     * Because it is static, all instances share it, which lets the permission callbacks recover
     * the slot even though their own code is OPEN_CAMERA or OPEN_ALBUM.
     */
    private static int requestCode = 0x04;

    /**
     * True while the pending result comes from the camera, whose photo is already at imagePath;
     * false for gallery picks, whose path must be read from the returned Intent.
     */
    private boolean fromCamera = false;

    private void initViews() {
        TitleHeaderBar titleBar = (TitleHeaderBar) this.findViewById(R.id.title);
        titleBar.setTitleText("实名认证");
        Intent intent = getIntent();
        // getStringExtra gives null when the extra is absent, which replaces the empty default.
        // The name is only displayed if it is non-empty, and both values are sent unchanged with
        // the upload.
        userName = intent.getStringExtra("userName");
        idCardNumber = intent.getStringExtra("idCardNumber");

        // Caching is off, so picking again for a slot reloads the new file; the upload icon stands
        // in for an empty or failed image.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.icon_upload)
                .showImageOnFail(R.drawable.icon_upload)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();
        uploadPicture = new UploadPicture();

        headImageView = (ImageView) this.findViewById(R.id.head);
        emblemImageView = (ImageView) this.findViewById(R.id.emblem);
        headHoldImageView = (ImageView) this.findViewById(R.id.head_hold);
        submitButton = (Button) this.findViewById(R.id.submit);
        nameTextView = (TextView) this.findViewById(R.id.name);
        headLayout = (RelativeLayout) this.findViewById(R.id.head_layout);
        emblemLayout = (RelativeLayout) this.findViewById(R.id.emblem_layout);
        headHoldLayout = (RelativeLayout) this.findViewById(R.id.head_hold_layout);

        if (!EmptyChecker.isEmpty(userName))
            nameTextView.setText(userName);

        // Each slot's image and its surrounding layout lead to the same branch in onClick.
        headImageView.setOnClickListener(this);
        emblemImageView.setOnClickListener(this);
        headHoldImageView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        headLayout.setOnClickListener(this);
        emblemLayout.setOnClickListener(this);
        headHoldLayout.setOnClickListener(this);

    }

    /**
     * Requested together when the camera is opened; the OPEN_CAMERA callback checks only the first
     * result, the camera grant.
     */
    private final String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * 将文件编码为base64
     * @param filePath
     * @return
     * @throws IOException
     */
    public static String encodeFileToBase64(String filePath) throws IOException{
        // Sizes the buffer from the file length and encodes it with Base64.DEFAULT, which inserts
        // line breaks into the output; a failure to open or read the file throws IOException to
        // the caller.
        File file = new File(filePath);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int)file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    /**
     * 读取头部信息
     * @param filePath
     * @return
     */
    public static String readFileHeader(String filePath) {
        FileInputStream is = null;
        String value = null;
        try {
            is = new FileInputStream(filePath);
            // 读取足够长的文件头，以便匹配最长的文件类型标识
            byte[] b = new byte[4];
            // A file shorter than four bytes leaves the trailing bytes zero, so the hex string is
            // still eight characters; any exception leaves value null.
            is.read(b, 0, b.length);
            value = bytesToHex(b);
        } catch (Exception e) {

        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return value;
    }

    public static String getImageType(String filePath){
        // Keys are hex prefixes of the first four bytes. No key is a prefix of another, so at most
        // one can match, and HashMap iteration order does not change the result.
        Map<String, String> fileTypes = new HashMap<>();
        fileTypes.put("FFD8FF", "jpg");
        fileTypes.put("89504E47", "png");
        fileTypes.put("47494638", "gif");
        fileTypes.put("49492A00", "tif");
        fileTypes.put("424D", "bmp");
        // Null when the file could not be opened or read, and in that case no type is returned.
        String header = readFileHeader(filePath);
        if (header == null) {
            return null;
        }
        // 标识长度不一，按前缀匹配
        for (Map.Entry<String, String> entry : fileTypes.entrySet()) {
            if (header.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * 显示权限拒绝的对话框
     * @param permission 权限名称
     */
    private void showPermissionDeniedDialog(final String permission) {
        // The dialog is not cancelable, so the user must either dismiss it or go to this app's
        // system settings page to grant the named permission.
        AlertDialog.Builder builder = new AlertDialog.Builder(UploadIdentityActivity.this);
        builder.setTitle("提示") ;
        builder.setMessage("当前应用权限不足。"
                + "\n\n可点击\"设置\"-\"权限\"-打开" + permission + "权限。"
                + "\n\n最后点击两次后退按钮，即可返回。") ;
        builder.setNegativeButton("知道了", null);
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
     * 打开权限设置页面
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme data tells the settings screen which app's details page to open.
        intent.setData(Uri.parse("package:" + this.getPackageName()));
        this.startActivity(intent);
    }

    /**
     * 打开摄像头的标识
     */
    private final static int OPEN_CAMERA = 333;
    /**
     * 打开文件系统的标识
     */
    private final static int OPEN_ALBUM = 444;
    /**
     * 显示列表选择对话框
     * @param type 显示图片控件的类型
     */
    public void showPickerDialog(final int type){
        // Stores the slot so that onActivityResult and the permission callbacks know which image
        // to update after the picker returns.
        requestCode = type;
        String[] menu = getResources().getStringArray(R.array.upload_menu);
        // The theme is applied before the ActionSheet is constructed so that the sheet picks up
        // this style.
        setTheme(R.style.am_shop_detail_actionsheet);
        actionSheet = new ActionSheet(this);
        actionSheet.setCancelableOnTouchOutside(true);
        actionSheet.setCancelButtonTitle("取消");
        actionSheet.setTitle("实名认证");
        actionSheet.setItems(menu);

        actionSheet.setOnItemClickListener(new ActionSheet.OnItemClickListener(){
            @Override
            public void onItemClick(int index) {
                // The index follows the order of the upload_menu array: 0 opens the camera and 1
                // opens the gallery.
                if (index == 0) {
                    openCameraWithPermission(type);
                } else if (index == 1) {
                    openGalleryWithPermission(type);
                }
            }

        });

        actionSheet.show();
    }

    public String getFileBaseName(String filePath){
        // Takes the text between the last slash and the last dot, e.g. /storage/DCIM/a.b.jpg gives
        // a.b; returns null when either character is missing.
        int idx = filePath.lastIndexOf("/");
        int lastIndex = filePath.lastIndexOf(".");
        if (idx != -1 && lastIndex != -1){
            return filePath.substring(idx+1, lastIndex);
        }else {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or capture leaves everything unchanged.
        if (resultCode == RESULT_OK) {
            // For camera results, imagePath already holds the path that launchCamera passed as
            // EXTRA_OUTPUT, so data is not read.
            if (!fromCamera)
                imagePath = UriUtils.getPath(this, data.getData());
            // If the path could not be resolved, selectedPaths is left empty and the slot keeps
            // what it showed.
            selectedPaths.clear();
            if (!EmptyChecker.isEmpty(imagePath)) {
                selectedPaths.add(imagePath);
            }
            // This parameter shadows the static field. It is the slot number given to
            // startActivityForResult, and any other code is ignored.
            switch (requestCode) {
                case 1:
                    showSelectedImage(selectedPaths, 0x01);
                    break;
                case 2:
                    showSelectedImage(selectedPaths, 0x02);
                    break;
                case 3:
                    showSelectedImage(selectedPaths, 3);
                    break;
                default:
                    break;
            }
        }

        // Called for every result so the base class still sees codes this screen does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // Checked in slot order, so only the first missing photo is reported. A slot whose
                // encoding failed has empty Base64 and is rejected here as well.
                if (EmptyChecker.isEmpty(uploadPicture.getBase64IdCardHead())){
                    ToastUtil.showToast(this, "请添加人面页照片");
                    return;
                }

                if (EmptyChecker.isEmpty(uploadPicture.getBase64IdCardEmblem())){
                    ToastUtil.showToast(this, "请添加国徽页照片");
                    return;
                }

                if (EmptyChecker.isEmpty(uploadPicture.getBase64IdCardHeadHold())){
                    ToastUtil.showToast(this, "请添加手持身份证照片");
                    return;
                }
                // 1001 is the code that doInBackground, onSuccess and onFailure match to run and
                // handle the upload.
                showLoading("请求中...");
                doRequest(1001);
                break;
            case R.id.head:
            case R.id.head_layout:
                showPickerDialog(1);
                break;
            case R.id.emblem:
            case R.id.emblem_layout:
                showPickerDialog(2);
                break;
            case R.id.head_hold:
            case R.id.head_hold_layout:
                showPickerDialog(3);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_upload_identity);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        initViews();
        // A capture still pending when the screen was rebuilt returns its photo to this instance.
        if (savedInstanceState != null) {
            fromCamera = savedInstanceState.getBoolean("fromCamera");
            imagePath = savedInstanceState.getString("imagePath");
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate so that a capture in progress
        // survives recreation.
        outState.putBoolean("fromCamera", fromCamera);
        outState.putString("imagePath", imagePath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The requestCode here is the permission code, not the slot; each branch that launches a
        // picker uses the stored static slot number.
        switch (requestCode) {
            case 111:
                // The system gives an empty result array when the request is interrupted, and then
                // nothing is done.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        launchCamera(this.requestCode);
                    } else {
                        Toast.makeText(this, "没有授权继续操作", Toast.LENGTH_SHORT).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                        }
                    }
                }
                break;
            case 222:
                if (grantResults.length > 0) {
                    List<String> deniedList = new ArrayList<>();
                    // Collects every permission whose result is not granted; the camera opens only
                    // when none were denied.
                    for(int i = 0; i < grantResults.length; i++){
                        if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            deniedList.add(permissions[i]);
                        }
                    }
                    if(deniedList.size() <= 0) {
                        launchCamera(UploadIdentityActivity.requestCode);
                    }
                }
                break;
            case OPEN_CAMERA:
                if (grantResults.length > 0) {
                    // Only the first result, the camera, decides; the storage result from the same
                    // request is not checked.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        launchCamera(UploadIdentityActivity.requestCode);
                    } else {
                        showPermissionDeniedDialog("相机");
                    }
                }
                break;
            case OPEN_ALBUM:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Repeats the gallery launch from openGalleryWithPermission, using the
                        // slot saved by showPickerDialog.
                        fromCamera = false;
                        Intent i = new Intent(Intent.ACTION_PICK, null);
                        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(i, this.requestCode);
                    } else {
                        showPermissionDeniedDialog("存储");
                    }
                }

                break;
            default:
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 显示图片
     * @param selectedImages 图片路径列表
     * @param type 显示图片的标识
     */
    private void showSelectedImage(ArrayList<String> selectedImages, int type) {
        // If reading fails, imageName and content stay empty, so the slot still shows the picture
        // but submit rejects it for missing Base64.
        String imageName = "";
        if (selectedImages.size() > 0) {
            String imagePath = selectedImages.get(0);
            String content = "";
            try {
                String suffix = getImageType(imagePath);

                content = encodeFileToBase64(imagePath);
                // The name is the base name plus the detected type, e.g. /sdcard/IMG_1.png with a
                // PNG header gives IMG_1.png.
                imageName = getFileBaseName(imagePath)+"."+suffix;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(imagePath)) {


                if (!imagePath.contains("http://")) {
                    if (imagePath.contains("drawable://")) {
                        String name = imagePath.substring(11);
                        int id = this.getResources().getIdentifier(name, "drawable", this.getPackageName());
                        imagePath = "drawable://" + id;
                    } else {
                        imagePath = "file://" + imagePath;
                    }
                }
                // 0x01 fills the face page slot, 0x02 the emblem page slot, and any other type the
                // hand-held slot.
                if (type == 0x01) {
                    ImageLoader.getInstance().displayImage(imagePath, headImageView, displayOptions);
                    //上传的图片
                    uploadPicture.setIdCardHeadName(imageName);
                    uploadPicture.setBase64IdCardHead(content);
                }

                else if (type == 0x02) {
                    ImageLoader.getInstance().displayImage(imagePath, emblemImageView, displayOptions);
                    //上传的图片
                    uploadPicture.setIdCardEmblemName(imageName);
                    uploadPicture.setBase64IdCardEmblem(content);
                }
                else {
                    ImageLoader.getInstance().displayImage(imagePath, headHoldImageView, displayOptions);
                    //上传的图片
                    uploadPicture.setIdCardHeadHoldName(imageName);
                    uploadPicture.setBase64IdCardHeadHold(content);
                }

            }
        }
    }

    /**
     * 打开相机，检查权限
     */
    private void openCameraWithPermission(int requestCode) {
        // Before Android M, permissions are granted at install time, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                // Asks for camera and storage together; the answer comes back in
                // onRequestPermissionsResult under OPEN_CAMERA, which then launches the camera.
                requestPermissions(permissions, OPEN_CAMERA);
                return;
            }else{
                launchCamera(requestCode);
            }
        }else {
            launchCamera(requestCode);
        }
    }

    /**
     * 打开相机
     */
    private void launchCamera(int requestCode) {
        // The capture is written to the external storage root, so without mounted storage only a
        // toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The file is named by the current time to the second, so two captures within the same
            // second share one path.
            String filename = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File file;
            imagePath = Environment.getExternalStorageDirectory().getPath();
            imagePath = imagePath + "/" + filename + ".jpg";
            file = new File(imagePath);
            // Set before the capture starts so that onActivityResult uses imagePath instead of the
            // returned Intent.
            fromCamera = true;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, requestCode);
        } else {
            Toast.makeText(this, "请检查手机是否有SD卡", Toast.LENGTH_LONG).show();
        }

    }

    private void openGalleryWithPermission(int requestCode) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                // Whether the user grants or denies, the flow resumes in
                // onRequestPermissionsResult under OPEN_ALBUM.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, OPEN_ALBUM);
            } else {
                // fromCamera is cleared so that the result path is resolved from the picked
                // image's URI.
                fromCamera = false;
                Intent i = new Intent(Intent.ACTION_PICK, null);
                i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(i, requestCode);
            }
        }else {
            fromCamera = false;
            Intent i = new Intent(Intent.ACTION_PICK, null);
            i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(i, requestCode);
        }
    }


    //根据文件头进制找对应的文件类型方式
    private static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        // Null or empty input gives null, not an empty string.
        if (null == bytes || bytes.length <= 0) {
            return null;
        }

        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF drops sign extension, and single digits are zero-padded, e.g. byte
            // -1 gives FF and byte 10 gives 0A, so each byte always yields two characters.
            String hex = Integer.toHexString(bytes[i] & 0xFF).toUpperCase();
            if (hex.length() < 2) {
                builder.append(0);
            }
            builder.append(hex);
        }

        return builder.toString();
    }

    @Override
    public Object doInBackground(int requestCode) {
        UserAction action = new UserAction(this);
        if (requestCode == 1001) {
            // Sends the userId and userCode stored in preferences, all three pictures, and the
            // name and ID number taken from the launching Intent.
            return action.authenticateUploadPicture(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), uploadPicture, userName, idCardNumber);
        }
        return super.doInBackground(requestCode);
    }

    @Override
    public void onSuccess(int requestCode, Object response) {
        super.onSuccess(requestCode, response);
        if (requestCode == 1001) {
            if (response != null) {
                // The response is cast to RealNameInfoResponse and read through BaseResponse's
                // status and error fields.
                BaseResponse res = (RealNameInfoResponse) response;
                if ("success".equals(res.getProcessStatus())) {
                    ToastUtil.showToast(this, "提交成功");
                    // Success closes the screen; any other status shows the server's error message
                    // and keeps the photos for another attempt.
                    finish();
                } else {
                    ToastUtil.showToast(this, res.getErrorMsg());
                }
            }
            // Loading is dismissed even when the response is null.
            dismissLoading();
        }
    }

    @Override
    public void onFailure(int requestCode, int errCode, Object errMsg) {
        super.onFailure(requestCode, errCode, errMsg);
        if (requestCode == 1001) {
            // Any failure of the upload dismisses loading and shows a generic retry message; the
            // selected photos are kept.
            dismissLoading();
            ToastUtil.showToast(this, "上传失败，请稍后重试");
        }
    }
}
