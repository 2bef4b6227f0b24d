/*
 * Builds the account screen. It shows either a logged-in profile panel or a login panel, based on
 * the session kept in Whalebird preferences. Each tapped row opens an activity only after the user
 * is logged in and has a bound mobile number. Request 1001 refetches profile fields into
 * preferences and redraws the screen; request 1002 clears the session and returns to login.
 * loadData turns these ids into UserAction calls, and onRequestSuccess handles their results. The
 * fragment subscribes to the default EventBus between onCreate and onDestroy, and a status-1
 * updateUserInfoEvent triggers request 1001.
 */
package com.obtarel.whalebird.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solveren.common.utils.EmptyChecker;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.activity.AboutActivity;
import com.obtarel.whalebird.activity.AddressmanageActivity;
import com.obtarel.whalebird.activity.AuthenticationActivity;
import com.obtarel.whalebird.activity.BindPhoneActivity;
import com.obtarel.whalebird.activity.ChatListActivity;
import com.obtarel.whalebird.activity.ConsumRecordActivity;
import com.obtarel.whalebird.activity.DifferenceSetActivity;
import com.obtarel.whalebird.activity.InvoiceMainActivity;
import com.obtarel.whalebird.activity.LoginActivity;
import com.obtarel.whalebird.activity.NoticeTabActivity;
import com.obtarel.whalebird.activity.PushSetActivity;
import com.obtarel.whalebird.activity.RechargeActivity;
import com.obtarel.whalebird.activity.UpdataPayPwdActivity;
import com.obtarel.whalebird.activity.UserInfoActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.event.APPEvents;
import com.obtarel.whalebird.base.models.response.UserInfoResponse;
import com.obtarel.whalebird.utils.ConfirmDialog;
import com.obtarel.whalebird.widgets.CircleImageView;
import com.obtarel.whalebird.widgets.QQRefreshHeader;
import com.obtarel.whalebird.widgets.RefreshLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的界面
 */
public class UserFragment extends NetworkBaseFragment implements View.OnClickListener {
  /**
   * Click targets and profile views below are bound in onCreateView and read by
   * refreshByLoginState and onClick, so none may be used before the view is inflated.
   */
  private TextView consumRecordLayout;
  private TextView rechargeLayout;
  private RelativeLayout addressType0Layout;
  private RelativeLayout addressType1Layout;
  private RelativeLayout addressType2Layout;
  private RelativeLayout differenceSetLayout;
  private RelativeLayout invoiceLayout;
  private RelativeLayout authenticationLayout;
  private RelativeLayout payPwdLayout;
  private RelativeLayout pushSetLayout;
  private RelativeLayout aboutLayout;
  private RelativeLayout chatListLayout;
  private Button loginButton;
  private RelativeLayout loggedInLayout;
  private RelativeLayout loggedOutLayout;
  private TextView balanceText;
  private TextView userNameText;
  private LinearLayout actionLayout;
  private Button logoutButton;
  private CircleImageView avatarView;
  /**
   * Built in onCreateView. An empty or failing avatar URL shows ic_empty, and nothing is cached in
   * memory or on disk, so every redraw reloads the avatar.
   */
  private DisplayImageOptions displayOptions;
  /**
   * Written by onCreateAnimation, onPause and onResume: true after an enter animation or a resume,
   * false after an exit animation or a pause.
   */
  private boolean isShowing = false;
  private ImageView noticeImage;

