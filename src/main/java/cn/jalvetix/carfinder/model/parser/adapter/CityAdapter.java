/*
 * Holds the parsed city list with a version string and answers three queries on it: hot cities
 * sorted by hot index, cities whose pinyin syllable initials match typed letters, and all cities.
 * Each query builds a new list, so callers can change the result without touching the stored list.
 */
package cn.jalvetix.carfinder.model.parser.adapter;

import cn.jalvetix.carfinder.model.item.CityItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 城市列表的adapter类
 */
public class CityAdapter extends ItemAdapter<CityItem> {

    private String version;

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 获得城市列表中的热门城市的列表
     * 
     * @return 热门城市列表（按热门指数升序）
     */
    public List<CityItem> getHotIndexOrderBy() {
        List<CityItem> cityList = new ArrayList<CityItem>();
        for (CityItem item : list) {
            // Cities whose hot index is null or "0" are left out, and the rest must parse as
            // integers for the sort below.
            if (item.getHotIndex() != null && !"0".equals(item.getHotIndex())) {
                cityList.add(item);
            }
        }
        Comparator<CityItem> comparator = new Comparator<CityItem>() {
            @Override
            public int compare(CityItem object1, CityItem object2) {
                // Subtracting the two indexes sorts in ascending order: indexes 3 and 1 give 2, so
                // the city with index 1 comes first.
                return Integer.parseInt(object1.getHotIndex())
                        - Integer.parseInt(object2.getHotIndex());
            }
        };
        Collections.sort(cityList, comparator);
        return cityList;
    }

    /**
     * 根据字母查找城市列表
     * @param letterString 各拼音音节的首字母组成的字符串
     * @return 城市列表
     */
    public List<CityItem> getCityByLetter(String letterString) {
        List<CityItem> cityList = new ArrayList<CityItem>();
        // An empty query returns an empty list, not every city.
        if (letterString.length() == 0) {
            return cityList;
        }
        // Each letter is matched against one syllable. With spell "bei jing" and query "bj", index
        // 0 matches the "b" of "bei" and index 1 matches the "j" of "jing"; every later letter
        // filters the matches from the letters before it.
        for (int i = 0; i < letterString.length(); i++) {
            String letter = letterString.substring(i, i + 1);
            if (i == 0) {
                for (CityItem item : list) {
                    String[] pinyin = item.getSpell().split(" ");
                    // Cities with fewer syllables than letters typed, or with an empty syllable at
                    // that position, are skipped.
                    if (pinyin.length > i && pinyin[i].length() > 0
                            && letter.equalsIgnoreCase(pinyin[i].substring(0, 1))) {
                        cityList.add(item);
                    }
                }
            } else {
                List<CityItem> temp = new ArrayList<CityItem>();
                for (CityItem item : cityList) {
                    String[] pinyin = item.getSpell().split(" ");
                    if (pinyin.length > i && pinyin[i].length() > 0
                            && letter.equalsIgnoreCase(pinyin[i].substring(0, 1))) {
                        temp.add(item);
                    }
                }
                cityList = temp;
                // Stops once nothing matches, since later letters can only narrow the list
                // further.
                if (temp.size() == 0) {
                    break;
                }
            }

        }
        return cityList;
    }
    
    /**
     * Returns a new list that holds the same CityItem objects, so changes to an item show up in
     * the stored list too.
     */
    public List<CityItem> getAllCity() {
        List<CityItem> cityList = new ArrayList<CityItem>();
        for (CityItem item : list) {
               cityList.add(item);
        }
        
        return cityList;
    }
}
