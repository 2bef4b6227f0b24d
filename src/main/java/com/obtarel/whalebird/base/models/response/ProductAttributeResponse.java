package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.bean.ProductAttribute;
import java.util.List;

/**
 * Parcel attributes (battery, liquid, ...) that limit the shipping methods.
 */
public class ProductAttributeResponse extends BaseResponse {
    private static final long serialVersionUID = 6981415186592310924L;
    private List<ProductAttribute> productAttributeList;

    public List<ProductAttribute> getProductAttributeList() {
        return productAttributeList;
    }
}
