/*
 * Holds one extra service's fields as strings with a "Y"/"N" selection flag. The valueType
 * "mandatory" overrides the flag: getSelected reports "Y" whatever was stored.
 */
package cn.jalvetix.carfinder.model.item;

/**
 * An extra service of a price; selected is "Y" or "N".
 */
public class ServiceItem {
	String id;
	String name;
	String value;
	String valueType;
	/**
	 * Kept as text; nothing here interprets it.
	 */
	String option;
	String descrition;
	/**
	 * Stays "N" until setSelected is called.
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

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getDescrition() {
		return descrition;
	}

	public void setDescrition(String descrition) {
		this.descrition = descrition;
	}

	public String getSelected() {
		// For a mandatory service setSelected("N") is stored but never visible here; for example
		// valueType "mandatory" with selected "N" still returns "Y".
		return isValueTypeMandatory() ? "Y" : selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public static final String MANDATORY = "mandatory";

	/** A mandatory service is always taken: it is shown checked and sent as selected. */
	public boolean isValueTypeMandatory() {
		// Called on the constant, so a null valueType counts as not mandatory.
		return MANDATORY.equals(valueType);
	}

}
