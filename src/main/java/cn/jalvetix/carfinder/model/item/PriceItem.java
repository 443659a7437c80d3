/*
 * Holds the price terms for one car model at one store: mileage and overtime fees, price range,
 * pre-authorization, service and insurance fees, inventory and refund text. It also keeps three
 * lists for rent prices, other charges and extra services. Every scalar value is kept as a string
 * and returned unchanged, with no parsing or range check here. Each list starts empty and can be
 * grown entry by entry through its add method or replaced whole through its setter. Its getter
 * hands out the live list.
 */
package cn.jalvetix.carfinder.model.item;

import java.util.ArrayList;
import java.util.List;

public class PriceItem extends Item {
    /**
     * Fields are package-private, so classes in the same package can read them without the
     * getters. Every field starts as null.
     */
    String modelId;
    String storeId;
    String limitMileage;
    String overMileFeePerMile;
    String overTimeFeePerHour;
    String minPrice;
    String maxPrice;
    String preAuthFee;
    String serviceFee;
    String insuranceFeePerDay;
    /**
     * The inventory flag is stored as text, and this class gives no meaning to its values.
     */
    String hasInventory;
    String refund;
    /**
     * Rent price entries as NVPair objects, kept in insertion order.
     */
    List<NVPair> rentPrice = new ArrayList<NVPair>();
    List<NVPair> otherPrice = new ArrayList<NVPair>();
    /**
     * Extra services as ServiceItem objects, kept in insertion order.
     */
    List<ServiceItem> services = new ArrayList<ServiceItem>();

    /** 车型ID */
    public String getModelId() {
        return modelId;
    }

    /** 车型ID */
    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    /** 门店ID */
    public String getStoreId() {
        return storeId;
    }

    /** 门店ID */
    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    /** 套餐限制里程 */
    public String getLimitMileage() {
        return limitMileage;
    }

    /** 套餐限制里程 */
    public void setLimitMileage(String limitMileage) {
        this.limitMileage = limitMileage;
    }

    /** 超里程费用 */
    public String getOverMileFeePerMile() {
        return overMileFeePerMile;
    }

    /** 超里程费用 */
    public void setOverMileFeePerMile(String overMileFeePerMile) {
        this.overMileFeePerMile = overMileFeePerMile;
    }

    /** 超时费用 */
    public String getOverTimeFeePerHour() {
        return overTimeFeePerHour;
    }

    /** 超时费用 */
    public void setOverTimeFeePerHour(String overTimeFeePerHour) {
        this.overTimeFeePerHour = overTimeFeePerHour;
    }

    /**套餐最低价格 */
    public String getMinPrice() {
        return minPrice;
    }

    /**套餐最低价格 */
    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    /**套餐最高价格 */
    public String getMaxPrice() {
        return maxPrice;
    }

    /**套餐最高价格 */
    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    /** 预授权费用 */
    public String getPreAuthFee() {
        return preAuthFee;
    }

    /** 预授权费用 */
    public void setPreAuthFee(String preAuthFee) {
        this.preAuthFee = preAuthFee;
    }

    /** 服务费 */
    public String getServiceFee() {
        return serviceFee;
    }

    /** 服务费 */
    public void setServiceFee(String serviceFee) {
        this.serviceFee = serviceFee;
    }

    /** 每天保险费 */
    public String getInsuranceFeePerDay() {
        return insuranceFeePerDay;
    }

    /** 每天保险费 */
    public void setInsuranceFeePerDay(String insuranceFeePerDay) {
        this.insuranceFeePerDay = insuranceFeePerDay;
    }

    /**是否有库存 */
    public String getHasInventory() {
        return hasInventory;
    }

    /**是否有库存 */
    public void setHasInventory(String hasInventory) {
        this.hasInventory = hasInventory;
    }

    /**退款与服务内容 */
    public String getRefund() {
        return refund;
    }

    /**退款与服务内容 */
    public void setRefund(String refund) {
        this.refund = refund;
    }

    /** 租金信息List getter */
    public List<NVPair> getRentPrice() {
        // Returns the live list rather than a copy, so edits by the caller change this item.
        return rentPrice;
    }

    /** 租金信息List setter */
    public void setRentPrice(List<NVPair> rentPrice) {
        // Keeps the caller's list itself, so later addRentPrice calls append into it. Passing null
        // here makes those calls throw NullPointerException.
        this.rentPrice = rentPrice;
    }

    /** 租金信息List adder */
    public void addRentPrice(NVPair nv) {
        this.rentPrice.add(nv);
    }

    /** 其他费用List getter */
    public List<NVPair> getOtherPrice() {
        return otherPrice;
    }

    /** 其他费用List setter */
    public void setOtherPrice(List<NVPair> otherPrice) {
        // Shares the list the same way setRentPrice does: the given list becomes the target of
        // addOtherPrice.
        this.otherPrice = otherPrice;
    }

    /** 其他费用List adder */
    public void addOtherPrice(NVPair nv) {
        this.otherPrice.add(nv);
    }

    /** 附加服务项目List getter */
    public List<ServiceItem> getServices() {
        return services;
    }

    /** 附加服务项目List setter */
    public void setServices(List<ServiceItem> services) {
        // Shares the list the same way setRentPrice does: the given list becomes the target of
        // addServices.
        this.services = services;
    }

    /** 附加服务项目List adder */
    public void addServices(ServiceItem service) {
        this.services.add(service);
    }
}
