/*
 * Turns a BuildBean into a dialog according to bean.type. Type 1 gives a titleless loading dialog
 * and type 16 a BottomSheetDialog wrapping the bean's custom view. Type 14 and unknown types
 * create nothing here. AmountFormatter prepares the bean before dispatch, then applies window
 * parameters and finishing steps after it.
 */
package com.obtarel.whalebird.listener;

import android.app.Dialog;
import android.graphics.Color;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtarel.whalebird.R;
import com.obtarel.whalebird.bean.BuildBean;
import com.obtarel.whalebird.utils.AmountFormatter;

public class DialogBuilder {

    protected BuildBean buildByType(BuildBean bean) {
    	AmountFormatter.initBean(bean);
    	
        // 1：加载框；16：自定义底部对话框
        switch (bean.type) {
        case 1:
        	// buildLoading changes and returns the same bean, so the reassignment keeps the same
        	// object.
        	bean = buildLoading(bean);
            break;

        case 16:
        		buildCustomBottomAlert(bean);
        		break;

        case 14:
        	
            break;
        }


    	// Runs for every type, including those for which no dialog was created here.
    	AmountFormatter.applyWindowParams(bean);
    	AmountFormatter.finishBean(bean);
        return bean;
    }
    
    /**
     * loading dialog.
     */
    protected BuildBean buildLoading(BuildBean bean) {
        Dialog dialog = new Dialog(bean.mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bean.dialog = dialog;
        final View view;

        // isVertical chooses between the vertical and horizontal loading layouts; both must
        // contain the three ids looked up below.
        if (bean.isVertical) {
            view = View.inflate(bean.mContext, R.layout.dialog_loading, null);
        } else {
            view = View.inflate(bean.mContext, R.layout.dialog_loading_horizontal, null);
        }

        final View loadLayout = view.findViewById(R.id.dialog_loading__parent);
        final ProgressBar loading = (ProgressBar) view.findViewById(R.id.dialog_loading__pb);
        final TextView msgText = (TextView) view.findViewById(R.id.dialog_message);

        msgText.setText(bean.msg);
        // A white background pairs with the dark-background spinner drawable and black text.
        // Otherwise a black background pairs with the light spinner and white text, keeping the
        // spinner visible against either background.
        if (bean.isWhiteBg) {
        	loadLayout.setBackgroundResource(R.drawable.dialog_loading_whitebg);
        	loading.setIndeterminateDrawable(bean.mContext.getResources().getDrawable(R.drawable.dialog_loading_inner_darkbg));
        	msgText.setTextColor(bean.mContext.getResources().getColor(R.color.black_color));
        } else {
        	loadLayout.setBackgroundResource(R.drawable.dialog_loading_blackbg);
        	loading.setIndeterminateDrawable(bean.mContext.getResources().getDrawable(R.drawable.dialog_loading_inner_lightbg));
        	msgText.setTextColor(Color.WHITE);
        }
        bean.dialog.setContentView(view);
        return bean;
    }
    /** 
     * 自定义底部对话框
     */
    private void buildCustomBottomAlert(BuildBean bean){
    	// The sheet takes bean.customView as its whole content, so the caller supplies all of the
    	// layout.
    	BottomSheetDialog dialog = new BottomSheetDialog(bean.mContext);

        dialog.setContentView(bean.customView);

        bean.dialog = dialog;

    }




}
