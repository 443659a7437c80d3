/*
 * Holds a city's home service flag, spelling and hot index, plus two lists of airport and ordinary
 * area entries, each entry an NVPair built by two calls. An id call creates a fresh pair in the
 * shared field mNV, and a later name call fills in its name and appends it. Ids and names must
 * therefore arrive alternately, id first. Because mNV is shared, the name call decides the list:
 * addOrdinaryAreaId followed by addPlaneAreaName puts that pair in the airport list.
 */
package cn.jalvetix.carfinder.model.item;

import java.util.LinkedList;
import java.util.List;

public class CityItem extends Item {
    String homeService;
    String spell;
    String hotIndex;
    /**
     * Holds the pending pair between an id call and its name call. It stays set afterward, so a
     * second name call renames the same object and appends it again.
     */
    private NVPair mNV = null;
    private List<NVPair> mPlaneAreaList = new LinkedList<NVPair>();
    private List<NVPair> mOrdinaryAreaList = new LinkedList<NVPair>();

    /** 获取是否支持送车上门 */
    public String getHomeService() {
        return homeService;
    }

    /** 设置送车上门标识 */
    public void setHomeService(String homeService) {
        this.homeService = homeService;
    }

    /** 获取城市拼音 */
    public String getSpell() {
        return spell;
    }

    /** 设置城市拼音 */
    public void setSpell(String spell) {
        this.spell = spell;
    }

    /** 获取城市热点指数 */
    public String getHotIndex() {
        return hotIndex;
    }

    /** 设置城市热点指数 */
    public void setHotIndex(String hotIndex) {
        this.hotIndex = hotIndex;
    }

    /** 设置机场地区Id */
    public void addPlaneAreaId(String id) {
        mNV = new NVPair();
        mNV.id = id;
    }

    /** 设置机场地区Name */
    public void addPlaneAreaName(String name) {
        // A name that arrives before any id call is dropped, since mNV is still null.
        if(null != mNV){
            mNV.name = name;
            mPlaneAreaList.add(mNV);
        }
    }

    /** 设置营业部地区Id */
    public void addOrdinaryAreaId(String id) {
        mNV = new NVPair();
        mNV.id = id;
    }

    /** 设置营业部地区Name */
    public void addOrdinaryAreaName(String name) {
        if(null != mNV){
            mNV.name = name;
            mOrdinaryAreaList.add(mNV);
        }
    }

    /** 获取机场地区信息集合 */
    public List<NVPair> getPlaneAreaList() {
        return mPlaneAreaList;
    }

    /** 获取营业部地区信息集合 */
    public List<NVPair> getOrdinaryAreaList() {
        return mOrdinaryAreaList;
    }

}
