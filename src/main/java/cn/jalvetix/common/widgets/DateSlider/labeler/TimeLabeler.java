/*
 * Holds the 15-minute step DateSlider rounds to when no interval is passed.
 */
package cn.jalvetix.common.widgets.DateSlider.labeler;

public class TimeLabeler {
	/** The minute step of the time sliders. */
	public static final int MINUTEINTERVAL = 15;
}
