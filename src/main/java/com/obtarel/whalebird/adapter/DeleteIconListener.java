/*
 * Click handler bound to an address row's delete layout; it shows the confirmation dialog and
 * routes the answer to a DeleteIconDialogListener.
 */
package com.obtarel.whalebird.adapter;

import android.view.View;

import com.obtarel.whalebird.utils.ConfirmDialog;

class DeleteIconListener implements View.OnClickListener {

    final AddressAdapter adapter;
    final int position;

    /**
     * Holds the adapter and the position from the bind that created this listener.
     */
    DeleteIconListener(AddressAdapter adapter, int position) {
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
        confirmDialog.setOnItemClickListener(new DeleteIconDialogListener(this));
    }
}
