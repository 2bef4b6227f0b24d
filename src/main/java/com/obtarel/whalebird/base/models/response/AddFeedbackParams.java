/*
 * Pairs the inherited requestSecret with one Feedback payload held in data. Both start as null
 * until they are set.
 */
package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseParams;
import com.obtarel.whalebird.bean.Feedback;

public class AddFeedbackParams extends BaseParams {
    private Feedback data;

    public Feedback getData() {
        return data;
    }

    public void setData(Feedback data) {
        this.data = data;
    }
}
