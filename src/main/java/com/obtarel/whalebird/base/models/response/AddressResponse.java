package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.bean.Address;
import java.util.List;

/**
 * Address list; for a pickup-address check, resultCode "0" means pickup is possible at lanshouCost.
 */
public class AddressResponse extends BaseResponse {
    private static final long serialVersionUID = 6981415186592310924L;
    private List<Address> addressList;
    private String resultCode;
    private String lanshouCost;

    public List<Address> getAddressList() {
        return addressList;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getLanshouCost() {
        return lanshouCost;
    }

    public void setLanshouCost(String lanshouCost) {
        this.lanshouCost = lanshouCost;
    }
}
