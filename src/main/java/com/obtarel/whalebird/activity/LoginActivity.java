/*
 * Signs a user in by phone number and SMS code or through Alipay, and can also send a WeChat
 * authorization request. Each action passes a request code to doRequest. doInBackground maps that
 * code to a UserAction call, and onSuccess or onFailure handle the result for the same code, often
 * by starting the next request. A successful login (1002 or 1005) stores the account in Whalebird
 * preferences, then runs 1006 when a channelId is stored or goes straight to 1003. The user-info
 * result from 1003 decides between BindPhoneActivity and TabActivity. Alipay authorization runs on
 * a worker thread and comes back through authHandler.
 */
package com.obtarel.whalebird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.solveren.common.util.CountDownHelper;
import com.solveren.common.util.CountDownListener;
import com.solveren.common.util.EmptyChecker;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.base.models.event.APPEvents;
import com.obtarel.whalebird.base.models.response.LoginResponse;
import com.obtarel.whalebird.base.models.response.UserInfoResponse;
import com.obtarel.whalebird.bean.AuthResult;
import com.obtarel.whalebird.ui.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class LoginActivity extends NetworkBaseActivity implements View.OnClickListener, CountDownListener {
	private CountDownHelper countDownTimer;
	private Button codeButton;
	private EditText phoneInput;
	private EditText codeInput;
	private Button loginButton;
	/**
	 * onClick reads these from the inputs just before calling doRequest, and doInBackground uses
	 * them, so they hold the values from the latest click.
	 */
	private String phone;
	private String code;
	private ImageView wechatButton;
	private ImageView alipayButton;
	private ImageView closeButton;
	/**
	 * authHandler fills these from a successful Alipay result, and request 1005 sends them; both
	 * start empty.
	 */
	private String authCode="";
	private String authUserId="";
	
	
	private void initViews() {
		codeButton = (Button) findViewById(R.id.btn_get_code);
		phoneInput = (EditText) findViewById(R.id.et_phone_no_input);
		codeInput = (EditText) findViewById(R.id.et_code_input);
		loginButton = (Button) findViewById(R.id.btn_login);
		wechatButton= (ImageView)  findViewById(R.id.btn_wechat);
		alipayButton= (ImageView)  findViewById(R.id.btn_ali);
		closeButton = (ImageView)  findViewById(R.id.btn_close);

		codeButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		wechatButton.setOnClickListener(this);
		alipayButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		// This activity is the listener, so onTick and onFinish drive the code button's label and
		// enabled state.
		countDownTimer = new CountDownHelper();
		countDownTimer.setListener(this);
	}

	private void loginWithWechat() {

		// Returns early when the shared API object is missing or the WeChat app isn't installed,
		// because sendReq needs both.
		if (Whalebird.wxApi == null || !Whalebird.wxApi.isWXAppInstalled()) {
			Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
			return;
		}

		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test_neng";
		Whalebird.wxApi.sendReq(req);
	}

	@Override
	public void onClick(View v) {
		// Both the get-code case and the login case check the trimmed input before showing the
		// loading indicator, so an empty field returns without sending a request.
		switch (v.getId()) {
		case R.id.btn_get_code:
			phone = phoneInput.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.showLong(this, "");
				return;
			}
			showLoading("");
			doRequest(1001);
			break;
		case R.id.btn_login:
			phone = phoneInput.getText().toString().trim();
			code = codeInput.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.showLong(this, "");
				return;
			}
			if (TextUtils.isEmpty(code)) {
				ToastUtil.showLong(this, "");
				return;
			}
			showLoading("");
			doRequest(1002);
			break;
		case R.id.btn_wechat:
			loginWithWechat();
			break;
		case R.id.btn_ali:
			 doRequest(1004);
			break;
		case R.id.btn_close:
			 finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	@Override
	public void onFinish() {
		codeButton.setText("");
		codeButton.setEnabled(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division drops the fraction, so 45300 ms left shows as 45. Disabling the button
		// on every tick keeps it locked until onFinish re-enables it.
		codeButton.setText(String.valueOf(millisUntilFinished / 1000) + "");
		codeButton.setEnabled(false);
	}

	@Override
	public Object doInBackground(int requestType) {
		UserAction action = new UserAction(this);
		// Requests 1003 and 1006 read userId, userCode and the token from preferences, so they
		// depend on a 1002 or 1005 success having saved those values first.
		if (requestType == 1001)
			return action.validCode(phone, "1");
		else if (requestType == 1002)
			return action.validLogin(phone, code);
		else if (requestType == 1003)
			return action.getUserInfo(Whalebird.getPref("userId"), Whalebird.getPref("userCode"),
					Whalebird.getPref("successToken"));
		else if (requestType == 1004)
			return action.getalipayauthorizationinfo();
		else if (requestType == 1005)
			return action.validAlipay(authUserId,authCode);
		else if (requestType == 1006)
			return action.updateChannelId(Whalebird.getPref("userId"),Whalebird.getPref("userCode"),Whalebird.getPref("channelId"));
		// Codes not handled above go to the base implementation.
		return super.doInBackground(requestType);
	}

	@Override
	public void onSuccess(int requestType, Object obj) {
		super.onSuccess(requestType, obj);
		if (requestType == 1001) {
			if (obj != null) {
				BaseResponse response = (BaseResponse) obj;
				if ("success".equals(response.getProcessStatus())) {
					// The countdown starts only once the server reports success, so a rejected
					// request leaves the button usable.
					countDownTimer.start(60 * 1000);
					ToastUtil.showLong(this, "");
					codeInput.requestFocus();
				} else {
					ToastUtil.showLong(this, response.getErrorMsg());
				}
			}
			dismissLoading();
		} else if (requestType == 1002) {
			if (obj != null) {
				LoginResponse response = (LoginResponse) obj;
				if ("success".equals(response.getProcessStatus())) {
					ToastUtil.showLong(this, "");
					loginButton.setText("");
					// These preferences feed the follow-up requests built in doInBackground, so
					// they must be saved before doRequest below.
					Whalebird.savePref("login", "true");
					Whalebird.savePref("current_login_account", phone);
					Whalebird.savePref("userCode", response.getUserCode());
					Whalebird.savePref("userId", response.getUserId());
					Whalebird.savePref("userName", response.getUserName());
					Whalebird.savePref("successToken", response.getLoginSuccessToken());
					// When a channelId is stored it is sent first (1006), and 1006 then triggers
					// 1003; otherwise user info is fetched directly.
					if (EmptyChecker.isEmpty(Whalebird.getPref("channelId"))){
						doRequest(1003);
					} else {
						doRequest(1006);
					}
				} else {
					dismissLoading();
					ToastUtil.showLong(this, response.getErrorMsg());
				}
			}
		} else if (requestType == 1003) {
			dismissLoading();
			if (obj != null) {
				UserInfoResponse response = (UserInfoResponse) obj;
				if ("success".equals(response.getProcessStatus())) {
					Whalebird.savePref("userStatus", response.getUserStatus());
					Whalebird.savePref("currentAmount", response.getCurrentAmount());
					Whalebird.savePref("countryName", response.getCountryName());
					Whalebird.savePref("stateName", response.getStateName());
					Whalebird.savePref("cityName", response.getCityName());
					Whalebird.savePref("gender", response.getGender());
					Whalebird.savePref("headerImageUrl", response.getHeaderImageUrl());
					EventBus.getDefault().post(new APPEvents.updateUserInfoEvent(1, "0"));
					// A profile without a mobile number opens BindPhoneActivity with type "login"
					// and returns early, so TabActivity is skipped.
					if(EmptyChecker.isEmpty(response.getMobile())){
						Intent intent = new Intent();
						intent.setClass(this, BindPhoneActivity.class);
						intent.putExtra("type", "login");
						startActivity(intent);
						finish();
						return;
					}else{
						Whalebird.savePref("mobile", response.getMobile());
					}
					
				} 
			}

			// TabActivity is also opened when obj is null or the status isn't success, so any 1003
			// onSuccess leaves this screen.
			Intent intent = new Intent();
			intent.setClass(this, TabActivity.class);
			startActivity(intent);
			finish();

		} else if (requestType == 1004) {
			if (obj != null) {
				// The auth info string is carried in a UserInfoResponse; an empty value starts no
				// authorization.
				UserInfoResponse response = (UserInfoResponse) obj;
				if ("success".equals(response.getProcessStatus())) {
					final String authInfo=response.getAuthInfo();
					if (!EmptyChecker.isEmpty(authInfo)){
						Runnable authRunnable = new Runnable() {
							@Override
							public void run() {
								AuthTask authTask = new AuthTask(LoginActivity.this);
								Map<String, String> result = authTask.authV2(authInfo, true);
								// msg.what 2 is the case authHandler matches, and the result map
								// travels as msg.obj.
								Message msg = new Message();
								msg.what = 2;
								msg.obj = result;
								authHandler.sendMessage(msg);
							}
						};
						// Alipay authorization blocks, so it runs on its own thread
						Thread authThread = new Thread(authRunnable);
						authThread.start();		
					}
				} else {
					dismissLoading();
					ToastUtil.showLong(this, response.getErrorMsg());
				}
			}
			dismissLoading();
		}  else if (requestType == 1005) {
			 if (obj != null) {
			 // Saves the same preferences as the phone login, except current_login_account, then
			 // makes the same choice between 1006 and 1003.
			 LoginResponse response = (LoginResponse) obj;
			 if
			 ("success".equals(response.getProcessStatus())) {
			 ToastUtil.showLong(this, "");
			 Whalebird.savePref("login", "true");
			 Whalebird.savePref("userCode",
			 response.getUserCode());
			 Whalebird.savePref("userId", response.getUserId());
			 Whalebird.savePref("userName",
			 response.getUserName());
			 Whalebird.savePref("successToken",
			 response.getLoginSuccessToken());
				if (EmptyChecker.isEmpty(Whalebird.getPref("channelId"))) {
					doRequest(1003);
				}else {
					doRequest(1006);
				}

			 }else {
			 dismissLoading();
			 ToastUtil.showLong(this, response.getErrorMsg());
			 }
			 }
		} else if(requestType == 1006) {
			if (obj != null) {
				// Only a non-null update result goes on to the user-info request.
				doRequest(1003);
			}
			dismissLoading();
		}
	}

	@Override
	public void onFailure(int requestType, int error_code, Object obj) {
		super.onFailure(requestType, error_code, obj);
		// A failed 1004 is passed only to the base class. Failed 1003, 1005 and 1006 requests just
		// clear the loading indicator, so no navigation happens.
		if (requestType == 1001) {
			dismissLoading();
			ToastUtil.showLong(this, "");
		} else if (requestType == 1002) {
			dismissLoading();
			ToastUtil.showLong(this, "");
		} else if (requestType == 1003 || requestType == 1005 || requestType == 1006) {
			dismissLoading();
		}
	}

	
	/**
	 * Created without an explicit Looper while the activity is constructed, so handleMessage runs
	 * on that thread rather than on the auth thread.
	 */
	private Handler authHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: {
				@SuppressWarnings("unchecked")
				AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
				String resultStatus = authResult.getResultStatus();

				// Continues only when the result status is "9000" and the result code is "200".
				// Anything else shows a toast with the returned auth code and sends no request.
				if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
					// Kept in fields because doInBackground reads them for request 1005.
					authCode = authResult.getAuthCode();
					authUserId=authResult.getUserId();
					showLoading("");
					doRequest(1005);
				} else {
					Toast.makeText(LoginActivity.this, "" + String.format("authCode:%s", authResult.getAuthCode()),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		};
	};
}
