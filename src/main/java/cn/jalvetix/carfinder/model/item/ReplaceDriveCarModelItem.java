/*
 * Describes one chauffeured car model with its image URL, booking status and three name/value
 * lists: model info, charges and other charges. Each list entry is built by two calls. A call with
 * only a name creates a pending NameValue in the shared field mNV. A call with only a value
 * completes it and appends it to that method's list. Calls with both arguments null, or both set,
 * change nothing.
 */
package cn.jalvetix.carfinder.model.item;

import java.util.LinkedList;
import java.util.List;

public class ReplaceDriveCarModelItem extends Item {
    private String modelId;
    private String modelImgUrl;
    private String bookStatus;
    /**
     * Shared by all three add methods, so the value call decides the list. A name begun with
     * addModelInfoList and finished with addChargeList lands in chargeList.
     */
    private NameValue mNV;
    private List<NameValue> modelInfoList = new LinkedList<NameValue>();
    private List<NameValue> chargeList = new LinkedList<NameValue>();
    private List<NameValue> otherChargeList = new LinkedList<NameValue>();

    public ReplaceDriveCarModelItem() {
    }

    /** 获取车型信息
     * 
     * @return List<NameValue>
     */
    public List<NameValue> getModelInfoList() {
        return modelInfoList;
    }

    /** 获取费用信息
     * 
     * @return List<NameValue>
     */
    public List<NameValue> getChargeList() {
        return chargeList;
    }

    /** 获取其他费用
     * 
     * @return List<NameValue>
     */
    public List<NameValue> getOtherChargeList() {
        return otherChargeList;
    }

    /** 构建车型信息：先传入name，再传入value */
    public void addModelInfoList(String name, String value) {
        // Example: addModelInfoList("seats", null) then addModelInfoList(null, "5") adds one entry
        // seats=5. A value call before any name call throws NullPointerException because mNV is
        // still null. A second value call re-adds the same object with its value overwritten.
        if (null != name && null == value) {
            mNV = new NameValue(name);
        } else if (null == name && null != value) {
            mNV.setValue(value);
            modelInfoList.add(mNV);
        }
    }

    /** 构建费用信息：先传入name，再传入value */
    public void addChargeList(String name, String value) {
        if (null != name && null == value) {
            mNV = new NameValue(name);
        } else if (null == name && null != value) {
            mNV.setValue(value);
            chargeList.add(mNV);
        }
    }

    /** 构建其他费用：先传入name，再传入value */
    public void addOtherChargeList(String name, String value) {
        if (null != name && null == value) {
            mNV = new NameValue(name);
        } else if (null == name && null != value) {
            mNV.setValue(value);
            otherChargeList.add(mNV);
        }
    }

    /**
     * An inner, non-static class, so every NameValue is created through an enclosing item
     * instance.
     */
    public class NameValue {
        public NameValue(String n) {
            name = n;
        }

        public void setValue(String v)
        {
            value = v;
        }

        public String name;
        public String value;
    };

    public void setModelImgUrl(String modelImgUrl) {
        this.modelImgUrl = modelImgUrl;
    }

    public String getModelImgUrl() {
        return modelImgUrl;
    }

    public void setBookStatus(String bookStatus) {
        this.bookStatus = bookStatus;
    }

    public String getBookStatus() {
        return bookStatus;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getModelId() {
        return modelId;
    }

}
