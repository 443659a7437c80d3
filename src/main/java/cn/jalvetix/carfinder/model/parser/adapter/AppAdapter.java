/*
 * Holds the recommended app list plus the list's type attribute as a string.
 */
package cn.jalvetix.carfinder.model.parser.adapter;

import cn.jalvetix.carfinder.model.item.AppItem;

/**
 * The recommended apps, with the list's type attribute.
 */
public class AppAdapter extends ItemAdapter<AppItem> {

	/**
	 * Null until a parser sets it.
	 */
	String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
