/*
 * Request parameters wrapping one ShippingMethod together with the inherited requestSecret.
 */
package com.obtarel.whalebird.base.models.response;

import com.google.gson.annotations.SerializedName;
import com.obtarel.whalebird.base.models.base.BaseParams;
import com.obtarel.whalebird.bean.ShippingMethod;

public class ShippingMethodParams extends BaseParams {
    /**
     * Fixes the Gson key to data, so renaming the Java field leaves the JSON unchanged.
     */
    @SerializedName(value="data")
    private ShippingMethod data;

    public ShippingMethod getData() {
        return data;
    }

    public void setData(ShippingMethod data) {
        this.data = data;
    }
}
