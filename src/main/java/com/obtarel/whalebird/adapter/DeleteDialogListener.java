/*
 * Acts on the confirmation for the delete button: on choice 1 it requests deletion of the address
 * at the stored position and removes that row.
 */
package com.obtarel.whalebird.adapter;

import com.obtarel.whalebird.utils.ConfirmDialog;

class DeleteDialogListener implements ConfirmDialog.ConfirmDialogListener {

    final DeleteClickListener clickListener;

    DeleteDialogListener(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onItemClick(int which) {
        // Any other choice does nothing. addressType "2" sends getLanshouAddressId; anything else
        // sends getUserAddressId.
        if (which == 1) {
            if ("2".equals(clickListener.adapter.addressType)) {
                clickListener.adapter.activity.deleteAddress(clickListener.adapter.addresses.get(clickListener.position).getLanshouAddressId());
            } else {
                clickListener.adapter.activity.deleteAddress(clickListener.adapter.addresses.get(clickListener.position).getUserAddressId());
            }
            // Comes after the id lookup, since removing first would shift the list under the
            // stored position.
            clickListener.adapter.removeItem(clickListener.position);
        }
    }
}
