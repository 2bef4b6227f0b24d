/*
 * Lazily created singleton that fills a BuildBean for a bottom-anchored custom-view dialog:
 * context, view, cancel flags, Gravity.BOTTOM and type 16, which DialogBuilder.buildByType turns
 * into a BottomSheetDialog.
 */
package com.obtarel.whalebird.listener;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.obtarel.whalebird.bean.BuildBean;

public class BottomAlertBuilder implements BuildableDialog {
    private static BottomAlertBuilder instance;

    private BottomAlertBuilder() {
    }

    public static BottomAlertBuilder getInstance() {
        if (instance == null) { instance = new BottomAlertBuilder(); }

        return instance;
    }

    public BuildBean buildBean(Context mContext, View customView, boolean cancelable, boolean outsideTouchable) {
        BuildBean bean = new BuildBean();

        bean.mContext = mContext;
        bean.customView = customView;

        bean.gravity = Gravity.BOTTOM;
        bean.cancelable = cancelable;
        bean.outsideTouchable = outsideTouchable;
        // 自定义底部对话框类型
        bean.type = 16;

        // No dialog is set here; the bean is only a description until buildByType handles it.
        return bean;
    }


}
