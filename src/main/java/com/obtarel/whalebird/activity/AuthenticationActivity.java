/*
 * Shows the user's real-name verification status and leads on to uploading identity documents.
 * Task 1001 fetches the status. onSuccess stores realNameFlag, userName and idCardNumber and calls
 * updateStatusView, which redraws the status card, shows or hides the name and ID inputs, and sets
 * the action button label for flags "0" to "3". The action button branches on that label. For the
 * relabelled states it either opens UploadIdentityActivity (flag "3") or resets locally to the
 * input form; in the input state it checks the two fields before opening UploadIdentityActivity.
 * The status is fetched again on each onResume, so a finished upload shows on return.
 */
package com.obtarel.whalebird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.core.utils.ToastUtil;
import com.solveren.common.utils.EmptyChecker;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.response.RealNameInfoResponse;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class AuthenticationActivity extends NetworkBaseActivity {

    private TitleHeaderBar titleHeaderBar;
    private LinearLayout cardLayout;
    private ImageView statusIcon;
    private TextView statusTitle;
    private TextView statusInfo;
    private TextView statusTip;
    private LinearLayout inputLayout;
    private EditText idCardInput;
    private EditText nameInput;
    private Button actionButton;
    /**
     * Starts at "0", so the input-form logic applies until the server reply arrives; it changes
     * only through a successful 1001 response or the local reset in the action button.
     */
    private String realNameFlag = "0";
    /**
     * Filled either from the inputs in state "0" or from the server reply, and passed to
     * UploadIdentityActivity together with idCardNumber.
     */
    private String userName = "";
    private String idCardNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realnameauthentication);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        doRequest(1001);
    }

    private void initViews() {
        titleHeaderBar = (TitleHeaderBar) this.findViewById(R.id.titlebar);
        titleHeaderBar.setTitleText("实名认证");

        cardLayout = (LinearLayout) this.findViewById(R.id.cardlayout);
        statusIcon = (ImageView) this.findViewById(R.id.imageView);
        statusTitle = (TextView) this.findViewById(R.id.tv_title);
        statusInfo = (TextView) this.findViewById(R.id.info);
        statusTip = (TextView) this.findViewById(R.id.tip);
        inputLayout = (LinearLayout) this.findViewById(R.id.inputlayout);
        idCardInput = (EditText) this.findViewById(R.id.id_card_input);
        nameInput = (EditText) this.findViewById(R.id.name_input);

        actionButton = (Button) this.findViewById(R.id.action);

        // Registered before the first load, so a tap before the reply arrives sees realNameFlag
        // "0" and whatever label the layout gives the button.
        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button's label, not realNameFlag alone, selects the branch; updateStatusView
                // sets this label for flags "1", "2" and "3" and sets "下一步" for every other flag.
                if (actionButton.getText().equals("重新上传证件")) {
                    // Only a passed verification goes straight to the upload screen; for pending
                    // ("1") or failed ("2"), the flag is reset in memory only, so the input form
                    // comes back without any request to the server.
                    if ("3".equals(realNameFlag)) {
                        Intent mIntent = new Intent();
                        mIntent.setClass(AuthenticationActivity.this, UploadIdentityActivity.class);
                        mIntent.putExtra("userName", userName);
                        mIntent.putExtra("idCardNumber", idCardNumber);
                        startActivity(mIntent);

                    } else {
                        // The next onResume reloads the server's flag, and a successful reply
                        // overwrites this local reset.
                        realNameFlag = "0";
                        updateStatusView();
                    }
                } else {
                    // Inputs are read and required only in state "0"; in any other state that
                    // reaches this branch, the stored userName and idCardNumber are forwarded
                    // unchanged.
                    if ("0".equals(realNameFlag)) {
                        userName = nameInput.getText().toString();
                        idCardNumber = idCardInput.getText().toString();
                        // The name is checked before the ID number, so with both fields empty only
                        // the name toast appears and no Intent is built.
                        if (EmptyChecker.isEmpty(userName)) {
                            ToastUtil.show(AuthenticationActivity.this, "请输入真实姓名");
                            return;
                        } else if (EmptyChecker.isEmpty(idCardNumber)) {
                            ToastUtil.show(AuthenticationActivity.this, "请输入身份证号");
                            return;
                        }

                    }
                    //验证成功进入下一页
                    Intent mIntent = new Intent();
                    mIntent.setClass(AuthenticationActivity.this, UploadIdentityActivity.class);
                    mIntent.putExtra("userName", userName);
                    mIntent.putExtra("idCardNumber", idCardNumber);
                    startActivity(mIntent);

                }

            }
        });

        showLoading("请求中...");
        doRequest(1001);
    }

    private void updateStatusView() {
        // The three submitted states each hide the inputs and recolour the icon, texts and card;
        // "1" writes a tip text while "2" and "3" hide the tip, and every branch sets the label
        // the click handler compares against.
        if ("1".equals(realNameFlag)) { //审核中
            inputLayout.setVisibility(View.GONE);
            idCardInput.setVisibility(View.GONE);
            nameInput.setVisibility(View.GONE);
            statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_auditing));
            statusTitle.setTextColor(getResources().getColor(R.color.color_me_nav_title));
            statusInfo.setTextColor(getResources().getColor(R.color.color_me_nav_title));
            statusTip.setTextColor(getResources().getColor(R.color.color_me_nav_title));
            cardLayout.setBackground(getResources().getDrawable(R.drawable.bg_authentication_card_processing));
            statusTitle.setText("您的实名认证资料已提交");
            statusInfo.setText(userName + "  " + idCardNumber);
            statusTip.setText("鲸鸟小哥正在为您审核");
            actionButton.setText("重新上传证件");
        } else if ("2".equals(realNameFlag)) {//未通过
            inputLayout.setVisibility(View.GONE);
            idCardInput.setVisibility(View.GONE);
            nameInput.setVisibility(View.GONE);
            statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_fail));
            statusTitle.setTextColor(getResources().getColor(R.color.color_me_welanding_code));
            statusInfo.setTextColor(getResources().getColor(R.color.color_me_welanding_code));
            statusTip.setTextColor(getResources().getColor(R.color.color_me_welanding_code));
            cardLayout.setBackground(getResources().getDrawable(R.drawable.bg_authentication_card_fail));
            statusTitle.setText("您未通过实名认证");
            statusInfo.setText(userName + "  " + idCardNumber);
            statusTip.setVisibility(View.GONE);
            actionButton.setText("重新上传证件");
        } else if ("3".equals(realNameFlag)) { //已通过
            inputLayout.setVisibility(View.GONE);
            idCardInput.setVisibility(View.GONE);
            nameInput.setVisibility(View.GONE);
            statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_success));
            statusTitle.setTextColor(getResources().getColor(R.color.color_me_passcard));
            statusInfo.setTextColor(getResources().getColor(R.color.color_me_passcard));
            statusTip.setTextColor(getResources().getColor(R.color.color_me_passcard));
            cardLayout.setBackground(getResources().getDrawable(R.drawable.bg_authentication_card_suceess));
            statusTitle.setText("您已通过实名认证");
            statusInfo.setText(userName + "  " + idCardNumber);
            statusTip.setVisibility(View.GONE);
            actionButton.setText("重新上传证件");
        } else { //0
            statusIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_empty));
            statusTitle.setTextColor(getResources().getColor(R.color.color_me_nav_content));
            statusInfo.setTextColor(getResources().getColor(R.color.color_me_nav_content));
            statusTip.setTextColor(getResources().getColor(R.color.color_me_nav_content));
            cardLayout.setBackground(getResources().getDrawable(R.drawable.bg_authentication_card_empty));
            idCardInput.setVisibility(View.VISIBLE);
            nameInput.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.VISIBLE);
            statusTip.setVisibility(View.VISIBLE);
            statusTitle.setText("您尚未提交实名认证资料");
            // In this state the info line shows fixed text instead of userName and idCardNumber.
            statusInfo.setText("根据国家物流行业相关法律法规规定");
            statusTip.setText("您必须通过实名认证之后才能寄包裹");
            actionButton.setText("下一步");
        }

    }

    // 1001 获取实名认证信息
    @Override
    public Object doInBackground(int taskCode) {
        UserAction action = new UserAction(this);
        if (taskCode == 1001) {
            // Sends the saved userId and userCode preferences; the lookup needs no input from this
            // screen.
            return action.getRealNameInfo(Whalebird.getPref("userId"), Whalebird.getPref("userCode"));
        }

        return super.doInBackground(taskCode);
    }

    @Override
    public void onSuccess(int taskCode, Object data) {
        super.onSuccess(taskCode, data);
        if (taskCode == 1001) {
            if (data != null) {
                RealNameInfoResponse realNameInfoResponse = (RealNameInfoResponse) data;

                // On success, the server's name and ID replace anything typed earlier, and the
                // flag is also saved to the realNameFlag preference so it persists beyond this
                // screen.
                if ("success".equals(realNameInfoResponse.getProcessStatus())) {
                    realNameFlag = realNameInfoResponse.getRealNameFlag();
                    userName = realNameInfoResponse.getUserName();
                    idCardNumber = realNameInfoResponse.getIdCardNumber();
                    Whalebird.savePref("realNameFlag", realNameFlag);

                    updateStatusView();

                } else {

                    // A non-success reply leaves the previous flag and view unchanged and only
                    // shows the server's error text.
                    ToastUtil.show(AuthenticationActivity.this, realNameInfoResponse.getErrorMsg());
                }
            }
            // Dismissed whenever task 1001 succeeds, even with null data, so the dialog opened in
            // initViews does not stay up.
            dismissLoading();
        }

    }

    @Override
    public void onFailure(int taskCode, int errorCode, Object data) {
        super.onFailure(taskCode, errorCode, data);
        // A failed status load only closes the loading dialog; the view keeps the state it last
        // showed, and no message appears.
        if (taskCode == 1001) {

            dismissLoading();
        }
    }

    //省份代码
    private static final Map<String, String> provinceCodes = new HashMap<String, String>();
    //18位身份证号码格式
    private static final Pattern IDCARD_18_PATTERN = Pattern.compile("^(\\d{6})(19|20)(\\d{2})(1[0-2]|0[1-9])(0[1-9]|[1-2][0-9]|3[0-1])(\\d{3})(\\d|X|x)?$");

    static {
        provinceCodes.put("11", "北京");
        provinceCodes.put("12", "天津");
        provinceCodes.put("13", "河北");
        provinceCodes.put("14", "山西");
        provinceCodes.put("15", "内蒙古");
        provinceCodes.put("21", "辽宁");
        provinceCodes.put("22", "吉林");
        provinceCodes.put("23", "黑龙江");
        provinceCodes.put("31", "上海");
        provinceCodes.put("32", "江苏");
        provinceCodes.put("33", "浙江");
        provinceCodes.put("34", "安徽");
        provinceCodes.put("35", "福建");
        provinceCodes.put("36", "江西");
        provinceCodes.put("37", "山东");
        provinceCodes.put("41", "河南");
        provinceCodes.put("42", "湖北");
        provinceCodes.put("43", "湖南");
        provinceCodes.put("44", "广东");
        provinceCodes.put("45", "广西");
        provinceCodes.put("46", "海南");
        provinceCodes.put("50", "重庆");
        provinceCodes.put("51", "四川");
        provinceCodes.put("52", "贵州");
        provinceCodes.put("53", "云南");
        provinceCodes.put("54", "西藏");
        provinceCodes.put("61", "陕西");
        provinceCodes.put("62", "甘肃");
        provinceCodes.put("63", "青海");
        provinceCodes.put("64", "宁夏");
        provinceCodes.put("65", "新疆");
        provinceCodes.put("71", "台湾");
        provinceCodes.put("81", "香港");
        provinceCodes.put("82", "澳门");
        provinceCodes.put("91", "国外");
    }

}
