/*
 * A DateSlider on the altdateslider layout with a minute interval of 1, so its initial time is
 * neither rounded nor floored.
 */
package cn.jalvetix.common.widgets.DateSlider;

import android.content.Context;

import cn.jalvetix.carfinder.R;

import java.util.Calendar;

/**
 * Picks a date only.
 */
public class AlternativeDateSlider extends DateSlider {

	public AlternativeDateSlider(Context context, OnDateSetListener l, Calendar calendar, Calendar minDate,
			Calendar maxDate) {
		super(context, R.layout.altdateslider, l, calendar, minDate, maxDate, 1);
	}
}
