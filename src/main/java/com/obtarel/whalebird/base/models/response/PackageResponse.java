/*
 * Response holding five lists of Package plus one packageId string. Each list has its own field
 * and setter. Nothing here keeps a package out of more than one list or keeps the id in step with
 * the lists. The getters return the stored lists themselves.
 */
package com.obtarel.whalebird.base.models.response;

import com.obtarel.whalebird.base.models.base.BaseResponse;
import com.obtarel.whalebird.bean.Package;

import java.util.List;

public class PackageResponse extends BaseResponse {
    private static final long serialVersionUID = 6981415186592310924L;

    private List<Package> deliveredList;
    private List<Package> lanshouList;
    /**
     * A string rather than a number, so it is passed on exactly as received.
     */
    private String packageId;
    private List<Package> returnList;
    private List<Package> transportationList;
    /**
     * Like the other lists, this is null until its setter runs, and an unset list is distinct from
     * an empty one.
     */
    private List<Package> waitingList;

    public List<Package> getDeliveredList() {
        return deliveredList;
    }

    public List<Package> getLanshouList() {
        return lanshouList;
    }

    public String getPackageId() {
        return packageId;
    }

    public List<Package> getReturnList() {
        return returnList;
    }

    public List<Package> getTransportationList() {
        return transportationList;
    }

    public List<Package> getWaitingList() {
        return waitingList;
    }

    public void setDeliveredList(List<Package> deliveredList) {
        this.deliveredList = deliveredList;
    }

    public void setLanshouList(List<Package> lanshouList) {
        this.lanshouList = lanshouList;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setReturnList(List<Package> returnList) {
        this.returnList = returnList;
    }

    public void setTransportationList(List<Package> transportationList) {
        this.transportationList = transportationList;
    }

    public void setWaitingList(List<Package> waitingList) {
        this.waitingList = waitingList;
    }
}
