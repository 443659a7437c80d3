/*
 * Shows its layout's SliderContainer as a titleless dialog, starting at a copy of the initial time
 * rounded to the minute interval and limited by the optional min and max times. The container
 * reports every change, which rewrites the title with the chosen date, and OK hands the
 * container's current time to the listener before dismissing.
 */
package cn.jalvetix.common.widgets.DateSlider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.jalvetix.carfinder.R;
import cn.jalvetix.common.widgets.DateSlider.labeler.TimeLabeler;

import java.util.Calendar;

/**
 * A dialog that picks a time in the SliderContainer of its layout and reports it on OK.
 */
public class DateSlider extends Dialog {

	public interface OnDateSetListener {
		public void onDateSet(DateSlider view, Calendar selectedDate);
	}

	protected OnDateSetListener onDateSetListener;
	protected Calendar mInitialTime;
	protected Calendar minTime;
	protected Calendar maxTime;
	protected int mLayoutID;
	protected TextView mTitleText;
	protected SliderContainer mContainer;
	protected int minuteInterval;

	/** Without an explicit interval, this form rounds to the sliders' minute step. */
	public DateSlider(Context context, int layoutID, OnDateSetListener l, Calendar initialTime, Calendar minTime,
			Calendar maxTime) {
		this(context, layoutID, l, initialTime, minTime, maxTime, TimeLabeler.MINUTEINTERVAL);
	}

	public DateSlider(Context context, int layoutID, OnDateSetListener l, Calendar initialTime, Calendar minTime,
			Calendar maxTime, int minInterval) {
		super(context);
		onDateSetListener = l;
		this.minTime = minTime;
		this.maxTime = maxTime;
		// A copy, so the rounding below leaves the caller's calendar untouched.
		mInitialTime = Calendar.getInstance(initialTime.getTimeZone());
		mInitialTime.setTimeInMillis(initialTime.getTimeInMillis());
		mLayoutID = layoutID;
		minuteInterval = minInterval;
		// Rounds to the nearest interval, ties upward, as DateSliderRentReturn does.
		if (minInterval > 1) {
			int minutes = mInitialTime.get(Calendar.MINUTE);
			// With interval 15, minute 37 gives (7 + 37) / 15 * 15 - 37 = -7, landing on :30;
			// minute 53 gives +7, rolling over to the next hour.
			int diff = (minuteInterval / 2 + minutes) / minuteInterval * minuteInterval - minutes;
			mInitialTime.add(Calendar.MINUTE, diff);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(mLayoutID);
		mTitleText = (TextView) findViewById(R.id.dateSliderTitleText);
		mContainer = (SliderContainer) findViewById(R.id.dateSliderContainer);
		// Registered before setTime, so the initial time already fills the title.
		mContainer.setOnTimeChangeListener(new SliderContainer.OnTimeChangeListener() {
			public void onTimeChange(Calendar time) {
				setTitle();
			}
		});
		// Set before setTime, whose flooring uses the interval; the time rounded in the
		// constructor is already a multiple and stays put.
		mContainer.setMinuteInterval(minuteInterval);
		mContainer.setTime(mInitialTime);
		if (minTime != null) mContainer.setMinTime(minTime);
		if (maxTime != null) mContainer.setMaxTime(maxTime);

		((Button) findViewById(R.id.dateSliderOkButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onDateSetListener != null) {
					// getTime is the container's own Calendar, not a copy.
					onDateSetListener.onDateSet(DateSlider.this, getTime());
				}
				dismiss();
			}
		});
		((Button) findViewById(R.id.dateSliderCancelButton)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	protected Calendar getTime() {
		return mContainer.getTime();
	}

	protected void setTitle() {
		if (mTitleText != null) {
			Calendar c = getTime();
			// %tB gives the full month name of the default locale and %te the unpadded day.
			mTitleText.setText(getContext().getString(R.string.title_selected_date) + String.format("%tY-%tB-%te", c, c, c));
		}
	}
}
