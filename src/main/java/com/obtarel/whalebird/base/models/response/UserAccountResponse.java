/*
 * Response holding one list of UserAccount entries. The list is package-private, so code in the
 * same package may also set it directly.
 */
package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.bean.UserAccount;

import java.util.List;

public class UserAccountResponse extends BaseResponse {
    private static final long serialVersionUID = 6981415186592310924L;

    List<UserAccount> detailList;

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<UserAccount> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<UserAccount> detailList) {
        this.detailList = detailList;
    }
}
