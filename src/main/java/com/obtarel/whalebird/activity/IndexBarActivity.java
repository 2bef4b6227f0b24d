/*
 * Lets the user pick a location one level at a time and returns it to the calling screen. The
 * incoming intent supplies the starting level in requestType and an Address to fill. Every load
 * runs task 1001, and doInBackground picks the endpoint from requestType and the id saved by the
 * last tap. onSuccess groups the rows by first letter, with a header row before each group, and
 * binds the list, the side index bar and a pinned title to the shared displayList. A tap either
 * fills the Address and finishes with RESULT_OK, or saves an id, advances requestType and loads
 * the next level.
 */
package com.obtarel.whalebird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.core.util.ToastUtil;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.adapter.IndexBarAdapter;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.bean.Address;
import com.obtarel.whalebird.bean.Country;
import com.obtarel.whalebird.widgets.IndexBar;
import com.obtarel.whalebird.widgets.TitleHeaderBar;
import com.obtarel.whalebird.widgets.OnItemClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IndexBarActivity extends NetworkBaseActivity {

    private IndexBar indexBar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private IndexBarAdapter indexAdapter;
    private LinearLayout searchLayout;
    private List<Country> displayList = new ArrayList<>(); // 界面显示数据集合
    /**
     * 顶部悬浮分组标题相关变量
     */
    private View headerView;
    private TextView headerText;
    /**
     * Rows of the last level loaded, before grouping; the search screen receives this list.
     */
    private List<Country> allCountries = new ArrayList<>();
    /**
     * Current level, one of "country", "province", "city", "propers" or "streets"; it selects both
     * the endpoint in doInBackground and the branch a tap takes in the item click handler.
     */
    private String requestType = "";
    /**
     * Bundle of the incoming intent, reused as scratch: each tap stores here the level it was made
     * on, which onSuccess and onFailure read back, and it carries the result given to setResult.
     */
    private Bundle extras;
    private Intent intent;
    /**
     * Filled field by field as levels are picked; this same object goes back to the caller.
     */
    private Address address;

    /**
     * 省下id
     */
    private String stateId = "";
    private String addressType="0";//0:选择到街道，1:选择到城市即返回
    /**
     * 城市id
     */
    private String cityId = "";
    /**
     * 市区下id
     */
    private String cityProperId = "";

    /**
     * Keeps the pinned group title in step with the list: it pushes the title up as the next
     * group's header reaches it, and relabels it when the first visible row changes.
     */
    private class ScrollHeaderListener extends RecyclerView.OnScrollListener {

        private int lastFirstPosition = -1;
        private int headerHeight;

        // 视图类型 0 为索引头
        private boolean isGroupHeader(int position) {
            return indexAdapter.getItemViewType(position) == 0;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Measured here, so it is 0 until the first scroll state change and no push-up offset
            // is applied before then.
            headerHeight = headerView.getMeasuredHeight();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            View secondView = layoutManager.findViewByPosition(firstPosition + 1);
            if (secondView != null) {
                int secondTop = secondView.getTop();
                // Example: with a 40 px title and the next header's top at 25, the title moves to
                // y = -15, so the header appears to push it out; once a non-header row follows the
                // first visible one, the title returns to 0.
                if (secondTop <= headerHeight && isGroupHeader(firstPosition + 1)) {
                    headerView.setY(secondTop - headerHeight);
                } else {
                    headerView.setY(0);
                }
            }
            // The text is set only when the first visible position changes, not on every scrolled
            // pixel; the -1 start makes the first call always set it.
            if (lastFirstPosition != firstPosition) {
                lastFirstPosition = firstPosition;
                headerText.setText(displayList.get(lastFirstPosition).getFirstWord());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_bar);
        // intent and its extras are kept in fields because the item click handler later writes the
        // result into them; extras and address are used without null checks, so the caller is
        // expected to supply both.
        intent=this.getIntent();
        extras = intent.getExtras();
        this.requestType = extras.getString("requestType");
        address=(Address)intent.getSerializableExtra("address");
        // getStringExtra gives null when the caller sends no addressType; then the "1" check in
        // the city branch fails and picking goes on to the "propers" level.
        addressType=intent.getStringExtra("addressType");
        initTitleBar();
    }

    private void initTitleBar() {
        TitleHeaderBar titleBar = (TitleHeaderBar) findViewById(R.id.titleheaderbar);
        searchLayout = (LinearLayout) findViewById(R.id.llSearch);
        // Only a "country" start offers search; the search row is hidden for every other starting
        // level.
        if (this.requestType.equals("country")) {
            titleBar.setTitleText("国家");
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            titleBar.setTitleText("省市");
            searchLayout.setVisibility(View.GONE);
        }
        showLoading("请求中...");
        // Every level uses task 1001; doInBackground picks the endpoint from requestType.
        doRequest(1001);
    }

    /**
     * Refills displayList in place rather than replacing it, because the adapter holds this same
     * list object; the index bar gets the group keys in the order groupByFirstWord found them.
     */
    private void updateIndexes() {
        Map<String, Object> groups = groupByFirstWord(allCountries);
        displayList.clear();
        displayList.addAll((List<Country>) groups.get("sortList"));
        Object[] keys = (Object[]) groups.get("keys");
        String[] indexs = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            indexs[i] = keys[i].toString();
        }
        indexBar.setIndexs(indexs);
        indexAdapter.notifyDataSetChanged();
    }

    private void initStickyHeader() {
        headerView = findViewById(R.id.include_group);
        headerText = (TextView) findViewById(R.id.tv_group_title);
        recyclerView.addOnScrollListener(new ScrollHeaderListener());
        // The title shows only when there are rows; its first text comes from row 0, which is a
        // header row.
        if (displayList.size() > 0) {
            headerText.setText(displayList.get(0).getFirstWord());
            headerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化索引条相关设置
     */
    private void initIndexBar() {
        indexBar = (IndexBar) findViewById(R.id.irv_indexbar);
        TextView selectedIndexView = (TextView) findViewById(R.id.tv_selected_index);
        indexBar.setSelectedIndexTextView(selectedIndexView);
        indexBar.setOnIndexChangedListener(new IndexBar.OnIndexChangedListener() {
            @Override
            public void onIndexChanged(String index) {
                // Scans for the first row whose firstWord equals the touched letter; since each
                // group begins with its header row, this lands on the header and puts it at the
                // top. A letter with no match leaves the list where it is.
                for (int i = 0; i < displayList.size(); i++) {
                    if (index.equals(displayList.get(i).getFirstWord())) {
                        layoutManager.scrollToPositionWithOffset(i, 0);
                        return;
                    }
                }
            }
        });
    }

    /**
     * 初始化RecyclerView相关设置
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        indexAdapter = new IndexBarAdapter(this, displayList);
        recyclerView.setAdapter(indexAdapter);
        indexAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Records the level this tap was made on before requestType advances; onSuccess
                // and onFailure restore it from here when the next level has no rows or fails.
                extras.putString("requestType", requestType);
                if (requestType.equals("country")) {
                    // Country is a final level: the picked names and code go back to the caller
                    // and the screen closes.
                    address.setCountryCnName(displayList.get(position).getCountryCnName());
                    address.setCountryEnName(displayList.get(position).getCountryEnName());
                    address.setCountryCode(displayList.get(position).getCountryCode());
                    extras.putSerializable("address", address);
                    intent.putExtras(extras);
                    setResult(RESULT_OK, intent);
                    IndexBarActivity.this.finish();
                } else if (requestType.equals("province")) {
                    stateId = displayList.get(position).getStateId();
                    address.setState(displayList.get(position).getStateCnName());
                    address.setStateId(stateId);
                    requestType = "city";
                    showLoading("请求中...");
                    doRequest(1001);
                } else if (requestType.equals("city")) {
                    // addressType "1" stops at the city: the returned extras carry requestType
                    // "province" and the screen finishes without loading the next level.
                    if ("1".equals(IndexBarActivity.this.addressType)) {
                        requestType = "province";
                        extras.putString("requestType", requestType);
                        address.setCity(displayList.get(position).getCityCnName());
                        extras.putSerializable("address", address);
                        intent.putExtras(extras);
                        setResult(RESULT_OK, intent);
                        IndexBarActivity.this.finish();
                    }else{
                        // Otherwise cityId is saved and the "propers" level is requested with it.
                        requestType = "propers";
                        cityId = displayList.get(position).getCityId();
                        address.setCity(displayList.get(position).getCityCnName());
                        address.setCityId(cityId);
                        showLoading("请求中...");
                        doRequest(1001);
                    }
                } else if (requestType.equals("propers")) {
                    // The chosen cityProperId feeds the "streets" request.
                    cityProperId = displayList.get(position).getCityProperId();
                    address.setCityProperId(cityProperId);
                    address.setCityProperName(displayList.get(position).getCityProperCnName());
                    requestType = "streets";
                    showLoading("请求中...");
                    doRequest(1001);
                } else if (requestType.equals("streets")) {
                    // The street is the deepest level; the result goes back with requestType
                    // "street", not "streets".
                    address.setCityStreetName(displayList.get(position).getCityStreetCnName());
                    address.setCityStreetId(displayList.get(position).getCityStreetId());
                    requestType = "street";
                    extras.putString("requestType", requestType);
                    extras.putSerializable("address", address);
                    intent.putExtras(extras);
                    setResult(RESULT_OK, intent);
                    IndexBarActivity.this.finish();
                }
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens only once rows exist; the current intent is pointed at
                // SerachContryActivity and forwards the whole ungrouped list, the level and the
                // partial Address, with request code 0.
                if (allCountries.size() > 0) {
                    intent.setClass(IndexBarActivity.this, SerachContryActivity.class);
                    extras.putSerializable("dataCountryList", (Serializable) allCountries);
                    extras.putString("requestType", requestType);
                    extras.putSerializable("address", address);
                    intent.putExtras(extras);
                    startActivityForResult(intent, 0);
                } else {
                    ToastUtil.showToast(IndexBarActivity.this, "暂无可搜索内容");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK from the search screen is copied into a fresh intent holding only
        // requestType and address, set as this screen's result, and this screen closes too; the
        // request code is not checked, and other result codes leave it open.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle picked = data.getExtras();
            String requestType = picked.getString("requestType");
            Address address = (Address) picked.getSerializable("address");
            Intent result = new Intent();
            Bundle resultExtras = new Bundle();
            resultExtras.putString("requestType", requestType);
            resultExtras.putSerializable("address", address);
            result.putExtras(resultExtras);
            setResult(RESULT_OK, result);
            IndexBarActivity.this.finish();
        }
    }

    /**
     * 按首字母分组：返回 "sortList"（每组前插入一个索引头）和 "keys"（各组首字母，无首字母的归入 "#"）
     */
    public Map<String, Object> groupByFirstWord(List<Country> dataList) {
        // LinkedHashMap keeps groups in the order their letters first appear; keys are not sorted.
        // Example: firstWords "b", "A", "", "b" give keys B, A, # and sortList [header B, row 1,
        // row 4, header A, row 2, header #, row 3].
        Map<String, List<Country>> map = new LinkedHashMap<>();
        for (Country country : dataList) {
            String firstWord;
            if (TextUtils.isEmpty(country.getFirstWord())) {
                firstWord = "#";
            } else {
                firstWord = country.getFirstWord().toUpperCase();
            }
            if (map.containsKey(firstWord)) {
                map.get(firstWord).add(country);
            } else {
                List<Country> list = new ArrayList<>();
                list.add(country);
                map.put(firstWord, list);
            }
        }
        // The caller uses keys as the index bar labels, in the same order as the header rows in
        // sortList.
        Object[] keys = map.keySet().toArray();
        List<Country> sortList = new ArrayList<>();
        for (Object key : keys) {
            sortList.add(createIndexHeader(key.toString()));
            sortList.addAll(map.get(key.toString()));
        }
        Map<String, Object> sortMap = new LinkedHashMap<>();
        sortMap.put("sortList", sortList);
        sortMap.put("keys", keys);
        return sortMap;
    }

    private Country createIndexHeader(String title) {
        // A header row is a Country carrying only the group title in firstWord and the index flag
        // set.
        Country country = new Country();
        country.setFirstWord(title);
        country.setIndex(true);
        return country;
    }

    @Override
    public Object doInBackground(int task) {
        UserAction action = new UserAction(IndexBarActivity.this);
        // Each deeper level passes the id saved by the previous tap: stateId for cities, cityId
        // for "propers", cityProperId for "streets"; the user id and code come from stored
        // preferences. Any other level or task goes to the base class.
        if (task == 1001) {
            if (requestType.equals("country")) {
                return action.getCountrys(Whalebird.getPref("userId"), Whalebird.getPref("userCode"));
            } else if (requestType.equals("province")) {
                return action.getStates(Whalebird.getPref("userId"), Whalebird.getPref("userCode"));
            } else if (requestType.equals("city")) {
                return action.getCitys(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), stateId);
            } else if (requestType.equals("propers")) {
                return action.getCityPropers(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), cityId);
            } else if (requestType.equals("streets")) {
                return action.getCityStreets(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), cityProperId);
            }
        }
        return super.doInBackground(task);
    }

    @Override
    public void onSuccess(int task, Object data) {
        super.onSuccess(task, data);
        if (task == 1001) {
            if (data != null) {
                // The new rows replace allCountries, and the list, index bar and pinned title are
                // set up again for this level.
                allCountries = (List<Country>) data;
                if (allCountries.size() > 0) {
                    initRecyclerView();
                    initIndexBar();
                    updateIndexes();
                    initStickyHeader();
                }
            }
            // With no rows the list shown is still the level that each tap stores in extras
            // before advancing, so taps on it are read as that level again.
            if (data == null || ((List<Country>) data).isEmpty()) {
                requestType = extras.getString("requestType");
            }
            dismissLoading();
        }
    }

    @Override
    public void onFailure(int task, int errorType, Object error) {
        super.onFailure(task, errorType, error);
        // As for an empty level: the list shown is still the level stored in extras.
        requestType = extras.getString("requestType");
        dismissLoading();
    }

}
