/*
 * Carries the user's invoice selection as either months or package ids, with applyType telling
 * which. Only packageIds can be read back here.
 */
package com.obtarel.whalebird.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Selection for the invoice next step: by month (applyType "1") or by parcel.
 */
public class Invoice implements Serializable {
    private String applyType;
    private List<Integer> packageIds;
    /**
     * Nothing here enforces that only the list matching applyType is filled.
     */
    private List<String> months;

    public List<Integer> getPackageIds() {
        return packageIds;
    }

    public void setApplyType(String applyType) {
        this.applyType = applyType;
    }

    public void setPackageIds(List<Integer> packageIds) {
        this.packageIds = packageIds;
    }

    public void setMonths(List<String> months) {
        this.months = months;
    }
}
