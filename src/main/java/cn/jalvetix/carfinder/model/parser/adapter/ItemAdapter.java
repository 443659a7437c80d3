/*
 * Adds a count string and linear searches to BasicAdapter for Item subclasses.
 */
package cn.jalvetix.carfinder.model.parser.adapter;

import cn.jalvetix.carfinder.model.item.Item;

public class ItemAdapter<E extends Item> extends BasicAdapter<E> {

	String count;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * Scans in list order and returns the first item whose name equals the argument; returns null
	 * when nothing matches or the list is null.
	 */
	public E findItemByName(final String name) {
		if (list != null) {
			for (E p : list) {
				if (p.getName().equals(name)) {
					return p;
				}
			}
		}
		return null;

	}
	
	/**
	 * Same first-match scan, comparing ids instead of names.
	 */
	public E findItemById(final String id) {
		if (list != null) {
			for (E p : list) {
				if (p.getId().equals(id)) {
					return p;
				}
			}
		}
		return null;

	}
}
