/*
 * Counted list of ReplaceDriveCarModelItem with lookups, plus a vendor info id and name kept as
 * strings beside the list; both stay null until set.
 */
package cn.jalvetix.carfinder.model.parser.adapter;

import cn.jalvetix.carfinder.model.item.ReplaceDriveCarModelItem;

public class ReplaceDriveCarModelAdapter extends ItemAdapter<ReplaceDriveCarModelItem> {
	
	private String vendorInfoId;
	private String vendorInfoName;
	
	public String getVendorInfoId() {
		return vendorInfoId;
	}

	public void setVendorInfoId(String vendorInfoId) {
		this.vendorInfoId = vendorInfoId;
	}

	public String getVendorInfoName() {
		return vendorInfoName;
	}

	public void setVendorInfoName(String vendorInfoName) {
		this.vendorInfoName = vendorInfoName;
	}
}
