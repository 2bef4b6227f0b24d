/*
 * Filters a country list passed in through the intent and returns the chosen country on an
 * address. A text watcher switches the single button between cancel, mode 0, and search, mode 1. A
 * search runs from that button or from the keyboard's search or enter key. searchCountries keeps
 * the countries whose Chinese name, code or English name contains the typed text and shows them.
 * Tapping a result writes that country into the address from the intent and finishes with
 * RESULT_OK, returning the launching intent.
 */
package com.obtarel.whalebird.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.core.utils.ToastUtil;
import com.solveren.common.utils.InputUtil;
import com.solveren.common.utils.EmptyChecker;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.adapter.CountryAdapter;
import com.obtarel.whalebird.bean.Address;
import com.obtarel.whalebird.bean.Country;

import java.util.ArrayList;
import java.util.List;

public class SerachContryActivity extends Activity {

	/**
	 * Set only by the text watcher, so the button's label and action stay in step with whether the
	 * trimmed input is empty.
	 */
	private int buttonMode = 0;//按钮模式 0，取消。1,搜素;
	private EditText searchInput;
	private Button confirmButton;
	private ListView resultListView;

	private CountryAdapter countryAdapter;
	private Bundle bundle;
	private Intent intent;
	private Address address;
	private List<Country> countryList;
	/**
	 * Null until the first search that finds matches; list rows exist only after that, so the item
	 * click handler can index it.
	 */
	private List<Country> searchResults;
	private String requestType="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_s_serach_user);
		initViews();
	}

	/// 取消或搜索
	private View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == confirmButton){
				if(buttonMode==1){//搜索
					searchCountries();
				}else if(buttonMode==0){//取消
					InputUtil.hideKeyboard(SerachContryActivity.this);
					finish();
				}


			}
		}
	};

	private TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(s.toString().trim().length()>0){
				confirmButton.setText("搜索");
				buttonMode = 1;
			}else{
				confirmButton.setText("取消");
				buttonMode = 0;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		                              int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	//点击回车键进行搜索
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// event is null for plain IME actions, so it is checked before reading the key code;
			// returning true consumes the action.
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| (event != null && event.getKeyCode()
					== KeyEvent.KEYCODE_ENTER)) {
				searchCountries();
				return true;
			}
			return false;
		}
	};
	/** 搜索国家 */
	private void searchCountries() {
		String search = searchInput.getText().toString();
		if(EmptyChecker.isEmpty(search)){
			ToastUtil.show(SerachContryActivity.this, "请输入搜索内容");
		}else{
			//在本地国家列表中搜索
			if(countryList!=null && countryList.size()>0){
				List<Country> matches = new ArrayList<Country>();
				for(int i=0;i<countryList.size();i++){
					// contains is case-sensitive, so "chi" does not match "China"; each name and
					// code must be non-null.
					if(countryList.get(i).getCountryCnName().contains(search)
							||countryList.get(i).getCountryCode().contains(search)
							||countryList.get(i).getCountryEnName().contains(search)){
						matches.add(countryList.get(i));
					}
				}
				// With no match the previous results stay on screen, and in searchResults, and
				// only a toast is shown.
				if(matches.size()>0){
					searchResults = matches;
					countryAdapter = new CountryAdapter(this, searchResults);
					resultListView.setAdapter(countryAdapter);
				}else{
					ToastUtil.show(SerachContryActivity.this, "无匹配内容,请重新搜索");
				}
			}
		}
	}

	/** 试试查找控件 */
	private void initViews() {
		searchInput = (EditText) this.findViewById(R.id.searchkey);
		confirmButton = (Button) this.findViewById(R.id.cancle_btn);
		resultListView = (ListView) this.findViewById(R.id.listview);
		searchInput.addTextChangedListener(searchTextWatcher);// 搜索监听
		searchInput.setOnEditorActionListener(editorActionListener);

		confirmButton.setOnClickListener(confirmClickListener);//取消搜索监听
		intent = getIntent();
		bundle = intent.getExtras();
		// The launching intent must carry extras, or bundle is null and this line throws.
		countryList = (List<Country>) bundle.getSerializable("dataCountryList");
		requestType = bundle.getString("requestType");
		address = (Address)intent.getSerializableExtra("address");
		/** 设置国家列表的点击事件 */
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
			                        long id) {
				// The returned intent is the launching one, so the caller gets back all its
				// original extras plus requestType and the updated address.
				bundle.putString("requestType", requestType);
				address.setCountryCnName(searchResults.get(position).getCountryCnName());
				address.setCountryEnName(searchResults.get(position).getCountryEnName());
				address.setCountryCode(searchResults.get(position).getCountryCode());
				bundle.putSerializable("address", address);
				intent.putExtras(bundle);
				SerachContryActivity.this.setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
}
