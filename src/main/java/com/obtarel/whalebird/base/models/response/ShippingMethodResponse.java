/*
 * Response with two lists of ShippingMethodPrice whose names differ only in wording. They are
 * separate fields, and setting one does not fill the other.
 */
package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.bean.ShippingMethodPrice;

import java.util.List;

public class ShippingMethodResponse extends BaseResponse {
    private static final long serialVersionUID = 6981415186592310924L;
    /**
     * Package-private, so code in the same package can reach these lists without going through the
     * accessors.
     */
    List<ShippingMethodPrice> shippingMethodPriceList;
    List<ShippingMethodPrice> shippingmethodList;

    public List<ShippingMethodPrice> getShippingMethodPriceList() {
        return shippingMethodPriceList;
    }

    public List<ShippingMethodPrice> getShippingmethodList() {
        return shippingmethodList;
    }

    public void setShippingMethodPriceList(List<ShippingMethodPrice> shippingMethodPriceList) {
        this.shippingMethodPriceList = shippingMethodPriceList;
    }

    public void setShippingmethodList(List<ShippingMethodPrice> shippingmethodList) {
        this.shippingmethodList = shippingmethodList;
    }
}
