/*
 * Counted list of StoreItem; FavParser fills one from the store favourites list.
 */
package cn.jalvetix.carfinder.model.parser.adapter;

import cn.jalvetix.carfinder.model.item.StoreItem;

public class StoreAdapter extends ItemAdapter<StoreItem>{
    
}
