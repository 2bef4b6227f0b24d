/*
 * Describes one product line in a package: its category code and name, its product name, a
 * quantity and a declared unit price. Both numbers are Strings, so any total, such as quantity
 * times price, must be parsed and computed by the caller. ShippingMethod keeps a list of these.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;

public class PackageProducts implements Serializable {
    /**
     * Held as text with no format check, so an empty or non-numeric value passes through
     * unchanged.
     */
    private String declareUnitPriceUsd;
    private String packageCategoryCode;
    private String packageCategoryName;
    private String packageProductName;
    private String quantity;

    public String getDeclareUnitPriceUsd() {
        return this.declareUnitPriceUsd;
    }

    public String getPackageCategoryCode() {
        return this.packageCategoryCode;
    }

    public String getPackageCategoryName() {
        return this.packageCategoryName;
    }

    public String getPackageProductName() {
        return this.packageProductName;
    }

    public String getQuantity() {
        return this.quantity;
    }

    public void setDeclareUnitPriceUsd(String declareUnitPriceUsd) {
        this.declareUnitPriceUsd = declareUnitPriceUsd;
    }

    public void setPackageCategoryCode(String packageCategoryCode) {
        this.packageCategoryCode = packageCategoryCode;
    }

    public void setPackageCategoryName(String packageCategoryName) {
        this.packageCategoryName = packageCategoryName;
    }

    public void setPackageProductName(String packageProductName) {
        this.packageProductName = packageProductName;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
