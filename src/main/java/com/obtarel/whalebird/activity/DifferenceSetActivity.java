/*
 * Lets the user turn the weight-balance setting on or off and set its percent and fixed-amount
 * limits. The fields percent, amount and weightPayUpFlag hold the current settings. Request 1001
 * fills them from the server, and the switch, the options picker and the input popup each change
 * them and then send request 1002, which posts all three. A successful 1002 redraws the percent
 * and amount labels from the fields, so they show the values just sent. initViews must run
 * initData before initPicker, because the picker is built from the two option lists.
 */
package com.obtarel.whalebird.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.sd.core.utils.ToastUtil;
import com.solveren.common.utils.EmptyChecker;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.response.DifferenceResponse;
import com.obtarel.whalebird.bean.ProvinceBean;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

import java.util.ArrayList;

/**
 * Title: DifferenceSetActivity.java 
 * Description: 差额设置
 */
public class DifferenceSetActivity extends NetworkBaseActivity{
    private CheckBox weightSwitch;
    private TextView statusText;
    private LinearLayout percentLayout;
    private LinearLayout fixedLayout;
    private TextView percentText;
    private TextView amountText;

    /**
     * Built once in initPicker and shown when the switch is turned on.
     */
    private OptionsPickerView pickerView;
    /**
     * Labels for the first wheel; the first two characters of a label are parsed as its percent.
     */
    private ArrayList<ProvinceBean> percentOptions = new ArrayList<>();
    /**
     * Entries for the second wheel, one inner list per percent option at the same index, each
     * holding a single amount.
     */
    private ArrayList<ArrayList<String>> amountOptions = new ArrayList<>();

