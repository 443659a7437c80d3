/*
 * Mapbar map item that carries a StoreItem, with the store's short name as title and its address
 * as snippet; getData returns the store.
 */
package cn.jalvetix.carfinder.map;

import cn.jalvetix.carfinder.model.item.StoreItem;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.OverlayItem;

public class StoreOverlayItem extends OverlayItem {
	StoreItem mStore;
	public StoreOverlayItem(GeoPoint point,StoreItem store) {
		super(point, store.getShortName(), store.getAddress());
		mStore = store;
	}
	
	public StoreItem getData(){
		return mStore;
	}

}
