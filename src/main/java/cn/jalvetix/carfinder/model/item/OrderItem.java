/*
 * Carries one rental order as plain strings: vendor, pickup and return store, city and time, car
 * model details, amounts, payment state and a list of fee entries. Values are set one by one and
 * read back unchanged. No field is parsed or checked here, so callers convert amounts and times
 * themselves. Some fields are public and read directly, while other classes in the same package
 * can reach the package-private ones without the accessors.
 */
package cn.jalvetix.carfinder.model.item;

import java.util.ArrayList;
import java.util.List;

public class OrderItem extends Item {
    /**
     * Every field starts as null until a setter or a direct assignment fills it.
     */
    String extOrderNo;
    String vendorId;
    String vendorName;
    String rentStoreName;
    String driveType;
    String bookTime;
    String totalAmount;
    String status;
    String custName;
    String cellPhone;
    String vendorPhone;
    /**
     * rentTime and returnTime are kept as raw strings, and this class imposes no format on them.
     */
    String rentTime;
    String rentStoreId;
    String rentCityId;
    String rentCityName;
    String returnTime;
    String returnStoreId;
    String returnStoreName;
    String returnCityId;
    String returnCityName;
    /**
     * Public with no accessor, so code reads and writes it directly. It is separate from
     * modelName, and setting one leaves the other unchanged.
     */
    public String carModelName;
    String modelId;
    String modelName;
    String coachCount;
    String deliveryCapacity;
    String oilVolume;
    String gear;
    String seating;
    String limitMileage;
    String preAuthFee;
    String refund;
    String payMethod;
    String payStatus;
    /**
     * Starts as an empty list so addOrderFee works on a fresh order. setOrderFee replaces this
     * reference.
     */
    List<NVPair> orderFee = new ArrayList<NVPair>();
    String modelDescription;
    /**
     * productName, productId, rentStoreShortName and the store coordinates below have no accessors
     * and are used as public fields. productType also has a setter and getter.
     */
    public String productType;
    public String productName;
    public String productId;
    public String rentStoreShortName;
    /**
     * Store longitude and latitude are kept as text, so whatever reads them must parse the
     * numbers.
     */
    public String storeLng;
    public String storeLat;
	/**
	 * Public with no accessor, and stored as text with no meaning applied in this class.
	 */
	public String isValid;

    public String getExtOrderNo() {
        return extOrderNo;
    }

    public void setExtOrderNo(String extOrderNo) {
        this.extOrderNo = extOrderNo;
    }

    public String getVendorId() {
        return vendorId;
    }

    public void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getRentStoreName() {
        return rentStoreName;
    }

    public void setRentStoreName(String rentStoreName) {
        this.rentStoreName = rentStoreName;
    }

    /**
     * There is no getter for driveType, so it is read only through isDriveTypeSelf.
     */
    public void setDriveType(String driveType) {
        this.driveType = driveType;
    }

    /**
     * True only for the exact text "0". Null gives false, and so do "1" or " 0".
     */
    public boolean isDriveTypeSelf() {
        return driveType != null && driveType.equals("0");
    }

    public String getBookTime() {
        return bookTime;
    }

    public void setBookTime(String bookTime) {
        this.bookTime = bookTime;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getVendorPhone() {
        return vendorPhone;
    }

    public void setVendorPhone(String vendorPhone) {
        this.vendorPhone = vendorPhone;
    }

    public String getRentTime() {
        return rentTime;
    }

    public void setRentTime(String rentTime) {
        this.rentTime = rentTime;
    }

    public String getRentStoreId() {
        return rentStoreId;
    }

    public void setRentStoreId(String rentStoreId) {
        this.rentStoreId = rentStoreId;
    }

    public String getRentCityId() {
        return rentCityId;
    }

    public void setRentCityId(String rentCityId) {
        this.rentCityId = rentCityId;
    }

    public String getRentCityName() {
        return rentCityName;
    }

    public void setRentCityName(String rentCityName) {
        this.rentCityName = rentCityName;
    }

    public String getReturnTime() {
        return returnTime;
    }

    public void setReturnTime(String returnTime) {
        this.returnTime = returnTime;
    }

    public String getReturnStoreId() {
        return returnStoreId;
    }

    public void setReturnStoreId(String returnStoreId) {
        this.returnStoreId = returnStoreId;
    }

    public String getReturnStoreName() {
        return returnStoreName;
    }

    public void setReturnStoreName(String returnStoreName) {
        this.returnStoreName = returnStoreName;
    }

    public String getReturnCityId() {
        return returnCityId;
    }

    public void setReturnCityId(String returnCityId) {
        this.returnCityId = returnCityId;
    }

    public String getReturnCityName() {
        return returnCityName;
    }

    public void setReturnCityName(String returnCityName) {
        this.returnCityName = returnCityName;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getCoachCount() {
        return coachCount;
    }

    public void setCoachCount(String coachCount) {
        this.coachCount = coachCount;
    }

    public String getDeliveryCapacity() {
        return deliveryCapacity;
    }

    public void setDeliveryCapacity(String deliveryCapacity) {
        this.deliveryCapacity = deliveryCapacity;
    }

    public String getOilVolume() {
        return oilVolume;
    }

    public void setOilVolume(String oilVolume) {
        this.oilVolume = oilVolume;
    }

    public String getGear() {
        return gear;
    }

    public void setGear(String gear) {
        this.gear = gear;
    }

    public String getSeating() {
        return seating;
    }

    public void setSeating(String seating) {
        this.seating = seating;
    }

    public String getLimitMileage() {
        return limitMileage;
    }

    public void setLimitMileage(String limitMileage) {
        this.limitMileage = limitMileage;
    }

    public String getPreAuthFee() {
        return preAuthFee;
    }

    public void setPreAuthFee(String preAuthFee) {
        this.preAuthFee = preAuthFee;
    }

    public String getRefund() {
        return refund;
    }

    public void setRefund(String refund) {
        this.refund = refund;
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
     * Appends to whatever list is current, which is the caller's list after setOrderFee. If null
     * was passed to setOrderFee, this throws NullPointerException.
     */
    public void addOrderFee(NVPair nv) {
        this.orderFee.add(nv);
    }

    /**
     * Returns the live list, so changes the caller makes show up in the order.
     */
    public List<NVPair> getOrderFee() {
        return orderFee;
    }

    /**
     * Keeps the given reference without copying, so the caller and this order share one list.
     */
    public void setOrderFee(List<NVPair> orderFee) {
        this.orderFee = orderFee;
    }

    public void setModelDescription(String des){
        modelDescription = des;
    }

    public String getModelDescription(){
        return modelDescription;
    }

    /**
     * Writes the same public field that code may also assign directly.
     */
    public void setProductType(String type){
        this.productType = type;
    }

    public String getProductType(){
        return productType;
    }


}
