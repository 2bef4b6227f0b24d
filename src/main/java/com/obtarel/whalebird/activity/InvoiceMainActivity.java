/*
 * Each of the three rows starts one screen through a single Intent built in onClick; no request is
 * made here.
 */
package com.obtarel.whalebird.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

/**
 * Invoice menu opened from the user page: apply by month (applyType "1"), apply by parcel
 * (applyType "2") or see the invoice records.
 */
public class InvoiceMainActivity extends NetworkBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_main);
        ((TitleHeaderBar) findViewById(R.id.header_bar)).setTitleText(getString(R.string.invoice_main_title));
        findViewById(R.id.invoice_by_month).setOnClickListener(this);
        findViewById(R.id.invoice_by_parcel).setOnClickListener(this);
        findViewById(R.id.invoice_records).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent serves every row: the two apply rows add applyType to it, and any other
        // click, the records row, retargets it with setClass and carries no extra.
        Intent intent = new Intent(this, InvoiceApplyActivity.class);
        if (v.getId() == R.id.invoice_by_month) {
            intent.putExtra("applyType", "1");
        } else if (v.getId() == R.id.invoice_by_parcel) {
            intent.putExtra("applyType", "2");
        } else {
            intent.setClass(this, InvoiceRecordActivity.class);
        }
        startActivity(intent);
    }
}
