/*
 * Counted list of PriceItem with ItemAdapter's name and id lookups.
 */
package cn.jalvetix.carfinder.model.parser.adapter;

import cn.jalvetix.carfinder.model.item.PriceItem;

public class PriceAdapter extends ItemAdapter<PriceItem> {
    
}
