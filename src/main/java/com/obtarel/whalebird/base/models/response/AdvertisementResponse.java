package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.bean.Advertisement;
import java.util.List;

/**
 * Home page banners.
 */
public class AdvertisementResponse extends BaseResponse {
    private static final long serialVersionUID = 6981415186592310924L;
    private List<Advertisement> advertisementList;

    public List<Advertisement> getAdvertisementList() {
        return advertisementList;
    }
}
