/*
 * Loads one Address, shows its fields, lets the user fill in the rest and saves it through
 * UserAction as request 1001. The Address object is the shared state: IndexBarActivity receives it
 * and returns an updated copy, which replaces the field. The typed name, phone, post code and
 * street stay only in the EditTexts until submit copies them in. Validation, the request and the
 * result handling run in that order, and the screen closes only when the server answers "success".
 */
package com.obtarel.whalebird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sd.core.utils.ToastUtil;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.bean.Address;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

/**
 * Adds or edits one address of the type given by "addressType" ("0" recipient, "1" sender, "2"
 * pickup); "address_edit" holds the address to edit. A recipient picks a country and types state
 * and city; sender and pickup pick their region in IndexBarActivity (the pickup down to the street).
 */
public class AddAddressActivity extends NetworkBaseActivity implements View.OnClickListener {

    /**
     * Overwritten in onCreate by the extra; every branch compares it with equals, so any value
     * other than "0" or "2" follows the same path as "1".
     */
    private String addressType = "0";
    private Address address;
    private EditText nameInput, phoneInput, stateInput, cityInput, postCodeInput, addressInput;
    private TextView countryText, regionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        addressType = getIntent().getStringExtra("addressType");
        // With no extra a fresh Address is created and the title reads as adding; either way the
        // screen's type is stamped onto it below.
        address = (Address) getIntent().getSerializableExtra("address_edit");
        TitleHeaderBar titleBar = (TitleHeaderBar) findViewById(R.id.titlebar);
        titleBar.setTitleText(address == null ? "新增地址" : "编辑地址");
        if (address == null) {
            address = new Address();
        }
        address.setAddressType(addressType);
        nameInput = (EditText) findViewById(R.id.name_input);
        phoneInput = (EditText) findViewById(R.id.phone_input);
        countryText = (TextView) findViewById(R.id.aa_country);
        regionText = (TextView) findViewById(R.id.aa_region);
        stateInput = (EditText) findViewById(R.id.aa_state);
        cityInput = (EditText) findViewById(R.id.aa_city);
        postCodeInput = (EditText) findViewById(R.id.aa_post_code);
        addressInput = (EditText) findViewById(R.id.aa_address);
        // Recipient addresses show the country picker and typed state and city; the other types
        // hide them and show a single region line that the picker fills.
        boolean abroad = "0".equals(addressType);
        countryText.setVisibility(abroad ? View.VISIBLE : View.GONE);
        stateInput.setVisibility(abroad ? View.VISIBLE : View.GONE);
        cityInput.setVisibility(abroad ? View.VISIBLE : View.GONE);
        regionText.setVisibility(abroad ? View.GONE : View.VISIBLE);
        nameInput.setText(address.getName());
        phoneInput.setText(address.getPhone());
        countryText.setText(address.getCountryName());
        stateInput.setText(address.getState());
        cityInput.setText(address.getCity());
        postCodeInput.setText(address.getPostCode());
        addressInput.setText(address.getAddress1());
        showRegion();
        countryText.setOnClickListener(this);
        regionText.setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
    }

    /**
     * Builds the region line from the picked fields, e.g. state "S", city "C" and, for pickup,
     * proper name "P" and street "T" give "S C P T". With no state yet the line keeps whatever
     * text it already had.
     */
    private void showRegion() {
        if (!TextUtils.isEmpty(address.getState())) {
            regionText.setText(address.getState() + " " + address.getCity()
                    + ("2".equals(addressType) ? " " + address.getCityProperName() + " " + address.getCityStreetName() : ""));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            // Typed fields reach the Address only here, so a picker result that replaced the
            // object earlier does not lose them.
            address.setName(nameInput.getText().toString().trim());
            address.setPhone(phoneInput.getText().toString().trim());
            address.setPostCode(postCodeInput.getText().toString().trim());
            address.setAddress1(addressInput.getText().toString().trim());
            // Only recipients type state and city; for the other types the picker set them and
            // they must not be overwritten.
            if ("0".equals(addressType)) {
                address.setState(stateInput.getText().toString().trim());
                address.setCity(cityInput.getText().toString().trim());
            }
            // State is required for every type, while the country code is checked only for
            // recipients, since only they pick a country.
            if (TextUtils.isEmpty(address.getName()) || TextUtils.isEmpty(address.getPhone())
                    || TextUtils.isEmpty(address.getState()) || TextUtils.isEmpty(address.getAddress1())
                    || ("0".equals(addressType) && TextUtils.isEmpty(address.getCountryCode()))) {
                ToastUtil.show(this, "请填写完整的地址信息");
                return;
            }
            showLoading("请求中...");
            doRequest(1001);
            return;
        }
        // Any click other than submit comes from the country or region line and opens the picker.
        Intent intent = new Intent();
        intent.setClass(this, IndexBarActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("requestType", v.getId() == R.id.aa_country ? "country" : "province");
        // Maps this screen's type to the picker's: pickup "2" sends "0", and every other type
        // sends "1".
        bundle.putString("addressType", "2".equals(addressType) ? "0" : "1");
        bundle.putSerializable("address", address);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The returned Address replaces the field entirely; when getCountryCnName is non-empty
            // it overwrites the country name that is shown.
            address = (Address) data.getExtras().getSerializable("address");
            if (!TextUtils.isEmpty(address.getCountryCnName())) {
                address.setCountryName(address.getCountryCnName());
            }
            countryText.setText(address.getCountryName());
            showRegion();
        }
    }

    @Override
    public Object doInBackground(int requestId) {
        if (requestId == 1001) {
            return new UserAction(this).saveAddress(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), address);
        }
        return super.doInBackground(requestId);
    }

    @Override
    public void onSuccess(int requestId, Object obj) {
        super.onSuccess(requestId, obj);
        dismissLoading();
        // A null result only hides the loading dialog; a non-success answer shows the server's
        // message and keeps the screen open for another try.
        if (obj != null) {
            BaseResponse response = (BaseResponse) obj;
            if ("success".equals(response.getProcessStatus())) {
                ToastUtil.show(this, "保存成功");
                finish();
            } else {
                ToastUtil.show(this, response.getErrorMsg());
            }
        }
    }

    @Override
    public void onFailure(int requestId, int errorCode, Object obj) {
        super.onFailure(requestId, errorCode, obj);
        dismissLoading();
    }
}
