/*
 * Collects up to five goods rows (category, name, unit price, quantity), parcel weight and size,
 * insurance choice and attribute tags, then asks the server for shipping prices and passes
 * everything to SendSubmitActivity. On start it reads the three addresses from the intent and
 * chains request 1001 (categories) into 1002 (attributes). Price or quantity edits restart a
 * shared 1000 ms timer that recomputes the on-screen total. The calculate button validates every
 * row and the dimensions, builds shippingMethod, and sends request 1003. A successful 1003 with at
 * least one price opens the submit screen, and the activity finishes when an updateUserInfoEvent
 * with status 1 arrives.
 */
package com.obtarel.whalebird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.core.utils.ToastUtils;
import com.solveren.common.utils.DensityUtils;
import com.solveren.common.utils.ValidateUtils;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.adapter.ProductAttributeAdapter;
import com.obtarel.whalebird.adapter.ProductCategoryAdapter;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.event.APPEvents;
import com.obtarel.whalebird.base.models.response.ProductAttributeResponse;
import com.obtarel.whalebird.base.models.response.ProductCategoriesResponse;
import com.obtarel.whalebird.base.models.response.ShippingMethodResponse;
import com.obtarel.whalebird.bean.Address;
import com.obtarel.whalebird.bean.BuildBean;
import com.obtarel.whalebird.bean.PackageProducts;
import com.obtarel.whalebird.bean.ProductAttribute;
import com.obtarel.whalebird.bean.ProductCategory;
import com.obtarel.whalebird.bean.ShippingMethod;
import com.obtarel.whalebird.bean.ShippingMethodPrice;
import com.obtarel.whalebird.utils.ConfirmDialog;
import com.obtarel.whalebird.utils.DialogUtils;
import com.obtarel.whalebird.utils.AmountFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SendProductActivity extends NetworkBaseActivity implements View.OnClickListener {

    /**
     * Parent of the inflated product rows; rows are inserted at index rowCount so each new one
     * follows those already shown.
     */
    private LinearLayout productContainer;
    //<行的id,行>
    private HashMap<Integer, LinearLayout> productRows = new HashMap<Integer, LinearLayout>();
    /**
     * Next key for productRows and the delete button's tag; it only grows, so keys stay unique
     * after rows are deleted.
     */
    private int rowIdCounter = 0;
    /**
     * Number of rows currently shown; the add buttons read it for their limits, and the labels of
     * new rows are derived from it.
     */
    private int rowCount = 0;
    /**
     * Copied from the intent extra of the same name and forwarded unchanged to SendSubmitActivity.
     */
    private String lanshouType = "";
    /**
     * Rebuilt on every calculate, in productRows iteration order; a HashMap does not keep display
     * order.
     */
    private List<PackageProducts> packageProducts;

    /**
     * Latest category picker dialog, kept so that a grid tap can dismiss it.
     */
    private BuildBean categoryDialog;

    /**
     * Null until request 1001 succeeds; while it is null or empty the category picker does not
     * open.
     */
    private List<ProductCategory> productCategories;
    private List<ProductAttribute> productAttributes;

    private Address recipientAddress;
    private Address senderAddress;
    private Address lanshouAddress;

    private EditText weightEdit,lengthEdit,widthEdit,heightEdit;
    private Button calculateButton,cancelButton,addProductButton;
    private GridView attributeGrid;
    /**
     * Attribute tags chosen through setAttributeSelected; sent with request 1003 and forwarded to
     * the submit screen.
     */
    private ArrayList<String> attributeList = new ArrayList<String>();
    private CheckBox insuranceCheckBox;
    private TextView totalPriceText;

    /**
     * These four hold the values last sent with request 1003, so onSuccess forwards exactly what
     * was priced.
     */
    private String weight = "";
    private String length = "";
    private String width = "";
    private String height = "";
    /**
     * "1" when the insurance box is checked, "0" otherwise.
     */
    private String insuranceFlag = "0";

    /**
     * Declared value in dollars; the timer rewrites it for display, and requestShippingPrice
     * accumulates it for the request.
     */
    private double totalPrice = 0;
    /**
     * Built by requestShippingPrice and read by doInBackground for request 1003.
     */
    private ShippingMethod shippingMethod = null;

    private TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Debounces editing: each change cancels the pending recalculation and schedules a new one
        // 1000 ms later.
        @Override
        public void afterTextChanged(Editable s) {
            if (totalUpdater != null) {
                handler.removeCallbacks(totalUpdater);
            }
            totalPrice = 0;
            handler.postDelayed(totalUpdater,1000);
        }
    };

    /**
     * Same debounce as priceWatcher; both share handler and totalUpdater, so an edit in any row's
     * price or quantity restarts the single pending recalculation.
     */
    private TextWatcher quantityWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (totalUpdater != null) {
                handler.removeCallbacks(totalUpdater);
            }
            totalPrice = 0;
            handler.postDelayed(totalUpdater,1000);
        }
    };
    /**
     * Bound to the looper of the thread that creates the activity, so totalUpdater runs there and
     * can update totalPriceText.
     */
    private Handler handler = new Handler();
    /**
     * Sums price times quantity over all rows, starting from 0, so a run still pending when the
     * calculate button has summed the rows gives the same total again. Rows with an empty price
     * or quantity, or one not yet a number such as ".", are skipped; two rows at 2.5 x 4 and 10 x
     * 1 give $20.
     */
    private Runnable totalUpdater = new Runnable() {
        @Override
        public void run() {
            totalPrice = 0;
            Set<Map.Entry<Integer, LinearLayout>> rowSet = productRows.entrySet();
            Iterator it = rowSet.iterator();
            while(it.hasNext()){
                Map.Entry<Integer, LinearLayout> en = (Map.Entry<Integer, LinearLayout>)it.next();
                LinearLayout row = en.getValue();
                EditText price = (EditText)row.findViewById(R.id.price_input);
                EditText quantity = (EditText)row.findViewById(R.id.quantity_input);
                if(!ValidateUtils.isEmpty(price.getText().toString()) && !ValidateUtils.isEmpty(quantity.getText().toString())){
                    try {
                        totalPrice += Double.parseDouble(price.getText().toString()) * Double.parseDouble(quantity.getText().toString());
                    } catch (NumberFormatException e) {
                        // text still being typed, such as ".", counts as empty
                    }
                }
            }

            totalPriceText.setText("$" + AmountFormatter.format(totalPrice));
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_product);

        productContainer = (LinearLayout)findViewById(R.id.product_container);
        calculateButton = (Button)findViewById(R.id.calculate);
        cancelButton = (Button)findViewById(R.id.cancel_btn);
        weightEdit = (EditText)findViewById(R.id.weight_input);
        heightEdit = (EditText)findViewById(R.id.height_input);
        widthEdit = (EditText)findViewById(R.id.width_input);
        lengthEdit = (EditText)findViewById(R.id.length_input);
        insuranceCheckBox = (CheckBox)findViewById(R.id.insurance_check);
        totalPriceText = (TextView)findViewById(R.id.total_price);
        addProductButton = (Button) findViewById(R.id.addproduct_btn);
        attributeGrid = (GridView)findViewById(R.id.attribute_grid);

        // Checking shows a notice that insurance adds a fee; unchecking just resets the flag.
        insuranceCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(insuranceCheckBox.isChecked()){
                    insuranceFlag = "1";
                    showToast("选择保价，会增加保价费用，请知悉");
                }else{
                    insuranceFlag = "0";
                }

            }
        });

        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zeroed first because requestShippingPrice adds each row's amount onto
                // totalPrice.
                totalPrice = 0;
                requestShippingPrice();

            }
        });

        addProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows at most five rows: with rowCount 4 a fifth is added, with 5 the toast is
                // shown.
                if (rowCount < 5) {
                    addProductRow();
                } else {
                    ToastUtils.show(SendProductActivity.this, "最多只能添加5个物品信息");
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Registered before any request starts and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        addProductRow();
        loadIntentExtras();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(APPEvents.updateUserInfoEvent event) {
        // Only status 1 closes the screen; a null event or any other status is ignored.
        if (event != null && event.getStatus() == 1) {
            finish();
        }
    }

    /**
     * Inflates one goods row, wires its buttons and text watchers, and registers it in productRows
     * under the current rowIdCounter before both counters advance.
     */
    private void addProductRow() {
        // This row's own count for plus and minus, starting at 0 and not read from the typed text.
        final int[] quantity = {0};//数量

        final LinearLayout newRow = (LinearLayout) View.inflate(this, R.layout.send_productrow, null);
        final ImageView deleteButton = (ImageView) newRow.findViewById(R.id.deleteProduct_btn);
        Button addRowButton = (Button) newRow.findViewById(R.id.addProduct_btn);
        final TextView categoryNameText = (TextView) newRow.findViewById(R.id.category_name);
        final TextView categoryCodeText = (TextView) newRow.findViewById(R.id.category_code);
        final EditText nameEdit = (EditText) newRow.findViewById(R.id.product_name_input);
        final EditText priceEdit = (EditText) newRow.findViewById(R.id.price_input);
        final EditText quantityEdit = (EditText) newRow.findViewById(R.id.quantity_input);
        ImageView plusButton = (ImageView) newRow.findViewById(R.id.plus_img);
        ImageView minusButton = (ImageView) newRow.findViewById(R.id.minus_img);
        TextView numberText = (TextView) newRow.findViewById(R.id.number_text);
        LinearLayout category = (LinearLayout) newRow.findViewById(R.id.category_part);
        ImageView arrowImg = (ImageView) newRow.findViewById(R.id.arrow_img);

        final TextView tnum = (TextView) newRow.findViewById(R.id.tnum);



        // The first row ever added has no delete button, so at least that row stays.
        if (rowCount == 0) {
            deleteButton.setVisibility(View.GONE);
        }
        // Both labels are fixed from rowCount at creation and are not renumbered after a deletion.
        numberText.setText("(" + (rowCount + 1) + ")");

        tnum.setText(String.valueOf(rowCount + 1));

        // The tag carries this row's key into the shared click handler, which reads it back to
        // find the row in productRows.
        deleteButton.setTag(Integer.valueOf(rowIdCounter));

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View deleteView) {
                // A row labelled "1" ignores the tap; any other row asks for confirmation before
                // it is removed.
                if(tnum.getText().equals("1")) {
                }else{
                    final ConfirmDialog confirmDialog = new ConfirmDialog(SendProductActivity.this);
                    confirmDialog.show("", "您确定删除吗？","确定","取消");
                    confirmDialog.setOnItemClickListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onItemClick(int index) {
                            // Only choice index 1 deletes: the view leaves the container, the map
                            // entry is dropped, rowCount falls by one, and the timer restarts so
                            // the total no longer counts this row.
                            if(index == 1) {
                                int rowId = (Integer) deleteView.getTag();
                                productContainer.removeView(productRows.get(rowId));
                                productRows.remove(rowId);
                                rowCount--;
                                if (totalUpdater != null) {
                                    handler.removeCallbacks(totalUpdater);
                                }
                                totalPrice = 0;
                                handler.postDelayed(totalUpdater,1000);
                            }
                        }
                    });

                }

            }
        });

        //监听添加按钮事件
        addRowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // From inside a row a new row is added only while fewer than four exist, so with
                // four rows this button shows the toast while the bottom add button still allows a
                // fifth.
                if (rowCount<4) {
                    addProductRow();
                } else {
                    ToastUtils.show(SendProductActivity.this, "最多只能添加5个物品信息");
                }
            }
        });

        // The name text, the whole category area and the arrow all open the same picker for this
        // row's two text views.
        categoryNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryPicker(categoryNameText, categoryCodeText);
            }
        });

        category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryPicker(categoryNameText, categoryCodeText);
            }
        });

        arrowImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryPicker(categoryNameText, categoryCodeText);
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing the new count into quantityEdit fires quantityWatcher, so the total is
                // recomputed one second later.
                quantity[0]++;
                setQuantityText(quantityEdit, quantity[0], 0.0);

            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at 0; at 0 the text is still rewritten as "0".
                if (quantity[0] != 0) {
                    quantity[0]--;
                }
                setQuantityText(quantityEdit, quantity[0], 0.0);
            }
        });

        priceEdit.addTextChangedListener(priceWatcher);
        quantityEdit.addTextChangedListener(quantityWatcher);

        productRows.put(rowIdCounter, newRow);
        // Added to the map first, then to the container at index rowCount; the counters advance
        // only afterwards.
        productContainer.addView(newRow, rowCount);
        rowCount++;
        rowIdCounter++;
    }

    /**
     * Validates each row in turn and stops with a toast at the first missing or bad field. Each
     * valid row adds price times quantity to totalPrice (2.5 x 4 adds 10) and becomes a
     * PackageProducts. After weight and dimensions are read, the request is sent.
     */
    private void requestShippingPrice() {
        packageProducts = new ArrayList<PackageProducts>();

        Set<Map.Entry<Integer, LinearLayout>> rowSet = productRows.entrySet();
        Iterator it = rowSet.iterator();
        while(it.hasNext()){
            Map.Entry<Integer, LinearLayout> en = (Map.Entry<Integer, LinearLayout>)it.next();
            LinearLayout row = en.getValue();
            TextView categoryName = (TextView)row.findViewById(R.id.category_name);
            TextView categoryCode = (TextView)row.findViewById(R.id.category_code);
            EditText productName = (EditText)row.findViewById(R.id.product_name_input);
            EditText productPrice = (EditText)row.findViewById(R.id.price_input);
            EditText productQuantity = (EditText)row.findViewById(R.id.quantity_input);


            if(TextUtils.isEmpty(categoryName.getText().toString())){
                ToastUtils.show(SendProductActivity.this, "请选择品类");
                return;
            }

            if(TextUtils.isEmpty(productName.getText().toString())){
                ToastUtils.show(SendProductActivity.this, "请输入名称");
                return;
            }

            if(TextUtils.isEmpty(productPrice.getText().toString())){
                ToastUtils.show(SendProductActivity.this, "请输入单价");
                return;
            }
            // Only the exact text "0" is rejected; "0.0" or "00" pass this check.
            if("0".equals(productPrice.getText().toString())) {
                ToastUtils.show(SendProductActivity.this, "单价必须大于0");
                return;
            }

            if(TextUtils.isEmpty(productQuantity.getText().toString())){
                ToastUtils.show(SendProductActivity.this, "请输入数量");
                return;
            }

            double amount;
            try {
                // Text that cannot be parsed, such as ".", stops the request with a toast instead
                // of throwing.
                amount = Double.parseDouble(productPrice.getText().toString()) * Double.parseDouble(productQuantity.getText().toString());
            } catch (NumberFormatException e) {
                ToastUtils.show(SendProductActivity.this, "请输入正确的单价和数量");
                return;
            }
            totalPrice += amount;

            PackageProducts product = new PackageProducts();
            // Fields are stored as the typed strings, not the parsed numbers.
            product.setDeclareUnitPriceUsd(productPrice.getText().toString());
            product.setPackageCategoryCode(categoryCode.getText().toString());
            product.setPackageProductName(productName.getText().toString());
            product.setQuantity(productQuantity.getText().toString());
            product.setPackageCategoryName(categoryName.getText().toString());
            packageProducts.add(product);
        }

        // Weight is trimmed and required. The three dimensions are not trimmed, and any that is
        // empty is sent as "0".
        weight = weightEdit.getText().toString().trim();
        if (ValidateUtils.isEmpty(weight)) {
            ToastUtils.show(this, "请输入重量");
            return;
        }

        if("0".equals(weight)) {
            ToastUtils.show(this, "重量必须大于0");
            return;
        }

        height = heightEdit.getText().toString();
        width = widthEdit.getText().toString();
        length = lengthEdit.getText().toString();

        if(ValidateUtils.isEmpty(height)) {
            height = "0";
        }
        if(ValidateUtils.isEmpty(width)) {
            width = "0";
        }
        if(ValidateUtils.isEmpty(length)) {
            length = "0";
        }

        shippingMethod = new ShippingMethod();
        // The attribute list goes on the request only when at least one tag is chosen.
        if(attributeList.size() > 0) {
            shippingMethod.setAttributeList(attributeList);
        }
        shippingMethod.setHeight(height);
        shippingMethod.setInsuranceFlag(insuranceFlag);
        shippingMethod.setLength(length);
        // Needs the recipientAddress extra from the intent, since getUserAddressId is called on
        // it.
        shippingMethod.setRecipientAddressId(recipientAddress.getUserAddressId());
        shippingMethod.setWeight(weight);
        shippingMethod.setWidth(width);
        shippingMethod.setDeclarationTotalPrice(AmountFormatter.format(totalPrice));

        if(ValidateUtils.isNotNull(shippingMethod)){
            // The loading indicator is closed in onSuccess or onFailure for request code 1003.
            showLoading("请求中...");
            doRequest(1003);
        }
    }

    private void loadIntentExtras() {
        Intent intent = this.getIntent();
        recipientAddress = (Address) intent.getSerializableExtra("recipientAddress");
        senderAddress = (Address) intent.getSerializableExtra("senderAddress");
        lanshouAddress = (Address) intent.getSerializableExtra("lanshouAddress");
        lanshouType = intent.getStringExtra("lanshouType");

        // Starts the chain: a successful 1001 stores the categories and issues 1002.
        doRequest(1001);
    }

    /**
     * Fills a grid dialog with the loaded categories. A tap writes that category's name and code
     * into this row's two text views and closes the dialog.
     */
    private void showCategoryPicker(final TextView categoryNameText, final TextView categoryCodeText) {
        if(productCategories == null || productCategories.size() <= 0) {
            return;
        }
        View layView = View.inflate(SendProductActivity.this, R.layout.layout_category_picker,null);
        GridView categoryGrid = (GridView)layView.findViewById(R.id.category_grid);
        categoryGrid.setAdapter(new ProductCategoryAdapter(SendProductActivity.this, productCategories));

        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryNameText.setText(productCategories.get(position).getProductAttributeName());
                categoryCodeText.setText(productCategories.get(position).getPackageCategoryCode());
                DialogUtils.dismiss(categoryDialog);
            }
        });

        categoryDialog = DialogUtils.create(this, layView);
        categoryDialog.show();
    }

    /**
     * Writes only the count. The price argument is not read.
     */
    private void setQuantityText(EditText quantityEdit, int quantity, Double price) {
        quantityEdit.setText(String.valueOf(quantity));
    }

    @Override
    public Object doInBackground(int requestCode) {
        // Maps each request code to its UserAction call, passing the stored userId and userCode
        // prefs; any other code goes to the base class.
        UserAction action = new UserAction(this);
        if(requestCode == 1001) {
            return action.getProductCategories(Whalebird.getPref("userId"),Whalebird.getPref("userCode"));
        }else if(requestCode == 1002) {
            return action.getProductAttributes(Whalebird.getPref("userId"),Whalebird.getPref("userCode"));
        }else if(requestCode == 1003) {
            return action.getShippingMethodPriceList(Whalebird.getPref("userId"),Whalebird.getPref("userCode"),shippingMethod);
        }
        return super.doInBackground(requestCode);
    }

    @Override
    public void onSuccess(int requestCode, Object response) {
        super.onSuccess(requestCode, response);

        switch (requestCode) {
            case 1001:
                if(response != null) {
                    ProductCategoriesResponse rsp = (ProductCategoriesResponse)response;
                    // Attributes are requested only after categories succeed, so a failed 1001
                    // leaves both lists unset.
                    if("success".equals(rsp.getProcessStatus())) {
                        productCategories = rsp.getProductCategoryList();
                        doRequest(1002);
                    }
                }
                break;
            case 1002:
                if(response != null) {
                    ProductAttributeResponse rsp = (ProductAttributeResponse)response;
                    if("success".equals(rsp.getProcessStatus())) {
                        productAttributes = rsp.getProductAttributeList();
                        // Sizes the grid as one row with a column per attribute: if dip2px gives
                        // 140 and 2, four attributes make a grid 4 x (140 + 2) = 568 px wide.
                        int width = DensityUtils.dip2px(this,70.0F);
                        int spacing = DensityUtils.dip2px(this,1.0F);
                        int size = productAttributes.size();
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((width+spacing)*size, LinearLayout.LayoutParams.MATCH_PARENT);

                        attributeGrid.setLayoutParams(params);
                        attributeGrid.setColumnWidth(width);
                        attributeGrid.setHorizontalSpacing(spacing);
                        attributeGrid.setStretchMode(GridView.NO_STRETCH);
                        attributeGrid.setNumColumns(size);

                        // The adapter is given this activity along with the attribute list.
                        ProductAttributeAdapter adapter = new ProductAttributeAdapter(SendProductActivity.this, productAttributes,this);
                        attributeGrid.setAdapter(adapter);
                    }
                }
                break;
            case 1003:
                if(response != null) {
                    ShippingMethodResponse rsp = (ShippingMethodResponse)response;
                    if("success".equals(rsp.getProcessStatus())) {
                        List<ShippingMethodPrice> list = rsp.getShippingMethodPriceList();
                        // A success with an empty price list only shows a toast. A non-success
                        // shows the server's error message.
                        if(list.size() > 0){
                            Intent intent = new Intent();
                            intent.setClass(this, SendSubmitActivity.class);
                            Bundle data = new Bundle();
                            data.putString("lanshouType",lanshouType);
                            data.putSerializable("recipientAddress",recipientAddress);
                            data.putSerializable("senderAddress",senderAddress);
                            data.putSerializable("lanshouAddress",lanshouAddress);
                            data.putSerializable("packageProducts", (Serializable)packageProducts);
                            data.putSerializable("shippingMethodlist",(Serializable)list);
                            data.putString("weight",weight);
                            data.putString("length",length);
                            data.putString("width",width);
                            data.putString("height",height);
                            data.putString("insuranceFlag",insuranceFlag);
                            // The same formatted total that was sent as declarationTotalPrice in
                            // request 1003.
                            data.putString("declarationTotalPrice",AmountFormatter.format(totalPrice));
                            data.putStringArrayList("packageAttributes",attributeList);
                            intent.putExtras(data);
                            startActivity(intent);
                        }else {
                            ToastUtils.show(SendProductActivity.this, "没有可用的邮寄方式");
                        }
                    } else {
                        ToastUtils.show(SendProductActivity.this, rsp.getErrorMsg());
                    }
                }
                // Runs for every 1003 response that reaches here, even a null one, so the loading
                // indicator opened in requestShippingPrice always closes.
                dismissLoading();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, int status, Object extraData) {
        super.onFailure(requestCode, status, extraData);
        // Only request 1003 shows a loading indicator.
        if (requestCode == 1003) {
            dismissLoading();
        }
    }

    @Override
    public void onClick(View v) {
        // No view id is handled, so every click reaches the default branch. The buttons use their
        // own listeners.
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Adds the item when selected and removes its first equal entry when not. Selecting the same
     * item twice stores it twice, and one deselect then removes only one copy.
     */
    public void setAttributeSelected(String item ,boolean selected) {
        if(selected) {
            attributeList.add(item);
        }else{
            attributeList.remove(item);
        }

    }
}
