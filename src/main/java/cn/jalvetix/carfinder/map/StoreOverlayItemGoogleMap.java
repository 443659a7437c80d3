/*
 * Google Maps overlay item that carries a StoreItem, titled with its short name and with its
 * address as snippet, both of which the overlay's tip displays; getData returns the store.
 */
package cn.jalvetix.carfinder.map;

import cn.jalvetix.carfinder.model.item.StoreItem;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class StoreOverlayItemGoogleMap extends
		OverlayItem {
	StoreItem mStore;

	public StoreOverlayItemGoogleMap(GeoPoint point, StoreItem store) {
		super(point, store.getShortName(), store.getAddress());
		mStore = store;
	}

	public StoreItem getData() {
		return mStore;
	}

}
