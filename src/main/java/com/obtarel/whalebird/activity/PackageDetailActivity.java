/*
 * Shows one section of a package's details, chosen by the showType extra: recipient address (1),
 * sender address (2), handover or pickup details (3), products with predicted weight, size and
 * declared total (4), or shipping method, costs and arrival estimate (5). The package and its
 * products arrive as Serializable intent extras. initViews binds the shared text views and then
 * calls fillDetails, which reuses the same fields with a different meaning in each section. A
 * showType outside those values fills only the title.
 */
package com.obtarel.whalebird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solveren.common.util.EmptyChecker;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.bean.PackageDetail;
import com.obtarel.whalebird.bean.PackageProducts;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

import java.util.List;

public class PackageDetailActivity extends NetworkBaseActivity {
	/**
	 * initViews replaces this with the showType extra. Any value other than "1" to "5", including
	 * null, matches no branch, because each comparison calls equals on the literal.
	 */
	private String showType="";
	
	private LinearLayout productContainer;
	
	private PackageDetail packageDetail; 
	
	private List<PackageProducts> productList;
	
	private TextView headerText; 
	private TextView nameText;
	private TextView phoneText;
	private TextView addressText;
	private TextView cityText; 
	private TextView stateText;
	private TextView countryText; 
	private TextView postCodeText;
	
