/*
 * Holds a vendor promotion activity's ids and description as strings, plus a public join flag that
 * starts false.
 */
package cn.jalvetix.carfinder.model.item;

/**
 * A vendor's promotion activity offered with a booking.
 */
public class ActivityItem extends Item {
	/**
	 * The id sent when mIsJoin is true.
	 */
	String activityId;
	/**
	 * The vendor the activity belongs to, as a string id.
	 */
	String vendorId;
	String description;

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getVendorId() {
		return vendorId;
	}

	public void setVendorId(String vendorId) {
		this.vendorId = vendorId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** Whether the renter joins this activity; its id is sent only when true. */
	public boolean mIsJoin = false;

}
