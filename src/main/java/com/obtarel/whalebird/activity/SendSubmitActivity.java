/*
 * Shows a shipment confirmation screen built from intent extras: sender, recipient and pickup
 * addresses, package products, dimensions, declared price and a list of shipping method prices.
 * initData fills the views and builds one ShippingMethod request object from the package fields.
 * It preselects the first shipping method and shows its total, and grid clicks change the
 * selection and recompute that total. The submit button copies the selected method and address ids
 * into the same request and, if the agreement is accepted, runs request 1002. doInBackground sends
 * that request through UserAction, and the onSuccess and onFailure callbacks close the loading
 * dialog and, after a successful submit, open the package detail screen.
 */
package com.obtarel.whalebird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.core.utils.ToastUtil;
import com.solveren.common.utils.EmptyChecker;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.adapter.ShippingPriceAdapter;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.event.APPEvents;
import com.obtarel.whalebird.base.models.response.PackageResponse;
import com.obtarel.whalebird.base.models.response.ShippingMethodResponse;
import com.obtarel.whalebird.bean.Address;
import com.obtarel.whalebird.bean.PackageProducts;
import com.obtarel.whalebird.bean.ShippingMethod;
import com.obtarel.whalebird.bean.ShippingMethodPrice;
import com.obtarel.whalebird.utils.AmountFormatter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SendSubmitActivity extends NetworkBaseActivity {

	private LinearLayout productListContainer;
	private TextView addressTypeLabel;
	private TextView pickupContact;
	private TextView depotAddress;
	private TextView weightView;
	private TextView sizeView;
	private TextView declarationPriceView;
	private TextView freightView;
	
	private CheckBox agreementCheckBox;
	private TextView agreementLink;
	private TextView recipientNameView;
	private TextView recipientRegionView;
	private TextView recipientCountryView;
	private TextView senderNameView;
	private TextView senderRegionView;
	private TextView senderCountryView;
	
	private GridView shippingMethodGrid;
	private ShippingPriceAdapter shippingMethodAdapter;
	private Button submitButton;
	/**
	 * Products received from the intent; they are shown as rows and sent unchanged with the submit
	 * request.
	 */
	private List<PackageProducts> packageProducts;
	private Address senderAddress;
	private Address recipientAddress;
	private Address pickupAddress;
	/**
	 * "1" means the user mails the parcel to the depot shown from preferences; "2" means door
	 * pickup, which adds the pickup address id and cost to the request and the cost to the total.
	 */
	private String pickupType = "";
	private String shippingMethodId = "";
	private String channelId = "";
	private String declarationTotalPrice = "";
	private String predictionFreight = "";
	/**
	 * Insertion index for the next product row, so rows keep list order inside the container.
	 */
	private int productRowCount = 0;
	/**
	 * Starts true, so submitting works without touching the checkbox; afterwards it mirrors the
	 * checkbox state on each click.
	 */
	private Boolean agreementAccepted = true;
	private ArrayList<String> packageAttributes = new ArrayList<>();
	private String weight = "";
	private String length = "";
	private String width = "";
	private String height = "";
	private String insuranceFlag = "0";
	private List<ShippingMethodPrice> shippingMethodPrices;
	/**
	 * Shared request object: package fields are set in initData, premiums on each selection, and
	 * method, sender and pickup fields on submit; doInBackground sends it for both request types.
	 */
	private ShippingMethod shippingRequest;
	/**
	 * Method whose price is shown; null only when the intent carried an empty price list, which
	 * makes submit show a toast.
	 */
	private ShippingMethodPrice selectedMethod;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_s_submit);

		// initViews must run first because initData writes into the views it looks up.
		initViews();
		initData();
	}

	/** 试试查找View */
	private void initViews() {

		recipientNameView = (TextView)findViewById(R.id.receive_addr_name);
		recipientRegionView = (TextView)findViewById(R.id.receive_addr_region);
		recipientCountryView = (TextView)findViewById(R.id.receive_addr_country);
		recipientNameView = (TextView)findViewById(R.id.receive_addr_name);
		senderNameView = (TextView)findViewById(R.id.send_addr_name);
		senderRegionView = (TextView)findViewById(R.id.send_addr_region);
		senderCountryView = (TextView)findViewById(R.id.send_addr_country);
		submitButton = (Button)findViewById(R.id.btn_submit);
		addressTypeLabel = (TextView)findViewById(R.id.send_addr_title);
		pickupContact = (TextView)findViewById(R.id.sent_pickup_name);
		depotAddress = (TextView)findViewById(R.id.sent_pickup_region);
		productListContainer = (LinearLayout)findViewById(R.id.order_products_layout);
		weightView = (TextView)findViewById(R.id.total_information_weight);
		sizeView = (TextView)findViewById(R.id.total_information_size);
		declarationPriceView = (TextView) findViewById(R.id.total_information_price);
		shippingMethodGrid = (GridView)findViewById(R.id.order_shipping_gv);
		freightView = (TextView)findViewById(R.id.bottom_charges);
		TextView paymentMethodFirst = (TextView) findViewById(R.id.tv_payment_1);
		TextView paymentMethodSecond = (TextView) findViewById(R.id.tv_payment_2);
		TextView paymentMethodThird = (TextView) findViewById(R.id.tv_payment_3);
		TextView deliveryMethodFirst = (TextView) findViewById(R.id.tv_delivery_1);
		TextView deliveryMethodSecond = (TextView) findViewById(R.id.tv_delivery_2);
		TextView deliveryMethodThird = (TextView) findViewById(R.id.tv_delivery_3);
		LinearLayout paymentMethodLayout = (LinearLayout) findViewById(R.id.ll_payment_method);
		LinearLayout deliveryMethodLayout = (LinearLayout) findViewById(R.id.ll_delivery_method);
		agreementLink = (TextView)findViewById(R.id.bottom_agreement);
		agreementCheckBox = (CheckBox)findViewById(R.id.bottom_check);
	}

	/** 设置数据 */
	private void initData() {
		Intent intent = getIntent();
		pickupType = intent.getStringExtra("lanshouType");
		recipientAddress = (Address) intent.getSerializableExtra("recipientAddress");
		senderAddress =(Address) intent.getSerializableExtra("senderAddress");
		pickupAddress = (Address) intent.getSerializableExtra("lanshouAddress");
		// Unchecked casts; an extra stored under another type throws ClassCastException here.
		packageAttributes = (ArrayList<String>)intent.getSerializableExtra("packageAttributes");
		weight = intent.getStringExtra("weight");
		length = intent.getStringExtra("length");
		width = intent.getStringExtra("width");
		height = intent.getStringExtra("height");
		packageProducts = (List<PackageProducts>) intent.getSerializableExtra("packageProducts");
		insuranceFlag = intent.getStringExtra("insuranceFlag");
		declarationTotalPrice = intent.getStringExtra("declarationTotalPrice");
		shippingMethodPrices = (List<ShippingMethodPrice>) intent.getSerializableExtra("shippingMethodlist");
		// Recipient and sender addresses must be present in the intent, or the getter calls throw
		// NullPointerException.
		recipientNameView.setText(recipientAddress.getName()+" "+recipientAddress.getPhone());
		recipientRegionView.setText(recipientAddress.getState()+" "+recipientAddress.getCity()+" "+recipientAddress.getAddress1());
		recipientCountryView.setText(recipientAddress.getCountryName());
		senderNameView.setText(senderAddress.getName()+" "+senderAddress.getPhone());
		senderRegionView.setText(senderAddress.getState()+" "+senderAddress.getCity()+" "+senderAddress.getAddress1());
		senderCountryView.setText(senderAddress.getCountryName());

		//投递方式
		if("1".equals(pickupType)){ //邮寄地址
			addressTypeLabel.setText("邮寄地址");
			pickupContact.setText(Whalebird.getPref("whalebirdName")+ " " + Whalebird.getPref("whalebirdPhone"));
			depotAddress.setText(Whalebird.getPref("whalebirdAddress")+ " " + Whalebird.getPref("whalebirdPostCode"));

		}else{ //上门揽收地址
			addressTypeLabel.setText("上门揽收地址");
			pickupContact.setText(pickupAddress.getName()+" "+pickupAddress.getPhone());
			depotAddress.setText(pickupAddress.getStateName()+" "+pickupAddress.getCityName() +" "+
					pickupAddress.getCityProperName()+" "+pickupAddress.getCityStreetName()+" "+pickupAddress.getAddress1());

		}
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(selectedMethod==null){
					ToastUtil.show(SendSubmitActivity.this,"请选择邮寄方式");
				}else{
					// A method without a predicted freight cannot carry this package, so the
					// request is not built.
					if(EmptyChecker.isEmpty(selectedMethod.getPredictionFreight())){
						ToastUtil.show(SendSubmitActivity.this,"不支持配送当前包裹");
					}else{
						shippingMethodId = selectedMethod.getShippingMethodId();
						channelId = selectedMethod.getChannelId();
						predictionFreight = selectedMethod.getPredictionFreight();
						// Fields are copied at click time, so a later selection followed by
						// another click overwrites them.
						shippingRequest.setShippingMethodId(shippingMethodId);
						shippingRequest.setChannelId(channelId);
						shippingRequest.setPredictionFreight(predictionFreight);
						shippingRequest.setDeclarationTotalPrice(declarationTotalPrice);
						shippingRequest.setSenderAddressId(senderAddress.getUserAddressId());
						shippingRequest.setLanshouType(pickupType);
						shippingRequest.setPackageProducts(packageProducts);
						// Pickup id and cost are sent only for type "2", matching the total shown
						// on screen.
						if("2".equals(pickupType)){
							shippingRequest.setLanshouAddressId(pickupAddress.getLanshouAddressId());
							shippingRequest.setLanshouCost(pickupAddress.getLanshouCost());
						}

						// Method checks come before the agreement check, so an unsupported method
						// is reported even when the box is unchecked.
						if(agreementAccepted){
							showLoading("请求中...");
							// Runs doInBackground(1002) off the UI thread; onSuccess or onFailure
							// closes the loading dialog.
							doRequest(1002);//寄件单提交
						}else{
							ToastUtil.show(SendSubmitActivity.this,"请先勾选用户协议");
						}
					}
				}
			}
		});
		// packageProducts must be non-null here; an empty list simply adds no rows.
		if(packageProducts.size()>0){
			for(int i=0; i<packageProducts.size(); i++){
				addProductRow(packageProducts.get(i));
			}
		}
		weightView.setText("重量/大小 "+weight+"Kg");
		sizeView.setText("  "+length+"*"+width+"*"+height+"cm");
		declarationPriceView.setText("报关价     $"+declarationTotalPrice);

		// Created after the submit listener is registered, but before any click can reach that
		// listener, which runs later on the UI thread.
		shippingRequest = new ShippingMethod();
		shippingRequest.setAttributeList(packageAttributes);
		shippingRequest.setHeight(height);
		shippingRequest.setInsuranceFlag(insuranceFlag);
		shippingRequest.setLength(length);
		shippingRequest.setRecipientAddressId(recipientAddress.getUserAddressId());
		shippingRequest.setWeight(weight);
		shippingRequest.setWidth(width);
		shippingRequest.setDeclarationTotalPrice(declarationTotalPrice);

		// The first method is preselected so the total shows at once.
		if(shippingMethodPrices.size()>0){
			if("2".equals(pickupType)){
				shippingMethodAdapter = new ShippingPriceAdapter(SendSubmitActivity.this, shippingMethodPrices,pickupAddress.getLanshouCost());
			}else{
				shippingMethodAdapter = new ShippingPriceAdapter(SendSubmitActivity.this, shippingMethodPrices,"");
			}
			shippingMethodGrid.setAdapter(shippingMethodAdapter);
			selectedMethod = shippingMethodPrices.get(0);
			shippingRequest.setPremiumsCost(selectedMethod.getPremiumsCost());
			// Example: freight "30", premiums "2.5" and pickup cost "5" with type "2" give 37.5,
			// which is passed to AmountFormatter. An empty freight shows ¥0, and a non-numeric
			// premiums or pickup cost throws NumberFormatException.
			if(EmptyChecker.isEmpty(selectedMethod.getPredictionFreight())){
				freightView.setText("¥"+0);
			}else{
				double predictionFreight = Double.parseDouble(selectedMethod.getPredictionFreight());
				double premiumsCost = Double.parseDouble(selectedMethod.getPremiumsCost());
				double pickupCost = 0;
				if("2".equals(pickupType)){
					pickupCost = Double.parseDouble(pickupAddress.getLanshouCost());
				}
				freightView.setText("¥"+AmountFormatter.format(predictionFreight+premiumsCost+pickupCost));
			}
		}

		shippingMethodGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
		                            long id) {
				// pos indexes shippingMethodPrices, which is the same list the current grid
				// adapter was built from.
				selectedMethod = shippingMethodPrices.get(pos);
				// Premiums are stored on the request at selection time, unlike the other method
				// fields, which are stored on submit.
				shippingRequest.setPremiumsCost(shippingMethodPrices.get(pos).getPremiumsCost());
				if(EmptyChecker.isEmpty(shippingMethodPrices.get(pos).getPredictionFreight())){
					freightView.setText("¥"+0);
				}else{
					double predictionFreight = Double.parseDouble(shippingMethodPrices.get(pos).getPredictionFreight());
					double premiumsCost = Double.parseDouble(shippingMethodPrices.get(pos).getPremiumsCost());
					double pickupCost = 0;
					if("2".equals(pickupType)){
						pickupCost = Double.parseDouble(pickupAddress.getLanshouCost());
					}
					freightView.setText("¥"+ AmountFormatter.format(predictionFreight+premiumsCost+pickupCost));
				}
				// getChildAt returns only views that currently exist in the grid and null
				// otherwise, hence the null check; the clicked view is highlighted through the
				// view parameter.
				for (int i = 0; i < parent.getCount(); i++) {
					View v = parent.getChildAt(i);
					if (pos == i) {
						view.setBackgroundResource(R.drawable.contory_background_selected);
					} else if (v != null) {
						v.setBackgroundResource(R.drawable.contory_background_unselected);
					}
				}
			}
		});

		agreementLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SendSubmitActivity.this, UserAgreementActivity.class);
				startActivity(intent);
			}
		});

		agreementCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(agreementCheckBox.isChecked()){
					agreementAccepted = true;
				}else{
					agreementAccepted = false;
				}

			}
		});
	}

	@Override
	public Object doInBackground(int requestType) {
		UserAction action = new UserAction(this);
		if(requestType==1001){
			return action.getShippingMethodPriceList(
					Whalebird.getPref("userId"),
					Whalebird.getPref("userCode"),
					shippingRequest);
		}else if(requestType==1002){
			return action.addPackage(
					Whalebird.getPref("userId"),
					Whalebird.getPref("userCode"),
					shippingRequest);
		}
		return super.doInBackground(requestType);
	}

	@Override
	public void onSuccess(int requestType, Object result) {
		super.onSuccess(requestType, result);
		// On success with a non-empty list, the price list and grid adapter are replaced; on
		// failure or an empty list, the old ones stay.
		if(requestType==1001){
			if(result!=null){
				ShippingMethodResponse response = (ShippingMethodResponse)result;
				if("success".equals(response.getProcessStatus())){
					shippingMethodPrices = response.getShippingMethodPriceList();
					if(shippingMethodPrices.size()>0){
						ShippingPriceAdapter adapter;
						if("2".equals(pickupType)){
							adapter = new ShippingPriceAdapter(SendSubmitActivity.this, shippingMethodPrices,pickupAddress.getLanshouCost());
						}else{
							adapter = new ShippingPriceAdapter(SendSubmitActivity.this, shippingMethodPrices,"");
						}
						shippingMethodGrid.setAdapter(adapter);
					}
				}
			}
			// Called whatever the result was, so the loading dialog from the request always closes
			// here or in onFailure.
			dismissLoading();

		}else if(requestType==1002){
			if(result!=null){
				PackageResponse response = (PackageResponse)result;
				if("success".equals(response.getProcessStatus())){
					ToastUtil.show(this, "提交成功");
					// Without a package id the success toast still shows, but the screen stays
					// open.
					if(!EmptyChecker.isEmpty(response.getPackageId())){
						Intent intent = new Intent();
						intent.putExtra("packageid", response.getPackageId());
						intent.setClass(SendSubmitActivity.this, PackageDetailAbnormalActivity.class);
						startActivity(intent);
						// Posted before finish so listeners learn about the new package while this
						// screen closes.
						EventBus.getDefault().post(new APPEvents.updateUserInfoEvent(1,"0"));
						finish();
					}
				}
			}
			dismissLoading();
		}

	}

	@Override
	public void onFailure(int requestCode, int respStatusCode,
	                            Object error) {
		super.onFailure(requestCode, respStatusCode, error);
		// Closes the dialog opened before doRequest; the base class handles the error itself.
		dismissLoading();
	}

	/** 添加产品信息 */
	private void addProductRow(PackageProducts product ){
		// Inflated with no parent, then added at the running index so rows appear in list order.
		LinearLayout linProduct = (LinearLayout)View.inflate(this, R.layout.layout_item_products_new, null);
		TextView tvProductName = (TextView)linProduct.findViewById(R.id.shipping_proname);
		TextView tvProductPrice = (TextView)linProduct.findViewById(R.id.shipping_proprice);
		TextView tvProductCount = (TextView)linProduct.findViewById(R.id.shipping_procount);
		TextView tvPackageCategoryName = (TextView)linProduct.findViewById(R.id.text_view);
		tvPackageCategoryName.setText(product.getPackageCategoryName());
		tvProductName.setText(product.getPackageProductName());
		tvProductPrice.setText("单价:$"+product.getDeclareUnitPriceUsd());
		tvProductCount.setText("数量:"+product.getQuantity());
		productListContainer.addView(linProduct, productRowCount);
		productRowCount++;
	}

}
