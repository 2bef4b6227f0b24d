/*
 * Pairs a product attribute code with its name, both plain Strings with no checks, so either may
 * be null or empty and neither is derived from the other.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;

public class ProductAttribute implements Serializable {
    private String productAttributeCode;
    private String productAttributeName;

    public String getProductAttributeCode() {
        return this.productAttributeCode;
    }

    public String getProductAttributeName() {
        return this.productAttributeName;
    }

    public void setProductAttributeCode(String productAttributeCode) {
        this.productAttributeCode = productAttributeCode;
    }

    public void setProductAttributeName(String productAttributeName) {
        this.productAttributeName = productAttributeName;
    }
}