	/**
	 * Next insertion index in productContainer. Each added product increments it, so products keep
	 * their list order.
	 */
	private int productCount=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_packagedetail);
		initViews();
	}

	
	/**
	 * Each value is appended to a string literal, which turns numbers into text and turns a null
	 * into the word null.
	 */
	private void fillDetails(){
		if("1".equals(showType)){
			headerText.setText("");
			nameText.setText(""+packageDetail.getRecipientName());
			phoneText.setText(""+packageDetail.getRecipientPhone());
			addressText.setText(""+packageDetail.getRecipientAddress1());
			cityText.setText(""+packageDetail.getRecipientCity());
			stateText.setText(""+packageDetail.getRecipientState());
			countryText.setText(""+packageDetail.getRecipientCountryName());
			postCodeText.setText(""+packageDetail.getRecipientPostCode());
		}else if("2".equals(showType)){
			headerText.setText("");
			nameText.setText(""+packageDetail.getSenderName());
			phoneText.setText(""+packageDetail.getSenderPhone());
			addressText.setText(""+packageDetail.getSenderAddress1());
			cityText.setText(""+packageDetail.getSenderCity());
			stateText.setText(""+packageDetail.getSenderState());
			countryText.setText(""+packageDetail.getSenderCountryName());
			postCodeText.setText(""+packageDetail.getSenderPostCode());
		}else if("3".equals(showType)){
			// When lanshouType is "1", the header gets the fixed self-send label, and the carrier,
			// tracking number and time fill the name, phone and address lines, each with a
			// fallback when empty.
			if("1".equals(packageDetail.getLanshouType())){
				headerText.setText("交付方式：自寄"); 
				if(!EmptyChecker.isEmpty(packageDetail.getLanshouCarrier())){
					nameText.setText("国内快递公司："+packageDetail.getLanshouCarrier());
				} else {
					nameText.setText("国内快递公司：");
				}
				if(!EmptyChecker.isEmpty(packageDetail.getLanshouTrackingNumber())){
					phoneText.setText(""+packageDetail.getLanshouTrackingNumber());
				} else {
					phoneText.setText("");
				}
				if(!EmptyChecker.isEmpty(packageDetail.getLanshouTime())){
					addressText.setText(""+packageDetail.getLanshouTime());
				}else{
					addressText.setText("");
				}
				
			}else {
				// Any other lanshouType shows the collector's name and phone, then the pickup
				// state, city and first address line joined with no separator, then the sender's
				// name and phone in the city and state lines.
				headerText.setText("");
				if(!EmptyChecker.isEmpty(packageDetail.getCollectorName())){
					nameText.setText(""+packageDetail.getCollectorName());
				} else {
					nameText.setText("");
				}
				
				if(!EmptyChecker.isEmpty(packageDetail.getCollectorPhone())){
					phoneText.setText(""+packageDetail.getCollectorPhone());
				} else {
					phoneText.setText("");
				}
				
				addressText.setText(""+packageDetail.getLanshouState()+packageDetail.getLanshouCity()+packageDetail.getLanshouAddress1());
				cityText.setText(""+packageDetail.getSenderName());
				stateText.setText(""+packageDetail.getSenderPhone());
			}
		}else if("4".equals(showType)){
			// Adds one row per product, in list order.
			if (productList.size() > 0){
				for (int i = 0; i < productList.size(); i++) {
					addProductView(productList.get(i));
				}
			}
			nameText.setText(""+packageDetail.getPredictionWeight()+"");
			// Dimensions print as length*width*height followed by the unit, so 10, 20, 5 and "cm"
			// give 10*20*5cm after the leading spaces.
			phoneText.setText("                  "+packageDetail.getPredictionSizeLength()+"*"+packageDetail.getPredictionSizeWidth()+"*"+packageDetail.getPredictionSizeHeight()+packageDetail.getPredictionSizeUnit());
			addressText.setText(""+packageDetail.getDeclarationTotalPrice());
		}else if("5".equals(showType)){
			headerText.setText("");
			nameText.setText(""+packageDetail.getShippingMethodName());
			phoneText.setText("预估费用：￥"+packageDetail.getTotalPayAmount());
			addressText.setText("实际费用：￥"+packageDetail.getActualTotalPayAmount());
			cityText.setText("预计到达：预计"+packageDetail.getPreDeliverTimeMin()+""+packageDetail.getPreDeliverTimeMax()+"");
		}
	};
	
	private void addProductView(final PackageProducts product) {
		LinearLayout productView = (LinearLayout) View.inflate(this, R.layout.view_items_showpro, null);
		TextView productNameText = (TextView) productView.findViewById(R.id.product_name);
		TextView productPriceText = (TextView) productView.findViewById(R.id.product_price);
		TextView productQuantityText = (TextView) productView.findViewById(R.id.product_quantity);
		TextView productCategoryText = (TextView) productView.findViewById(R.id.cp_category);
		productCategoryText.setText(product.getPackageCategoryName());
		productNameText.setText(product.getPackageProductName());
		productPriceText.setText(""+product.getDeclareUnitPriceUsd());
		productQuantityText.setText(""+product.getQuantity());
		// addView with an index places product rows ahead of any children the layout already has:
		// the first product goes to index 0, the second to 1, and so on.
		productContainer.addView(productView, productCount);
		productCount++;
	}
	
	private void initViews(){
		headerText= (TextView) findViewById(R.id.pd_header);
		nameText=(TextView) findViewById(R.id.pd_name);
		phoneText=(TextView) findViewById(R.id.pd_phone);
		addressText=(TextView) findViewById(R.id.pd_address);
		cityText=(TextView) findViewById(R.id.pd_city);
		stateText=(TextView) findViewById(R.id.pd_state);
		countryText=(TextView) findViewById(R.id.pd_country);
		postCodeText=(TextView) findViewById(R.id.pd_post_code);
		productContainer=(LinearLayout) findViewById(R.id.ll_products);
		Intent intent=getIntent();
		
		// getExtras() must return non-null, so the launching intent has to carry extras.
		// package_detail must also be present, because the title reads getSendCode.
		showType=intent.getExtras().getString("showType");
		packageDetail=(PackageDetail) intent.getSerializableExtra("package_detail");
		// Unchecked cast of the Serializable extra; only section 4 reads the list.
		productList=(List<PackageProducts>) intent.getSerializableExtra("productList");		
		TitleHeaderBar titleBar = (TitleHeaderBar) findViewById(R.id.title_header);
		titleBar.setTitleText(""+packageDetail.getSendCode());
		// Runs last because it needs every view bound and the extras read.
		fillDetails();
		
	}
	
}
