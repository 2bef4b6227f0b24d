/*
 * Pairs a package category code with a product attribute name. The two are set separately, nothing
 * here checks that they match, and both stay null until set.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;

public class ProductCategory implements Serializable {
    private String packageCategoryCode;
    private String productAttributeName;

    public String getPackageCategoryCode() {
        return this.packageCategoryCode;
    }

    public String getProductAttributeName() {
        return this.productAttributeName;
    }

    public void setPackageCategoryCode(String packageCategoryCode) {
        this.packageCategoryCode = packageCategoryCode;
    }

    public void setProductAttributeName(String productAttributeName) {
        this.productAttributeName = productAttributeName;
    }
}
