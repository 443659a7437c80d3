/*
 * Shared base of the list item classes in this package. Every field is a plain string, and turning
 * coordinates into numbers is left to subclasses such as StoreItem.
 */
package cn.jalvetix.carfinder.model.item;

/**
 * Base of the list items: id, name and the position as decimal-degree strings.
 */
public class Item {
	String id;
	String name;
	/**
	 * Parsed by StoreItem through Double.parseDouble; unparseable text there becomes 0 or a null
	 * distance.
	 */
	String latitude;
	String longitude;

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

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

}
