/*
 * Holds one id, name, value and note row with a string selection flag.
 */
package cn.jalvetix.carfinder.model.item;

/**
 * A name/value row; selected is "Y" or "N" and starts as "N".
 */
public class NVPair {
	String id;
	String name;
	/**
	 * Kept as text; callers interpret it.
	 */
	String value;
	String note;
	/**
	 * A string flag, not a boolean, that keeps its default until setSelected is called.
	 */
	String selected = "N";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

}
