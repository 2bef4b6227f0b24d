/*
 * Displays help content in a WebView, taking the address either from the launching intent or from
 * the server. When the intent has no showUrl, doRequest(1001) fetches the help address through
 * doInBackground and onSuccess loads it; otherwise the given URL loads at once. The WebViewClient
 * keeps navigation inside the view, shows the loading dialog while a page loads and sets the title
 * bar when it finishes. The back key steps through the page history before closing the screen.
 */
package com.obtarel.whalebird.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sd.core.util.ToastUtil;
import com.solveren.common.util.EmptyChecker;
import com.obtarel.whalebird.R;
import com.obtarel.whalebird.Whalebird;
import com.obtarel.whalebird.base.NetworkBaseActivity;
import com.obtarel.whalebird.base.api.UserAction;
import com.obtarel.whalebird.base.models.response.UserHelpResponse;
import com.obtarel.whalebird.widgets.TitleHeaderBar;

/**
 * 使用帮助
 */
public class HelpActivity extends NetworkBaseActivity {

    private TitleHeaderBar titleBar;
    private WebView webView; /**浏览器控件*/

    private String showTitle = ""; /**显示标题*/
    private String showUrl = ""; /**显示地址*/

    /**==================================================================================================================
     ************************************************    生命周期方法   *******************************************************
     ================================================================================================================*/
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first steps back through the WebView history, and only on the first page does it
        // finish the activity.
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            if(webView.canGoBack())
            {
                webView.goBack();
                //goBack()表示返回WebView的上一页面
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode,event);
    }

    /**===============================================================================================================
     **************************************         私有方法    ****************************************************
     ===============================================================================================================*/

    private void initView(){
        /** 设置默认标题*/
        titleBar = (TitleHeaderBar) findViewById(R.id.title_header_bar);

        webView = (WebView) findViewById(R.id.webView);
        /**设置页面内跳转，不跳转到浏览器*/
        webView.setWebViewClient(new WebViewClient() {
            // 页面开始加载时调用
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                showLoading("加载中...");
            }

            // 页面加载完成时调用
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The title bar changes only when the loaded page reports a title. A showTitle
                // from the intent takes priority. Without a showUrl, meaning the server's help
                // page, the fixed text 使用帮助 is used. Otherwise the page's own title is shown.
                String webTitle = view.getTitle();
                if(!TextUtils.isEmpty(webTitle)){
                    if(!EmptyChecker.isEmpty(showTitle)){
                        titleBar.setTitleText(showTitle);
                    } else if(EmptyChecker.isEmpty(showUrl)){
                        titleBar.setTitleText("使用帮助");
                    } else{
                        titleBar.setTitleText(webTitle);
                    }
                }
                dismissLoading();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);/**加载新的url*/
                return true; /**返回true, 代表事件已处理, 事件流到此终止*/
            }
        });

        /** 设置网页支持JavaScript*/
        webView.getSettings().setJavaScriptEnabled(true);

        Intent data = getIntent();
        // Both extras are optional: the caller either gives a URL, with or without a title, or
        // gives none and lets the server supply the help address.
        showTitle = data.getStringExtra("showTitle");
        showUrl = data.getStringExtra("showUrl");

        // The dialog opened here is closed in onSuccess or onFailure; while the page itself loads,
        // the WebView's onPageStarted shows the dialog again.
        if(EmptyChecker.isEmpty(showUrl)){
            showLoading("请求中...");
            doRequest(1001);
        } else {
            /** 打开网页地址*/
            webView.loadUrl(showUrl);
        }
    }

    /**================================================================================================================
     ******************************  API方法    *****************************************************
     ================================================================================================================*/

    /**
     * 呼叫数据请求接口。需要在该方法中返回请求的实体。
     */
    @Override
    public Object doInBackground(int requestCode) {
        UserAction action = new UserAction(this);
        switch (requestCode) {
            /**使用帮助*/
            case 1001:
                // Sends the stored userId and userCode preferences; other codes go to the base
                // class.
                return action.getHelpUrl(Whalebird.getPref("userId"), Whalebird.getPref("userCode"));
        }

        return super.doInBackground(requestCode);
    }

    /**
     * 请求成功回调。需要重写该方法中的请求到结果处理
     */
    @Override
    public void onSuccess(int requestCode, Object data) {
        super.onSuccess(requestCode, data);
        switch (requestCode) {
            /**使用帮助*/
            case 1001:
                if (data != null) {
                    UserHelpResponse resp = (UserHelpResponse) data;
                    // On success the returned helpUrl is loaded, which then drives onPageStarted
                    // and onPageFinished. On a business error the server's message is shown and
                    // the WebView stays empty.
                    if ("success".equals(resp.getProcessStatus())) {
                        /** 打开网页地址*/
                        webView.loadUrl(resp.getHelpUrl());
                    } else {
                        ToastUtil.show(this, resp.getErrorMsg());
                    }
                }
                dismissLoading();
                break;
        }
    }

    /**
     * 接口调用失败；或返回业务失败信息，回调该方法。
     */
    @Override
    public void onFailure(int requestCode, int errCode, Object msg) {
        super.onFailure(requestCode, errCode, msg);

        switch (requestCode) {
            /**使用帮助*/
            case 1001:
                // Failure only closes the dialog, without any message, and leaves the WebView
                // empty.
                dismissLoading();
                break;
        }
    }
}
