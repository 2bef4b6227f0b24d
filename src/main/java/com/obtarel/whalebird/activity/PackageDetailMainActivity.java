/*
 * Fetches one package by the "packageid" extra as request 1001, then fills the title, status,
 * summary rows and track list from the answer. The fetched PackageDetail and product list are kept
 * in fields and handed, with a section number, to PackageDetailActivity when a row is tapped. The
 * status text comes from the "showstatus" extra, not from the server.
 */
package com.obtarel.whalebird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.core.utils.ToastUtil;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.adapter.TrackAdapter;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.response.PackageDetailResponse;
import com.obtarel.whalebird.bean.PackageDetail;
import com.obtarel.whalebird.bean.PackageProducts;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

import java.util.ArrayList;

/**
 * Detail of a package that needs nothing from the user (picked up, in transit, delivered,
 * returned, void): its status, track and the sections that open PackageDetailActivity.
 */
public class PackageDetailMainActivity extends NetworkBaseActivity implements View.OnClickListener {
    private PackageDetail packageDetail;
    /**
     * Filled once from the response and passed whole in each tap's Intent; when the response has
     * no list it stays empty and the products row counts 0.
     */
    private ArrayList<PackageProducts> productList = new ArrayList<PackageProducts>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_detail_main);
        String[] statusNames = getResources().getStringArray(R.array.package_show_status);
        String showStatus = getIntent().getStringExtra("showstatus");
        // The status array is read one past the given number, so showstatus "0" shows entry 1 and
        // "3" shows entry 4.
        if (showStatus != null) {
            ((TextView) findViewById(R.id.pdm_status)).setText(statusNames[Integer.parseInt(showStatus) + 1]);
        }
        // Each row's tag is its 1-based position, recipient "1" through shipping "5", which
        // onClick passes on as showType.
        int[] sections = {R.id.pdm_recipient, R.id.pdm_sender, R.id.pdm_lanshou, R.id.pdm_products, R.id.pdm_shipping};
        for (int i = 0; i < sections.length; i++) {
            findViewById(sections[i]).setTag(String.valueOf(i + 1));
            findViewById(sections[i]).setOnClickListener(this);
        }
        showLoading("请求中...");
        doRequest(1001);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, PackageDetailActivity.class);
        intent.putExtra("showType", (String) v.getTag());
        // Before a successful load the detail is still null and the product list empty, and they
        // are sent as they are.
        intent.putExtra("package_detail", packageDetail);
        intent.putExtra("productList", productList);
        startActivity(intent);
    }

    @Override
    public Object doInBackground(int requestId) {
        if (requestId == 1001) {
            return new UserAction(this).getPackageDetail(Whalebird.getPref("userId"), Whalebird.getPref("userCode"), getIntent().getStringExtra("packageid"));
        }
        return super.doInBackground(requestId);
    }

    @Override
    public void onSuccess(int requestId, Object obj) {
        dismissLoading();
        PackageDetailResponse response = (PackageDetailResponse) obj;
        if (response == null) {
            return;
        }
        // A non-success answer shows the server message and leaves every row with its layout text
        // and no track list.
        if (!"success".equals(response.getProcessStatus())) {
            ToastUtil.show(this, response.getErrorMsg());
            return;
        }
        packageDetail = response.getPackageDetail();
        if (response.getProductList() != null) {
            productList.addAll(response.getProductList());
        }
        // Of the rows below, lanshou type "1" shows the self-send text and any other value the
        // pickup text, and the products row counts the items held in productList.
        TitleHeaderBar titleBar = (TitleHeaderBar) findViewById(R.id.title_header);
        titleBar.setTitleText("寄件码：" + packageDetail.getSendCode());
        ((TextView) findViewById(R.id.pdm_recipient)).setText(getString(R.string.pdm_recipient, packageDetail.getRecipientName(), packageDetail.getRecipientCountryName()));
        ((TextView) findViewById(R.id.pdm_sender)).setText(getString(R.string.pdm_sender, packageDetail.getSenderName(), packageDetail.getSenderCountryName()));
        ((TextView) findViewById(R.id.pdm_lanshou)).setText("1".equals(packageDetail.getLanshouType()) ? R.string.pdm_self_send : R.string.pdm_pickup);
        ((TextView) findViewById(R.id.pdm_products)).setText(getString(R.string.pdm_products, productList.size(), packageDetail.getPredictionWeight()));
        ((TextView) findViewById(R.id.pdm_shipping)).setText(getString(R.string.pdm_shipping, packageDetail.getShippingMethodName()));
        if (response.getTrackList() != null) {
            ((ListView) findViewById(R.id.pdm_tracks)).setAdapter(new TrackAdapter(this, response.getTrackList()));
        }
    }

    @Override
    public void onFailure(int requestId, int errorCode, Object obj) {
        super.onFailure(requestId, errorCode, obj);
        dismissLoading();
    }
}