  /**
   * 按登录状态刷新界面
   */
  private void refreshByLoginState() {
    // Only the logged-in branch shows the profile panel, action row and logout button; the chat
    // list row stays visible in both branches.
    if (Whalebird.isLoggedIn()) {
      loggedInLayout.setVisibility(View.VISIBLE);
      loggedOutLayout.setVisibility(View.GONE);
      actionLayout.setVisibility(View.VISIBLE);
      logoutButton.setVisibility(View.VISIBLE);
      chatListLayout.setVisibility(View.VISIBLE);

    } else {
      loggedInLayout.setVisibility(View.GONE);
      actionLayout.setVisibility(View.GONE);
      loggedOutLayout.setVisibility(View.VISIBLE);
      logoutButton.setVisibility(View.GONE);
      chatListLayout.setVisibility(View.VISIBLE);
    }
    // Each field is overwritten only when its preference is non-empty, so an empty value leaves
    // the view's current text or image as it was. For example, currentAmount "12.50" displays as
    // "余额：¥12.50".
    if (!EmptyChecker.isEmpty(Whalebird.getPref("currentAmount"))) {
      balanceText.setText("余额：¥" + Whalebird.getPref("currentAmount"));
    }
    if (!EmptyChecker.isEmpty(Whalebird.getPref("userName"))) {
      userNameText.setText(Whalebird.getPref("userName"));
    }
    if (!EmptyChecker.isEmpty(Whalebird.getPref("headerImageUrl"))) {
      ImageLoader.getInstance().displayImage(Whalebird.getPref("headerImageUrl"), avatarView, displayOptions);
    }
  }

  /**
   * 创建实例
   */
  public static UserFragment newInstance() {
    return new UserFragment();
  }

