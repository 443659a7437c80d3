/*
 * Wraps a single ReplaceDriveOrderDetailItem, which starts as a new, empty instance so getOrder
 * returns non-null until it is replaced.
 */
package cn.jalvetix.carfinder.model.parser.adapter;

import cn.jalvetix.carfinder.model.item.ReplaceDriveOrderDetailItem;

public class ReplaceDriveOrderDetailAdapter extends DefaultBasicAdapter {
	
	private ReplaceDriveOrderDetailItem order = new ReplaceDriveOrderDetailItem();
	
	public ReplaceDriveOrderDetailItem getOrder() {
		return order;
	}
	
	public void setOrder(ReplaceDriveOrderDetailItem order) {
		this.order = order;
	}
}
