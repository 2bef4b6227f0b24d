/*
 * Handles the answer to the dialog opened by ConfirmDeleteListener, asking the activity to delete
 * the tapped address and then removing its row from the adapter.
 */
package com.obtarel.whalebird.adapter;

import com.obtarel.whalebird.utils.ConfirmDialog;

class ConfirmDeleteDialogListener implements ConfirmDialog.ConfirmDialogListener {

    /**
     * Kept to reach the adapter and the position bound when the row was drawn.
     */
    final ConfirmDeleteListener clickListener;

    ConfirmDeleteDialogListener(ConfirmDeleteListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onItemClick(int which) {
        // Only choice 1 deletes; addressType "2" selects the lanshou address id, otherwise the
        // user address id is used.
        if (which == 1) {
            if ("2".equals(clickListener.adapter.addressType)) {
                clickListener.adapter.activity.deleteAddress(clickListener.adapter.addresses.get(clickListener.position).getLanshouAddressId());
            } else {
                clickListener.adapter.activity.deleteAddress(clickListener.adapter.addresses.get(clickListener.position).getUserAddressId());
            }
            // Runs after the id is read from the list; removing first would make get(position)
            // return the following address, or fail on the last row.
            clickListener.adapter.removeItem(clickListener.position);
        }
    }
}
