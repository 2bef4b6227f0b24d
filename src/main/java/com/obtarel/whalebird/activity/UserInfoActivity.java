/*
 * Shows and edits the signed-in user's profile (avatar, name, gender and region) by talking to the
 * server through the request hooks of NetworkBaseActivity. On create it runs request 1003 in the
 * background, then copies the reply into the shared fields country, state, city, userName and
 * gender and into the views. Each edit goes through submitUserInfo, which builds a UserInfo from
 * those fields and runs request 1001. That edit can be a name or gender popup, a region picker
 * result, or an image taken with the camera or picked from the gallery. A successful update is
 * saved to preferences and announced on EventBus. Images go from the action sheet, through a
 * permission check and a camera or gallery intent, to onActivityResult and handleSelectedImages,
 * which Base64-encodes the file and names it from its header bytes.
 */
package com.obtarel.whalebird.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sd.core.utils.ToastUtil;
import com.solveren.common.utils.EmptyChecker;
import com.solveren.common.widget.ActionSheet;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.event.APPEvents;
import com.obtarel.whalebird.base.models.response.UserInfoResponse;
import com.obtarel.whalebird.bean.Address;
import com.obtarel.whalebird.bean.UserInfo;
import com.obtarel.whalebird.utils.UriUtils;
import com.obtarel.whalebird.widgets.CircleImageView;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UserInfoActivity extends NetworkBaseActivity implements View.OnClickListener {
	private TextView usernameText, sexText, addressText;

	private RelativeLayout headLayout, usernameLayout, sexLayout, addressLayout;
	private CircleImageView headImage;

	private UserInfo userInfo;
	/**
	 * Holds the chosen image path; onActivityResult clears it before adding one entry, but leaves
	 * it as it was when the new path is empty, and handleSelectedImages reads only its first
	 * entry.
	 */
	private ArrayList<String> imagePaths = new ArrayList<>();
	private DisplayImageOptions imageOptions;
	/**
	 * Mirrors the server profile; submitUserInfo sends all of these on every update, so a later
	 * name or gender edit also resends the last imageName and base64Image.
	 */
	private String country = "中国", state = "", city = "", userName = "",
               gender = "0", imageName = "", base64Image = "";
	private ActionSheet actionSheet;
	/**
	 * Passed to the region picker as its starting value and replaced by the picker's result under
	 * request code 2.
	 */
	private Address address = new Address();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initView();
	}

	private void initView() {
		TitleHeaderBar titleHeaderBar = (TitleHeaderBar) findViewById(R.id.t_header);
        titleHeaderBar.setTitleText("个人信息");

		headLayout = (RelativeLayout) findViewById(R.id.head_lay);
		usernameLayout = (RelativeLayout) findViewById(R.id.username_lay);
		sexLayout = (RelativeLayout) findViewById(R.id.sex_lay);
		addressLayout = (RelativeLayout) findViewById(R.id.address_lay);
		usernameText = (TextView) findViewById(R.id.username_text);
		sexText = (TextView) findViewById(R.id.sex_text);
		addressText = (TextView) findViewById(R.id.address_text);
		headImage = (CircleImageView) findViewById(R.id.head_image);

		headLayout.setOnClickListener(this);
		usernameLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);

		// Caching is off in memory and on disk, and both an empty URI and a failed load show the
		// default head drawable.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_head_default)
				.showImageOnFail(R.drawable.ic_head_default).cacheInMemory(false)
				.cacheOnDisk(false).build();

		// The StrictMode VM policy is process-wide, so setting it here affects every activity in
		// the process, not only this one.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();

		// The loading indicator is dismissed in onSuccess or onFailure for request 1003.
		showLoading("请求中...");
		doRequest(1003);
	}

	// 结果返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, leaving fields and views as they were; request code 1 is
		// the gallery, 2 the region picker and 3 the camera.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// The gallery returns a content URI; UriUtils.getPath turns it into a file path
				// that handleSelectedImages can read from disk.
				String filePath = UriUtils.getPath(this, data.getData());
				if (!EmptyChecker.isEmpty(filePath)) {
					imagePaths.clear();
					imagePaths.add(filePath);
				}
				handleSelectedImages(imagePaths, 1);
				break;
			case 2:
				// Only state and city come from the picker; country keeps its value from request
				// 1003 or its initial default.
				address = (Address) data.getExtras().getSerializable("address");
				state = address.getState();
				city = address.getCity();
				addressText.setText(country + " " + state + " " + city);
				submitUserInfo();
				break;
			case 3:
				// The camera wrote its image to photoPath through EXTRA_OUTPUT, so the returned
				// intent is not read here.
				if (!EmptyChecker.isEmpty(photoPath)) {
					imagePaths.clear();
					imagePaths.add(photoPath);
				}
				handleSelectedImages(imagePaths, 1);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Request 333 asks for two permissions but only grantResults[0], the camera, is checked;
		// an empty result array does nothing.
		if (requestCode == 333) {
			if (grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					openCamera();
				} else {
					showPermissionDialog("相机");
				}
			}
		} else if (requestCode == 444 && grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
				albumIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(albumIntent, 1);
			} else {
				showPermissionDialog("存储");
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Set by openCamera just before the capture intent starts and read back in onActivityResult
	 * case 3.
	 */
	private String photoPath = "";

	private void openCamera() {
		// This local hides the state field, which keeps the region.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {

			// The name has one-second resolution, so two photos taken in the same second map to
			// the same file path.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyyMMdd_HHmmss");
			Date curDate = new Date(System.currentTimeMillis());
			// 将时间转化为字符串
			String fileName = formatter.format(curDate);
			photoPath = Environment.getExternalStorageDirectory().getPath();
			photoPath = photoPath + "/" + fileName + ".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(photoPath)));

			// The photo comes back through onActivityResult with request code 3.
			startActivityForResult(intent, 3);
		} else {
			Toast.makeText(this, "请检查手机是否有SD卡", Toast.LENGTH_LONG).show();
		}
	}

	private void openGallery() {
		// Runtime permission checks exist only from API 23; below that the picker opens straight
		// away.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int storagePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
			if (storagePermission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 444);
			} else {
				Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
				albumIntent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(albumIntent, 1);

			}
		} else {
			Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
			albumIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(albumIntent, 1);
		}

	}

	private void checkCameraPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
			if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE }, 333);
			} else {
				openCamera();

			}
		} else {
			openCamera();
		}

	}

	@Override
	public Object doInBackground(int requestId) {
		// Runs off the main thread for each doRequest id; 1001 sends the userInfo that
		// submitUserInfo built just before calling doRequest(1001), and 1003 fetches the profile
		// with the stored credentials.
		UserAction action = new UserAction(this);
		if (requestId == 1001) {
			return action.updateUserInfo(
					Whalebird.getPref("userId"),
					Whalebird.getPref("userCode"), userInfo);
		} else if (requestId == 1003) {
			return action.getUserInfo(
					Whalebird.getPref("userId"),
					Whalebird.getPref("userCode"),
					Whalebird.getPref("successToken"));
		}
		return super.doInBackground(requestId);
	}

	@Override
	public void onSuccess(int requestId, Object result) {
		// For both ids a null result or a non-"success" status leaves fields and preferences
		// untouched, and the loading indicator is still dismissed.
		super.onSuccess(requestId, result);
		if (requestId == 1001) {
			if (result != null) {
				UserInfoResponse resp = (UserInfoResponse) result;
				// On success the values the server returns, not the ones sent, are stored in
				// preferences, and subscribers of the default EventBus get an updateUserInfoEvent.
				if ("success".equals(resp.getProcessStatus())) {
					Whalebird.savePref("mobile",
							resp.getMobile());
					Whalebird.savePref("userStatus",
							resp.getUserStatus());
					Whalebird.savePref("currentAmount",
							resp.getCurrentAmount());
					Whalebird.savePref("countryName",
							resp.getCountryName());
					Whalebird.savePref("stateName",
							resp.getStateName());
					Whalebird.savePref("cityName",
							resp.getCityName());
					Whalebird.savePref("gender",
							resp.getGender());
					Whalebird.savePref("headerImageUrl",
							resp.getHeaderImageUrl());
					Whalebird.savePref("userName",
							resp.getUserName());

					EventBus.getDefault().post(
							new APPEvents.updateUserInfoEvent(1, "0"));
                    ToastUtil.show(UserInfoActivity.this, "修改成功");
				} else {
                    // Failure reported by the server (status not "success") shows the server's own
                    // error message.
                    ToastUtil.show(UserInfoActivity.this, resp.getErrorMsg());
				}
			}
			dismissLoading();
		} else if (requestId == 1003) {
			if (result != null) {
				UserInfoResponse resp = (UserInfoResponse) result;
				if ("success".equals(resp.getProcessStatus())) {
					// Copying into the fields means a later edit of one item resends the others
					// with the fetched values.
					country = resp.getCountryName();
					state = resp.getStateName();
					city = resp.getCityName();
					userName = resp.getUserName();
					gender = resp.getGender();
					usernameText.setText(resp.getUserName());
					// Only "0" shows the first label; any other value, null included, shows the
					// second, matching the "0" and "1" set by the gender buttons.
					if ("0".equals(gender)) {
						sexText.setText("男");
					} else {
						sexText.setText("女");
					}
					addressText.setText(country + " " + state + " " + city);
					// With an empty URL no load is started, so headImage keeps whatever the layout
					// set.
					if (!EmptyChecker.isEmpty(resp.getHeaderImageUrl())) {
						ImageLoader.getInstance().displayImage(
								resp.getHeaderImageUrl(), headImage,
								imageOptions);
					}
				}
			}
			dismissLoading();
		}

	}

	@Override
	public void onFailure(int requestId, int errCode, Object result) {
		super.onFailure(requestId, errCode, result);

		// Transport failures of an update show a generic toast; a failed fetch only closes the
		// loading indicator.
		if (requestId == 1001) {
			dismissLoading();
            ToastUtil.show(this, "修改失败，请稍后重试");
		} else if (requestId == 1003) {
			dismissLoading();
		}
	}

	/**
	 * One popup layout serves both edits: type "sex" shows the gender buttons and any other type
	 * shows the name editor. The anchor only supplies the window token, since the popup is
	 * centred.
	 */
	public void showEditPopup(View anchor, String type) {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.popup_window, null);
		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		final EditText editText = (EditText) view.findViewById(R.id.username_edit);
		Button cancelButton = (Button) view.findViewById(R.id.no_btn);
		Button confirmButton = (Button) view.findViewById(R.id.yes_btn);
		final LinearLayout usernameLay = (LinearLayout) view.findViewById(R.id.username_edit_lay);
		final LinearLayout sexLay = (LinearLayout) view.findViewById(R.id.sex_select_lay);
		Button femaleButton = (Button) view.findViewById(R.id.female_btn);
		Button maleButton = (Button) view.findViewById(R.id.male_btn);

		if ("sex".equals(type)) {
			sexLay.setVisibility(View.VISIBLE);
			usernameLay.setVisibility(View.GONE);
		} else {
			sexLay.setVisibility(View.GONE);
			usernameLay.setVisibility(View.VISIBLE);
		}

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty name keeps the popup open and shows a toast, so nothing is submitted.
				if (EmptyChecker.isEmpty(editText.getText().toString())) {
                    ToastUtil.show(UserInfoActivity.this,
							"请输入姓名");
				} else {
					userName = editText.getText().toString();
					usernameText.setText(userName);
					submitUserInfo();

					popupWindow.dismiss();
				}
			}
		});

		femaleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "1" is the female code and "0" the male code, as read back in onSuccess for
				// request 1003.
				gender = "1";
				sexText.setText("女");
				submitUserInfo();

				popupWindow.dismiss();
			}
		});

		maleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gender = "0";
				sexText.setText("男");
				submitUserInfo();

				popupWindow.dismiss();
			}
		});

		// Focus lets the EditText take input; a background drawable lets a touch outside dismiss
		// the popup.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// Dims the activity to half alpha while the popup shows; the dismiss listener restores it
		// on every dismissal path, buttons and outside touch alike.
		final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.alpha = 0.5f;
		getWindow().setAttributes(layoutParams);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				layoutParams.alpha = 1f;
				getWindow().setAttributes(layoutParams);
			}
		});
		popupWindow.setAnimationStyle(R.style.PopupAnimation);

		popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);

	}

	// 处理图片
	private void handleSelectedImages(ArrayList<String> paths, int type) {
		// These locals shadow the imageName and base64Image fields. The fields are only
		// overwritten when the image is displayed for type 1, the avatar.
		String path;
		String imageType="";
		String imageName="";
		String base64Image = "";
		// An empty list does nothing. A failure inside the try leaves later values empty, e.g. if
		// encoding throws, base64Image and imageName stay "".
		if (paths.size() > 0) {
			path = paths.get(0);
			try {
				imageType=getImageType(path);
				base64Image = encodeFileToBase64(path);
				// For "/sdcard/DCIM/a.jpg" with a header matching "FFD8FF", imageName becomes
				// "a.jpg".
				imageName = getFileName(path)+"."+imageType;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(path)) {
				if (!path.contains("http://")) {
					if (path.contains("drawable://")) {
						// 由于UIL资源图片之定义了资源名，需要特殊处理
						String name = path.substring("drawable://".length());
						int id = getResources().getIdentifier(name, "drawable",
								getPackageName());
						path = "drawable://" + id;
					} else {
						// 由于UIL加载图片问题，因此加入file://字符
						path = "file://" + path;
					}
				}
				// Only type 1 displays the image and submits; both callers in onActivityResult
				// pass 1.
				if (type == 1) {
					ImageLoader.getInstance().displayImage(path, headImage,
							imageOptions);
					this.imageName = imageName;
					this.base64Image = base64Image;
					submitUserInfo();
				}

			}
		}
	}

	private void submitUserInfo() {
		// A fresh UserInfo is built on every call from the current fields, so each update sends
		// the whole profile except country.
		userInfo = new UserInfo();
		userInfo.setCityName(city);
		// An empty gender is written back as "0" in the field too, not only in the request.
		if (EmptyChecker.isEmpty(gender)) {
			gender = "0";
		}
		userInfo.setGender(gender);
		userInfo.setStateName(state);
		userInfo.setImageName(imageName);
		userInfo.setBase64Image(base64Image);
		userInfo.setUserName(userName);

		doRequest(1001);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.head_lay:
			showSelectDialog(1);
			break;
		case R.id.username_lay:
			showEditPopup(view, "username");
			break;
		case R.id.sex_lay:
			showEditPopup(view, "sex");
			break;
		// Opens the region picker at the province level with the current address; the result comes
		// back under request code 2.
		case R.id.address_lay:
			intent = new Intent();
			intent.setClass(this, IndexBarActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("requestType", "province");
			bundle.putString("addressType", "1");
			bundle.putSerializable("address", address);
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			break;
		}
	}


	/**
	 * Only type 1 fills items and the title; any other type passes null items to the sheet.
	 */
	public void showSelectDialog(int type) {

		final String[] pictureChoices = this.getResources().getStringArray(R.array.select_picture);

		String[] items = null;

		if (type == 1) {
			items = pictureChoices;
		}

		setTheme(R.style.CustomActionSheet);
		actionSheet = new ActionSheet(UserInfoActivity.this);
		actionSheet.setCancelableOnTouchOutside(true);
		actionSheet.setCancelButtonTitle("取消");
		if (type == 1) {
			actionSheet.setTitle("设置头像");
		}
		actionSheet.addItems(items);

		actionSheet.setOnItemClickListener(new ActionSheet.OnItemClickListener() {

			@Override
			public void onItemClick(int which) {
				// Item 0 starts the camera flow and item 1 the gallery flow; any other index does
				// nothing.
				if (which == 0) {
					if (type == 1) {
						checkCameraPermission();
					}
				} else if (which == 1) {
					if (type == 1) {
						openGallery();
					}
				}
			}
		});

		actionSheet.show();
	}



	/**
	 * Sizes the buffer from the file length cast to int and fills it with one read call; an empty
	 * file gives an empty string, and Base64.DEFAULT breaks the output into lines.
	 */
	public static String encodeFileToBase64(String path) throws IOException {
		File file = new File(path);
		FileInputStream reader = new FileInputStream(file);
		int len = (int) file.length();
		byte[] binaryData = new byte[len];
		reader.read(binaryData);
		reader.close();
		return Base64.encodeToString(binaryData, Base64.DEFAULT);
	}

	/**
	 * Returns the text between the last '/' and the last '.', e.g. "/sdcard/a.b/photo.jpg" gives
	 * "photo". If either is missing it returns null; if the last '.' comes before the last '/',
	 * substring throws.
	 */
	public String getFileName(String pathandname){
		int start=pathandname.lastIndexOf("/");
		int end=pathandname.lastIndexOf(".");
		if(start!=-1 && end!=-1){
			return pathandname.substring(start+1,end);
		}else{
			return null;
		}

	}


	/**
	 * Opens this app's own details page in system settings, where the user can grant the
	 * permission.
	 */
	private void openAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(intent);
	}

	/**
	 * The dialog cannot be cancelled, so only one of its two buttons closes it; tips is put into
	 * the message to name the missing permission.
	 */
	private void showPermissionDialog(String tips) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		String content = "当前应用权限不足。\n\n可点击\"设置\"-\"权限\"-打开" + tips + "权限。\n\n最后点击两次后退按钮，即可返回。";
		builder.setMessage(content);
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


	public static String getImageType(String filePath) {

		// No key is a prefix of another, so HashMap iteration order cannot change which extension
		// matches.
		HashMap<String, String> headMap = new HashMap<String, String>();
		headMap.put("FFD8FF", "jpg");
		headMap.put("89504E47", "png");
		headMap.put("47494638", "gif");
		headMap.put("49492A00", "tif");
		headMap.put("424D", "bmp");
		// The header is the first four bytes as eight uppercase hex digits; it is null when the
		// file cannot be read, and so is the result when no key matches.
		String header = getFileHeader(filePath);
		if (header == null) {
			return null;
		}
		// 文件头以特征码开头即匹配
		for (Map.Entry<String, String> entry : headMap.entrySet()) {
			if (header.startsWith(entry.getKey())) {
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * 根据文件路径获取文件头信息
	 * @param filePath 文件路径
	 * @return 文件头信息
	 */
	public static String getFileHeader(String filePath) {
		// Any exception while opening or reading is swallowed and gives null; the stream is closed
		// in finally whenever it was opened.
		FileInputStream is = null;
		String value = null;
		try {
			is = new FileInputStream(filePath);
			byte[] b = new byte[4];
		/*
		 * int read() 从此输入流中读取一个数据字节。 int read(byte[] b) 从此输入流中将最多 b.length
		 * 个字节的数据读入一个 byte 数组中。 int read(byte[] b, int off, int len)
		 * 从此输入流中将最多 len 个字节的数据读入一个 byte 数组中。
		 */
			is.read(b, 0, b.length);
			// A file shorter than four bytes leaves the unread bytes at zero, and they appear as
			// "00" in the header.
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

	/**
	 * 将要读取文件头信息的文件的byte数组转换成string类型表示
	 * @param src 要读取文件头信息的文件的byte数组
	 * @return 文件头信息
	 */
	private static String bytesToHex(byte[] src) {
		StringBuilder builder = new StringBuilder();
		// A null or empty array gives null rather than an empty string.
		if (src == null || src.length <= 0) {
			return null;
		}
		String hv;
		for (int i = 0; i < src.length; i++) {
			// 以十六进制（基数 16）无符号整数形式返回一个整数参数的字符串表示形式，并转换为大写
			hv = Integer.toHexString(src[i] & 0xFF).toUpperCase();
			// Pads one-digit values so each byte takes two characters, e.g. 0x0A gives "A" and is
			// written as "0A".
			if (hv.length() < 2) {
				builder.append(0);
			}
			builder.append(hv);
		}
		return builder.toString();
	}
}
