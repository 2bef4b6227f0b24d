package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.bean.Customer;
import java.util.List;

/**
 * Customer-service sessions, or the one staff member assigned by contactCustomer.
 */
public class CustomerResponse extends BaseResponse {
    private static final long serialVersionUID = 6981415186592310924L;
    private List<Customer> customerList;
    private String customerId;
    private String customerName;

    public List<Customer> getCustomerList() {
        return customerList;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getCustomerName() {
        return customerName;
    }
}