    /**
     * Stored as a fraction, so 20% is 0.2. It is sent with request 1002 and multiplied by 100 for
     * display.
     */
    private double percent = 0;
    private int amount = 0;
    /**
     * Sent with 1002: 0 after the switch is turned off, 1 after it is turned on or after any value
     * is chosen or entered.
     */
    private int weightPayUpFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_difference_set);

        initViews();
    }

    /**
     * 初始化联动选框数据
     */
    private void initPicker() {
        OptionsPickerView.Builder pickerBuilder = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String percentStr = percentOptions.get(options1).getPickerViewText();
                // Takes the first two characters of the label, so "30%" gives "30" and percent
                // 0.3. This holds for the two-digit labels built in initData.
                percent = (Double.parseDouble(percentStr.substring(0, 2)) / 100);
                // Each inner amount list has one entry, so the amount follows the chosen percent:
                // 30% gives amount 30.
                amount = Integer.parseInt(amountOptions.get(options1).get(options2));
                // Choosing values turns the setting on before the request is sent.
                weightPayUpFlag = 1;
                showLoading("请求中...");
                doRequest(1002);
            }
        });

        pickerBuilder.setTitleText("超额拦截");
        pickerBuilder.setContentTextSize(20);
        pickerBuilder.e(Color.LTGRAY);
        pickerBuilder.setSelectOptions(0, 1);
        pickerBuilder.b(Color.TRANSPARENT);
        pickerBuilder.h(Color.TRANSPARENT);
        pickerBuilder.i(Color.LTGRAY);
        pickerBuilder.c(Color.LTGRAY);
        pickerBuilder.f(Color.LTGRAY);
        pickerBuilder.g(Color.TRANSPARENT);
        pickerBuilder.a(false);
        pickerBuilder.setBackgroundId(0x66000000);

        pickerView = pickerBuilder.build();

        // The second list needs one inner list per entry of the first, in the same order, for the
        // linked wheels to line up.
        pickerView.setPicker(percentOptions, amountOptions);
    }

    /**
     * 初始化负责渲染页面的方法
     */
    private void initViews() {
        TitleHeaderBar titleBar = (TitleHeaderBar) findViewById(R.id.title_bar);
        weightSwitch = (CheckBox) findViewById(R.id.weightSwitch);
        statusText = (TextView) findViewById(R.id.statusText);
        percentLayout = (LinearLayout) findViewById(R.id.percentLayout);
        fixedLayout = (LinearLayout) findViewById(R.id.fixedLayout);
        percentText = (TextView) findViewById(R.id.percentText);
        amountText = (TextView) findViewById(R.id.amountText);

        titleBar.setTitleText("差额设置");

        // initData fills the option lists that initPicker hands to the picker, so this order is
        // required.
        initData();
        initPicker();
        showLoading("请求中...");
        doRequest(1001);

        //点击控件实现开关状态的改变
        weightSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked already reflects the new state when the click listener runs.
                if (weightSwitch.isChecked()) {
                    statusText.setTextColor(getResources().getColor(R.color.mine_status_normal));
                    statusText.setText("已开启，余额充足，将自动扣款");
                    percentLayout.setClickable(true);
                    fixedLayout.setClickable(true);
                    weightPayUpFlag = 1;
                    showLoading("请求中...");
                    // Turning the switch on first sends the current percent and amount with the
                    // flag set to 1. It then opens the picker, so a choice there sends a second
                    // request with the new values.
                    doRequest(1002);
                    pickerView.show();

                } else {
                    statusText.setTextColor(getResources().getColor(R.color.mine_status_inabnormal));
                    statusText.setText("已关闭，包裹重量超过预重时，将被拦截");
                    percentLayout.setClickable(false);
                    fixedLayout.setClickable(false);
                    // Turning the switch off resets both limits to zero, so request 1002 sends 0,
                    // 0 and flag 0. After success the labels show 0.0% and ¥0.
                    percent = 0;
                    amount = 0;
                    weightPayUpFlag = 0;
                    showLoading("请求中...");
                    doRequest(1002);
                }
            }
        });


        percentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInputPopup(view, "占运费比例金额");
            }
        });

        fixedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInputPopup(view, "固定金额");
            }
        });

    }

    private void initData() {
        percentOptions.add(new ProvinceBean(0, "10%", "描述部分", "其他数据"));
        percentOptions.add(new ProvinceBean(1, "20%", "描述部分", "其他数据"));
        percentOptions.add(new ProvinceBean(2, "30%", "描述部分", "其他数据"));
        percentOptions.add(new ProvinceBean(3, "40%", "描述部分", "其他数据"));
        percentOptions.add(new ProvinceBean(4, "50%", "描述部分", "其他数据"));

        ArrayList<String> tenAmountOptions = new ArrayList<>();
        tenAmountOptions.add("10");

        ArrayList<String> twentyAmountOptions = new ArrayList<>();
        twentyAmountOptions.add("20");

        ArrayList<String> thirtyAmountOptions = new ArrayList<>();
        thirtyAmountOptions.add("30");

        ArrayList<String> fortyAmountOptions = new ArrayList<>();
        fortyAmountOptions.add("40");

        ArrayList<String> fiftyAmountOptions = new ArrayList<>();
        fiftyAmountOptions.add("50");

        // Added in the same order as percentOptions, so index i pairs 10% with 10, 20% with 20,
        // and so on.
        amountOptions.add(tenAmountOptions);
        amountOptions.add(twentyAmountOptions);
        amountOptions.add(thirtyAmountOptions);
        amountOptions.add(fortyAmountOptions);
        amountOptions.add(fiftyAmountOptions);

    }

    /**
     * 控制业务逻辑的方法
     */
    @Override
    public Object doInBackground(int requestCode) {
        UserAction action = new UserAction(this);

        if (requestCode == 1001) {
            return action.getWeightBalance(Whalebird.getPref("userId"), Whalebird.getPref("userCode"));
        } else if (requestCode == 1002) {
            return action.setupWeightBalance(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), weightPayUpFlag, amount, percent);
        }
        return super.doInBackground(requestCode);
    }

    @Override
    public void onSuccess(int requestCode, Object response) {
        super.onSuccess(requestCode, response);
        if (requestCode == 1002) {
            if (response != null) {
                DifferenceResponse differenceResponse = (DifferenceResponse) response;
                if ("success".equals(differenceResponse.getProcessStatus())) {
                    // Built from the fields just sent; for example, percent 0.2 shows as 20.0% and
                    // amount 30 as ¥30.
                    percentText.setText((percent * 100) + "%");
                    amountText.setText("¥" + amount);
                } else {
                    ToastUtil.show(this, differenceResponse.getErrorMsg());
                }
            }
            dismissLoading();
        } else if (requestCode == 1001) {
            // The loading indicator is hidden before parsing, and the process status is not
            // checked for this request.
            dismissLoading();
            if (response != null) {
                DifferenceResponse differenceResponse = (DifferenceResponse) response;
                // Only the exact string "0" selects the off state. Any other value, including
                // null, takes the on branch.
                if ("0".equals(differenceResponse.getWeightPayUpFlag())) {
                    weightSwitch.setChecked(false);
                    statusText.setTextColor(getResources().getColor(R.color.mine_status_inabnormal));
                    statusText.setText("已关闭，包裹重量超过预重时，将被拦截");
                    percentLayout.setClickable(false);
                    fixedLayout.setClickable(false);
                    percentText.setText("0%");
                    amountText.setText("¥0");
                } else {
                    weightSwitch.setChecked(true);
                    statusText.setTextColor(getResources().getColor(R.color.mine_status_normal));
                    statusText.setText("已开启，余额充足，将自动扣款");
                    // Parses the percent string with its last two characters removed, so a
                    // six-character value keeps its first four. The result is stored without
                    // dividing by 100.
                    percent = Double.parseDouble(differenceResponse.getWeightMaxPercent().substring(0, differenceResponse.getWeightMaxPercent().length() - 2));
                    // Parses the amount string with its last three characters removed. What
                    // remains must be a whole number, or parseInt throws.
                    amount = Integer.parseInt(differenceResponse.getWeightMaxAmount().substring(0, differenceResponse.getWeightMaxAmount().length() - 3));
                    percentLayout.setClickable(true);
                    fixedLayout.setClickable(true);
                    percentText.setText((percent * 100) + "%");
                    amountText.setText("¥" + amount);
                }
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int error, Object errorResponse) {
        super.onFailure(requestCode, error, errorResponse);
        // Hides the loading indicator after any failed request.
        dismissLoading();
    }

    /**
     * 显示输入框
     */
    public void showInputPopup(View v, final String title) {
        View popupView = LayoutInflater.from(DifferenceSetActivity.this).inflate(R.layout.popup_input, null);
        // The window's attributes object is kept so the same object can dim the window now and
        // restore it when the popup is dismissed.
        final WindowManager.LayoutParams attributes=DifferenceSetActivity.this.getWindow().getAttributes();
        PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final EditText inputText = (EditText) popupView.findViewById(R.id.inputText);
        final Button cancelButton = (Button) popupView.findViewById(R.id.cancelBtn);
        Button okButton = (Button) popupView.findViewById(R.id.okBtn);
        LinearLayout contentLayout = (LinearLayout) popupView.findViewById(R.id.contentLayout);
        LinearLayout hintLayout = (LinearLayout) popupView.findViewById(R.id.hintLayout);
        TextView titleText = (TextView) popupView.findViewById(R.id.titleText);

        hintLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        inputText.setHint("范围0-200");
        // Digits-only input. The 0–200 range itself is checked in the ok handler.
        inputText.setInputType (InputType.TYPE_CLASS_NUMBER);
        titleText.setText(title);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry shows a prompt and returns early, so nothing is sent and the
                // popup stays open.
                if (EmptyChecker.isEmpty(inputText.getText().toString())) {
                    ToastUtil.show(DifferenceSetActivity.this, "请输入数值");
                    return;
                } else {
                    String valueStr = inputText.getText().toString();
                    // Read as a double first, so a number too long for an int also gets the
                    // range message.
                    if (Double.parseDouble(valueStr) > 200) {
                        ToastUtil.show(DifferenceSetActivity.this, "最大值为200");
                        return;
                    }
                    // The title passed in chooses the field. The fixed-amount title sets amount as
                    // a whole number, and any other title sets percent as a fraction, so an entry
                    // of 150 becomes 1.5.
                    if (title.equals("固定金额")) {
                        amount = Integer.parseInt(valueStr);
                    } else {
                        percent = Double.parseDouble(valueStr) / 100;
                    }

                }
                // Any accepted entry turns the setting on and sends both limits, including the one
                // that was not edited.
                weightPayUpFlag = 1;
                showLoading("请求中...");
                doRequest(1002);
                popupWindow.dismiss();
            }
        });

        // Focusable so the EditText can take keyboard input; with the background set, a touch
        // outside the popup closes it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        // Dims the activity window to half opacity while the popup is open. The dismiss listener
        // restores full opacity however the popup closes.
        attributes.alpha=0.5f;
        DifferenceSetActivity.this.getWindow().setAttributes(attributes);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                attributes.alpha=1f;
                DifferenceSetActivity.this.getWindow().setAttributes(attributes);
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        // The popup is centered on the screen whichever row opened it.
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
}
