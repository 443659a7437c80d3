package cn.jalvetix.carfinder.model.item;

/**
 * Pairs an id with a type string; it does not extend Item, so it has no name or position.
 */
public class FavItem {
	String id;
	String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
