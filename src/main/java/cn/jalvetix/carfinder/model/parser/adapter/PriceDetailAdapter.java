/*
 * Wraps a single PriceItem that stays null until setItem is called, the same shape as
 * CarModelDetailAdapter.
 */
package cn.jalvetix.carfinder.model.parser.adapter;

import cn.jalvetix.carfinder.model.item.PriceItem;

public class PriceDetailAdapter extends DefaultBasicAdapter{
	
	PriceItem item;

	public PriceItem getItem() {
		return item;
	}

	public void setItem(PriceItem item) {
		this.item = item;
	}
	
}
