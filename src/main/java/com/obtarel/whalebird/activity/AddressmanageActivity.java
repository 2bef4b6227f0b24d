/*
 * Lists the user's saved addresses of one kind, chosen by the addressType extra, and lets the user
 * pick, add or edit one. Loading goes through task code 1001: doInBackground picks the
 * pickup-address calls for type "2" and the general calls otherwise, and onSuccess switches
 * between the list and empty layouts. A tap on a row hands the address back either as result text
 * (chooseType "0") or as an EventBus event (chooseType "1") and closes the screen. Add and edit
 * both open AddAddressActivity with the same addressType, and the list is requested again on each
 * onResume so changes made there appear on return.
 */
package com.obtarel.whalebird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sd.core.utils.ToastUtil;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.adapter.AddressAdapter;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.event.APPEvents;
import com.obtarel.whalebird.base.models.response.AddressResponse;
import com.obtarel.whalebird.bean.Address;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddressmanageActivity extends NetworkBaseActivity {

	private TitleHeaderBar titleHeaderBar;
	private ListView listView;
	private AddressAdapter addressAdapter;
	private Button addButton;
	private Intent intent;
	/**
	 * Replaced in initViews by the addressType extra; if that extra is absent the field becomes
	 * null, which gives the generic title and uses the non-pickup calls.
	 */
	private String addressType="0";//0收件人地址 1寄件人地址 2揽收地址
	/**
	 * Any value other than "0" or "1", including null when the extra is missing, makes a row tap
	 * do nothing.
	 */
	private String chooseType="";//0 返回地址文本 1 通过事件返回地址对象
	/**
	 * Set by deleteAddress just before task 1002 so that doInBackground can read it.
	 */
	private String addressId="";
	/**
	 * Assigned only from a successful 1001 response; the row click and editAddress index into it
	 * by position, so it must be the same list the adapter shows.
	 */
	private List<Address> addressList;
	private LinearLayout listLayout;
	private LinearLayout emptyLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressmanage);
		initViews();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showLoading("请求中...");
		// Runs every time the screen returns to the front, for example after AddAddressActivity
		// finishes, so a new or edited address shows without a manual refresh.
		doRequest(1001);
	}

	private void initViews(){
		titleHeaderBar = (TitleHeaderBar)findViewById(R.id.titlebar);
		listView = (ListView)findViewById(R.id.listView);
		addButton = (Button)findViewById(R.id.addBtn);
		listLayout = (LinearLayout)findViewById(R.id.listlayout);
		emptyLayout = (LinearLayout)findViewById(R.id.emptylayout);

		intent = getIntent();
		addressType = intent.getStringExtra("addressType");
		chooseType = intent.getStringExtra("chooseType");
		// Any value other than "0", "1" or "2" gets a blank title and a plain add label.
		if("0".equals(addressType)){ //收件人
			titleHeaderBar.setTitleText("收件人地址");
			addButton.setText("新增收件人地址");
		}else if("1".equals(addressType)){ //寄件人
			titleHeaderBar.setTitleText("寄件人地址");
			addButton.setText("新增寄件人地址");
		}else if("2".equals(addressType)){ //揽收地址
			titleHeaderBar.setTitleText("揽收地址");
			addButton.setText("新增揽收地址");
		}else{
			titleHeaderBar.setTitleText("");
			addButton.setText("新增");
		}
		showLoading("请求中...");
		doRequest(1001);
	}

	private void bindListeners(){
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if("0".equals(chooseType)){
					Intent mIntent = new Intent();
					mIntent.putExtra("address", addressList.get(position).getAddress1());
					// Result code 2 carries only the address1 text under "address"; a caller must
					// check for code 2 rather than RESULT_OK.
					setResult(2,mIntent);
					finish();
				}else if("1".equals(chooseType)){
					// The event carries addressType along with the whole Address object, so a
					// subscriber can tell which kind of address was chosen; no activity result is
					// set in this branch.
					EventBus.getDefault().post(new APPEvents.sendAddressEvent(addressType,addressList.get(position)));
					finish();
				}

			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends only addressType, while editAddress sends the same key plus an
				// address_edit extra, so AddAddressActivity gets the kind of address in both
				// cases.
				Intent intent = new Intent();
				intent.setClass(AddressmanageActivity.this, AddAddressActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("addressType",addressType);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	/**
	 * Called from outside the activity with an id; the id is kept in a field because doInBackground
	 * reads it later. No loading dialog is shown and no 1002 result is handled, so the list is not
	 * refreshed here.
	 */
	public void deleteAddress(String addressId){
		this.addressId = addressId;
		doRequest(1002);
	}

	// 1001 获取地址列表 1002 删除地址
	@Override
	public Object doInBackground(int taskCode) {
		UserAction action = new UserAction(this);
		// For the pickup type ("2"), listing and deleting both use the separate Lanshou calls,
		// which take no addressType; other types pass addressType to the shared calls.
		if(taskCode == 1001){
			if("2".equals(addressType)){
				return action.getLanshouAddress(Whalebird.getPref("userId"), Whalebird.getPref("userCode"));
			}else {
				return action.getAddress(Whalebird.getPref("userId"), Whalebird.getPref("userCode"),addressType);
			}
		}else if(taskCode == 1002){
			if("2".equals(addressType)){
				return action.deleteLanshouAddress(Whalebird.getPref("userId"), Whalebird.getPref("userCode"),addressId);
			}else {
				return action.deleteAddress(Whalebird.getPref("userId"), Whalebird.getPref("userCode"),addressId);
			}

		}
		return super.doInBackground(taskCode);
	}

	@Override
	public void onSuccess(int taskCode, Object data) {
		super.onSuccess(taskCode, data);
		// Only the list load is handled here; a null response or a non-success status leaves the
		// previous list and layouts as they were, but the loading dialog is still dismissed.
		if(taskCode == 1001){
			if(data != null){
				AddressResponse addressResponse = (AddressResponse)data;
				if("success".equals(addressResponse.getProcessStatus())){
					addressList = addressResponse.getAddressList();
					if(addressList.size()>0) {
						listLayout.setVisibility(View.VISIBLE);
						emptyLayout.setVisibility(View.GONE);
						// A fresh adapter is built on every successful load instead of updating
						// the old one, so the rows always match the addressList just received.
						addressAdapter = new AddressAdapter(this, addressList, this, addressType);
						listView.setAdapter(addressAdapter);
					}else{
						// An empty result hides the list and shows the empty layout instead.
						listLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
					}
				}
			}
			dismissLoading();
		}
	}

	/**
	 * Opens AddAddressActivity with the Address at this position serialized under address_edit;
	 * nothing happens before a list has loaded or when it is empty. The position is not
	 * range-checked here, so callers must pass one inside addressList.
	 */
	public void editAddress(int position){
		if(addressList != null&& addressList.size()>0) {
			Address addressEdit = addressList.get(position);
			Intent intent = new Intent();
			intent.setClass(AddressmanageActivity.this, AddAddressActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("addressType",addressType);
			bundle.putSerializable("address_edit", addressEdit);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onFailure(int taskCode, int errorCode, Object data) {
		super.onFailure(taskCode, errorCode, data);
		// Only list-load failures are reported; a failed delete (1002) produces no message and no
		// reload.
		if(taskCode == 1001){
			dismissLoading();
			ToastUtil.show(this, "获取地址失败，请重试");
		}
	}
}
