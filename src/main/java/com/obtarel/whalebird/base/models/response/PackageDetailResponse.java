/*
 * Response bundling one PackageDetail with lists of Track and PackageProducts. Each field is set
 * on its own, and nothing here ties the lists to the detail. The getters return the stored objects
 * without copying them.
 */
package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.bean.PackageDetail;
import com.obtarel.whalebird.bean.PackageProducts;
import com.obtarel.whalebird.bean.Track;

import java.util.List;

public class PackageDetailResponse extends BaseResponse {
    private static final long serialVersionUID = 6981415186592310924L;
    /**
     * Null until set, so callers that iterate it should check for null first.
     */
    private List<Track> trackList;
    private List<PackageProducts> productList;
    private PackageDetail packageDetail;

    public PackageDetail getPackageDetail() {
        return packageDetail;
    }

    public List<PackageProducts> getProductList() {
        return productList;
    }

    public List<Track> getTrackList() {
        return trackList;
    }

    public void setPackageDetail(PackageDetail packageDetail) {
        this.packageDetail = packageDetail;
    }

    public void setProductList(List<PackageProducts> productList) {
        this.productList = productList;
    }

    public void setTrackList(List<Track> trackList) {
        this.trackList = trackList;
    }
}
