/*
 * Response holding the product category list. The list has no setter, so this class only exposes
 * it, and it stays null if it was never filled.
 */
package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.bean.ProductCategory;
import java.util.List;

/**
 * Product categories a parcel may declare.
 */
public class ProductCategoriesResponse extends BaseResponse {
    /**
     * Used by Java serialization as the class version; changing it breaks reading back instances
     * serialized earlier.
     */
    private static final long serialVersionUID = 6981415186592310924L;
    private List<ProductCategory> productCategoryList;

    public List<ProductCategory> getProductCategoryList() {
        return productCategoryList;
    }
}
