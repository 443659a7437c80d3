/*
 * Collects a fee breakdown as an ordered list of name/value entries, each built by a name-only
 * call followed by a value-only call to addDetailChargeList.
 */
package cn.jalvetix.carfinder.model.item;

import java.util.LinkedList;
import java.util.List;

public class ReplaceDriveFeeInfoItem extends Item {
    private List<NameValue> detailChargeList = new LinkedList<NameValue>();

    private NameValue mNV;

    /** 获取费用详情
     * 
     * @return List<NameValue> detailChargeList
     */
    public List<NameValue> getDetailChargeList() {
        return detailChargeList;
    }

    /** 构建费用详情：先传入name，再传入value */
    public void addDetailChargeList(String name, String value) {
        // A value-only call before any name throws NullPointerException, since mNV is still null.
        // Calls with both arguments null, or both set, are ignored.
        if (null != name && null == value) {
            mNV = new NameValue(name);
        } else if (null == name && null != value) {
            mNV.setValue(value);
            detailChargeList.add(mNV);
        }
    }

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

}
