/*
 * Click handler for an address row's delete button; it opens the same confirmation dialog and
 * passes the answer to a DeleteDialogListener.
 */
package com.obtarel.whalebird.adapter;

import android.view.View;

import com.obtarel.whalebird.utils.ConfirmDialog;

class DeleteClickListener implements View.OnClickListener {

    final AddressAdapter adapter;
    final int position;

    /**
     * Captures the adapter and the position bound in getView so the dialog listener can find the
     * address later.
     */
    DeleteClickListener(AddressAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // 构造对话框
        ConfirmDialog confirmDialog = new ConfirmDialog(this.adapter.context);

        // 设置对话框
        confirmDialog.show("", "您确定删除吗？", "确定", "取消");

        // 注册事件
        confirmDialog.setOnItemClickListener(new DeleteDialogListener(this));
    }
}