  @Override
  public void onClick(View v) {
    // Most rows go through navigateIfLoggedIn. The about row opens without any login check, and
    // the three address rows pass address types "0", "1" and "2" to openAddressList.
    switch (v.getId()) {
      case R.id.consum_record_layout:
        navigateIfLoggedIn(ConsumRecordActivity.class);
        break;
      case R.id.recharge_layout:
        navigateIfLoggedIn(RechargeActivity.class);
        break;
      case R.id.rl_address_manage_type0:
        openAddressList("0");
        break;
      case R.id.rl_address_manage_type1:
        openAddressList("1");
        break;
      case R.id.rl_address_manage_type2:
        openAddressList("2");
        break;
      case R.id.difference_set_layout:
        navigateIfLoggedIn(DifferenceSetActivity.class);
        break;
      case R.id.invoice_layout:
        navigateIfLoggedIn(InvoiceMainActivity.class);
        break;
      case R.id.authentication_layout:
        navigateIfLoggedIn(AuthenticationActivity.class);
        break;
      case R.id.pay_pwd_layout:
        navigateIfLoggedIn(UpdataPayPwdActivity.class);
        break;
      case R.id.push_set_layout:
        navigateIfLoggedIn(PushSetActivity.class);
        break;
      case R.id.about_layout:
        Intent about = new Intent(getActivity(), AboutActivity.class);
        startActivity(about);
        break;
      case R.id.login_button:
        Intent i = new Intent(getActivity(), LoginActivity.class);
        // Login is started for result with request code 1, unlike the plain startActivity used
        // elsewhere.
        startActivityForResult(i, 1);
        break;
      case R.id.logout_button: {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        // The dialog is shown with an empty title before its listener is attached.
        dialog.show("", "您确定退出吗？", "确定", "取消");
        dialog.setOnItemClickListener(new ConfirmDialog.ConfirmDialogListener() {
          @Override
          public void onItemClick(int position) {
            // Only position 1 sends logout request 1002; position 0 just lets the dialog close
            // with no request.
            switch (position) {
              case 0:
                break;
              case 1:
                // 确认退出登录
                sendRequest(1002);
                break;
            }
          }
        });
        break;
      }

      case R.id.avatar_view:
        navigateIfLoggedIn(UserInfoActivity.class);
        break;
      case R.id.notice_image:
        navigateIfLoggedIn(NoticeTabActivity.class);
        break;
      case R.id.chat_list_layout:
        navigateIfLoggedIn(ChatListActivity.class);
      default:
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paired with unregister in onDestroy, so events are received for the fragment's whole
    // lifetime, not just while its view exists.
    EventBus.getDefault().register(this);
  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    // An enter animation marks the fragment as shown only if it was not already; every other call,
    // including exit, clears the flag.
    if (enter && !isShowing) {
      isShowing = true;

    } else {
      isShowing = false;
    }
    return super.onCreateAnimation(transit, enter, nextAnim);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Every view bound below is read later by refreshByLoginState and onClick, so all of these
    // lookups must finish before either one runs.
    View view = inflater.inflate(R.layout.fragment_user, null);
    consumRecordLayout = (TextView) view.findViewById(R.id.consum_record_layout);
    rechargeLayout = (TextView) view.findViewById(R.id.recharge_layout);
    addressType0Layout = (RelativeLayout) view.findViewById(R.id.rl_address_manage_type0);
    addressType1Layout = (RelativeLayout) view.findViewById(R.id.rl_address_manage_type1);
    addressType2Layout = (RelativeLayout) view.findViewById(R.id.rl_address_manage_type2);
    differenceSetLayout = (RelativeLayout) view.findViewById(R.id.difference_set_layout);
    invoiceLayout = (RelativeLayout) view.findViewById(R.id.invoice_layout);
    authenticationLayout = (RelativeLayout) view.findViewById(R.id.authentication_layout);
    payPwdLayout = (RelativeLayout) view.findViewById(R.id.pay_pwd_layout);
    pushSetLayout = (RelativeLayout) view.findViewById(R.id.push_set_layout);
    aboutLayout = (RelativeLayout) view.findViewById(R.id.about_layout);
    chatListLayout = (RelativeLayout) view.findViewById(R.id.chat_list_layout);

    loginButton = (Button) view.findViewById(R.id.login_button);
    loggedInLayout = (RelativeLayout) view.findViewById(R.id.logged_in_layout);
    loggedOutLayout = (RelativeLayout) view.findViewById(R.id.logged_out_layout);
    balanceText = (TextView) view.findViewById(R.id.balance_text);
    userNameText = (TextView) view.findViewById(R.id.user_name_text);
    actionLayout = (LinearLayout) view.findViewById(R.id.action_layout);
    logoutButton = (Button) view.findViewById(R.id.logout_button);
    avatarView = (CircleImageView) view.findViewById(R.id.avatar_view);
    noticeImage = (ImageView) view.findViewById(R.id.notice_image);

    // All sixteen bound click targets share this fragment as their listener, and onClick tells
    // them apart by view id.
    consumRecordLayout.setOnClickListener(this);
    rechargeLayout.setOnClickListener(this);
    addressType1Layout.setOnClickListener(this);
    addressType0Layout.setOnClickListener(this);
    addressType2Layout.setOnClickListener(this);
    differenceSetLayout.setOnClickListener(this);
    invoiceLayout.setOnClickListener(this);
    authenticationLayout.setOnClickListener(this);
    payPwdLayout.setOnClickListener(this);
    pushSetLayout.setOnClickListener(this);
    aboutLayout.setOnClickListener(this);
    loginButton.setOnClickListener(this);
    logoutButton.setOnClickListener(this);
    avatarView.setOnClickListener(this);
    noticeImage.setOnClickListener(this);
    chatListLayout.setOnClickListener(this);
    displayOptions =
        new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.ic_empty).showImageOnFail(R.mipmap.ic_empty)
            .cacheInMemory(false).cacheOnDisk(false).build();


    // A pull waits 1000 ms on the layout's message queue, ends the refresh animation, then sends
    // request 1001 to refetch the profile.
    final RefreshLayout refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh);
    if (refreshLayout != null) {
      refreshLayout.setRefreshListener(new RefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
          refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
              refreshLayout.refreshComplete();
              sendRequest(1001);
            }
          }, 1000);
        }
      });
    }
    refreshLayout.setRefreshHeader(new QQRefreshHeader(getActivity()));
    // An initial refresh is requested as soon as the view is built.
    refreshLayout.autoRefresh();
    // Draws right away from cached preferences, before any network result arrives.
    refreshByLoginState();
    return view;
  }

  @Override
  public void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(APPEvents.updateUserInfoEvent event) {
    if (event != null) {
      // Only status 1 triggers a refetch. The logout branch of onRequestSuccess posts a status-1
      // event, and this subscriber also receives it while registered.
      if (event.getStatus() == 1) {
        sendRequest(1001);
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    isShowing = false;
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!isShowing) {
      isShowing = true;
    }
  }

  /**
   * Three outcomes. A logged-out user goes to LoginActivity. A logged-in user with an empty
   * "mobile" preference goes to BindPhoneActivity whatever the target. Otherwise the target opens.
   */
  private void navigateIfLoggedIn(Class<?> target) {
    Intent intent = new Intent();
    if (Whalebird.isLoggedIn()) {
      if (EmptyChecker.isEmpty(Whalebird.getPref("mobile"))) {
        intent.setClass(getActivity(), BindPhoneActivity.class);
        startActivity(intent);
      } else {
        intent.setClass(getActivity(), target);
        startActivity(intent);
      }
    } else {
      intent.setClass(getActivity(), LoginActivity.class);
      startActivity(intent);
    }
  }

  /**
   * 1001：获取用户信息；1002：退出登录
   */
  @Override
  public Object loadData(int requestId) {
    // Credentials are read from preferences at call time, so a request sent after logout carries
    // the emptied values. Request 1001 sends successToken; request 1002 sends channelId instead.
    UserAction action = new UserAction(getActivity());
    if (requestId == 1001) {
      return action.getUserInfo(Whalebird.getPref("userId"),
          Whalebird.getPref("userCode"),
          Whalebird.getPref("successToken"));
    }
    if (requestId == 1002) {
      return action.validLogout(Whalebird.getPref("userId"),
          Whalebird.getPref("userCode"),
          Whalebird.getPref("channelId"));
    }
    // Any other request id is left to the base class.
    return super.loadData(requestId);
  }

  @Override
  public void onRequestSuccess(int requestId, Object data) {
    super.onRequestSuccess(requestId, data);

    // Preferences are written only when processStatus equals "success". refreshByLoginState runs
    // even for a null or failed response, redrawing from the stored values. userName is not among
    // the saved fields, so the displayed name comes from whatever set that key earlier.
    if (requestId == 1001) {
      if (data != null) {
        UserInfoResponse response = (UserInfoResponse) data;
        if ("success".equals(response.getProcessStatus())) {
          Whalebird.savePref("mobile", response.getMobile());
          Whalebird.savePref("userStatus", response.getUserStatus());
          Whalebird.savePref("currentAmount", response.getCurrentAmount());
          Whalebird.savePref("countryName", response.getCountryName());
          Whalebird.savePref("stateName", response.getStateName());
          Whalebird.savePref("cityName", response.getCityName());
          Whalebird.savePref("gender", response.getGender());
          Whalebird.savePref("headerImageUrl", response.getHeaderImageUrl());
        }
      }
      refreshByLoginState();

    }
    // The session keys are emptied before the event is posted, so subscribers reading preferences
    // see the cleared values. Login then starts and the host activity finishes, taking this
    // fragment with it.
    if (requestId == 1002) {
      Whalebird.savePref("login", "false");
      Whalebird.savePref("current_login_account", "");
      Whalebird.savePref("userCode", "");
      Whalebird.savePref("userId", "");
      Whalebird.savePref("userName", "");
      Whalebird.savePref("channelId", "");
      Whalebird.savePref("mobile", "");
      Whalebird.savePref("successToken", "");
      EventBus.getDefault().post(new APPEvents.updateUserInfoEvent(1, "0"));
      Intent intent = new Intent(getActivity(), LoginActivity.class);
      startActivityForResult(intent, 1);
      getActivity().finish();
    }


  }

  @Override
  public void onRequestError(int requestId, int errorCode, Object data) {
    // Errors get no handling beyond the base class, so a failed 1002 leaves the user logged in.
    super.onRequestError(requestId, errorCode, data);
  }

  /**
   * Same login and phone-binding checks as navigateIfLoggedIn, plus an "addressType" extra ("0",
   * "1" or "2") that tells AddressmanageActivity which list to show.
   */
  private void openAddressList(String addressType) {
    if (Whalebird.isLoggedIn()) {
      Intent intent = new Intent();
      if (EmptyChecker.isEmpty(Whalebird.getPref("mobile"))) {
        intent.setClass(getActivity(), BindPhoneActivity.class);
        startActivity(intent);
      } else {
        intent.setClass(getActivity(), AddressmanageActivity.class);
        intent.putExtra("addressType", addressType);
        startActivity(intent);
      }
    } else {
      Intent intent = new Intent();
      intent.setClass(getActivity(), LoginActivity.class);
      startActivity(intent);
    }
  }

}
