/*
 * Carries a chauffeured order's detail: vendor, group and car names, status, payment fields,
 * booking time, and four NVPair lists for addresses and times, charges, personal info and extra
 * info. Each list entry takes two calls to its add method. With isName true, the call starts a new
 * pair in the shared field nv. With isName false, it sets the value and appends the pair. Because
 * nv is shared, the value call chooses the list.
 */
package cn.jalvetix.carfinder.model.item;

import java.util.ArrayList;
import java.util.List;

public class ReplaceDriveOrderDetailItem extends Item {
    String vendorName;
    String groupName;
    String carsName;
    String status;// 订单状态
    String payMethod;
    String payStatus;
    String bookTime;
    /**
     * Null until the first name call, so a value call before any name throws NullPointerException.
     */
    private NVPair nv;
    List<NVPair> addressAndTimeList = new ArrayList<NVPair>();
    List<NVPair> detailChargeList = new ArrayList<NVPair>();
    List<NVPair> personnalInfoList = new ArrayList<NVPair>();
    List<NVPair> additionalInfoList = new ArrayList<NVPair>();

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCarsName() {
        return carsName;
    }

    public void setCarsName(String carsName) {
        this.carsName = carsName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String paystatus) {
        this.payStatus = paystatus;
    }

    /**
     * Example: ("Pickup", true) then ("10:00", false) adds Pickup=10:00. Two value calls in a row
     * append the same pair twice, and both entries show the later value.
     */
    public void addAddressAndTimeList(String nameOrValue, boolean isName) {
        if(isName){
            nv = new NVPair();
            nv.name = nameOrValue;
        }else{
            nv.value = nameOrValue;
            addressAndTimeList.add(nv);
        }
    }

    public List<NVPair> getAddressAndTimeList() {
        return addressAndTimeList;
    }

    public void addDetailChargeList(String nameOrValue, boolean isName) {
        if(isName){
            nv = new NVPair();
            nv.name = nameOrValue;
        }else{
            nv.value = nameOrValue;
            detailChargeList.add(nv);
        }
    }

    public List<NVPair> getDetailChargeList() {
        return detailChargeList;
    }

    public void addPersonnalInfoList(String nameOrValue, boolean isName) {
        if(isName){
            nv = new NVPair();
            nv.name = nameOrValue;
        }else{
            nv.value = nameOrValue;
            personnalInfoList.add(nv);
        }
    };

    public List<NVPair> getPersonnalInfoList() {
        return personnalInfoList;
    }

    public void addAdditionalInfoList(String nameOrValue, boolean isName) {
        if(isName){
            nv = new NVPair();
            nv.name = nameOrValue;
        }else{
            nv.value = nameOrValue;
            additionalInfoList.add(nv);
        }
    };

    public List<NVPair> getAdditionalInfoList() {
        return additionalInfoList;
    }

    /**
     * The booking time is stored as given, with no format check.
     */
    public void setBookTime(String bookTime) {
        this.bookTime = bookTime;
    }

    public String getBookTime() {
        return bookTime;
    }


}
