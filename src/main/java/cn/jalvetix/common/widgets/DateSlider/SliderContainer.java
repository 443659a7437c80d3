/*
 * Keeps one Calendar in step with a DatePicker and an optional 24-hour TimePicker found among its
 * direct children. User edits on the pickers flow through readPickers into the Calendar, while
 * setTime pushes a Calendar out to the pickers; both paths end in floorAndNotify, which floors the
 * minute, clears seconds and tells the listener. The minute interval must be set before setTime
 * for that flooring to use it.
 */
package cn.jalvetix.common.widgets.DateSlider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Holds the date picker, and the time picker where the layout gives one, and keeps the time they
 * show, its minute floored to the minute interval.
 */
public class SliderContainer extends LinearLayout {

	public static interface OnTimeChangeListener {
		public void onTimeChange(Calendar time);
	}

	private Calendar mTime = Calendar.getInstance();
	private int minuteInterval = 1;
	private OnTimeChangeListener mListener;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	/**
	 * True while setTime moves the pickers, so their change callbacks do not read half-updated
	 * pickers back into mTime.
	 */
	private boolean mUpdating;

	public SliderContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof DatePicker) {
				mDatePicker = (DatePicker) child;
			} else if (child instanceof TimePicker) {
				mTimePicker = (TimePicker) child;
				mTimePicker.setIs24HourView(true);
			}
		}
		if (mDatePicker != null) {
			// The picker starts at the time mTime held when it was created, until setTime replaces
			// it.
			mDatePicker.init(mTime.get(Calendar.YEAR), mTime.get(Calendar.MONTH), mTime.get(Calendar.DAY_OF_MONTH),
					new DatePicker.OnDateChangedListener() {
						public void onDateChanged(DatePicker view, int year, int month, int day) {
							readPickers();
						}
					});
		}
		if (mTimePicker != null) {
			mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				public void onTimeChanged(TimePicker view, int hour, int minute) {
					readPickers();
				}
			});
		}
	}

	private void readPickers() {
		if (mUpdating) {
			return;
		}
		if (mDatePicker != null) {
			// DatePicker months are 0-based like Calendar's, so they pass straight through.
			mTime.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
		}
		if (mTimePicker != null) {
			mTime.set(Calendar.HOUR_OF_DAY, mTimePicker.getHour());
			mTime.set(Calendar.MINUTE, mTimePicker.getMinute());
		}
		floorAndNotify();
	}

	private void floorAndNotify() {
		if (minuteInterval > 1) {
			// Floors rather than rounds: with interval 15, minute 44 becomes 30.
			mTime.set(Calendar.MINUTE, mTime.get(Calendar.MINUTE) / minuteInterval * minuteInterval);
		}
		mTime.set(Calendar.SECOND, 0);
		mTime.set(Calendar.MILLISECOND, 0);
		if (mListener != null) {
			mListener.onTimeChange(mTime);
		}
	}

	public void setTime(Calendar calendar) {
		mTime = Calendar.getInstance(calendar.getTimeZone());
		mTime.setTimeInMillis(calendar.getTimeInMillis());
		// The time is copied first, so later picker edits never change the caller's Calendar.
		mUpdating = true;
		if (mDatePicker != null) {
			mDatePicker.updateDate(mTime.get(Calendar.YEAR), mTime.get(Calendar.MONTH), mTime.get(Calendar.DAY_OF_MONTH));
		}
		if (mTimePicker != null) {
			mTimePicker.setHour(mTime.get(Calendar.HOUR_OF_DAY));
			mTimePicker.setMinute(mTime.get(Calendar.MINUTE));
		}
		mUpdating = false;
		// The listener is told once, after all pickers are set.
		floorAndNotify();
	}

	public Calendar getTime() {
		return mTime;
	}

	/**
	 * Only the date picker is bounded, so times within the boundary days are not limited; without
	 * a date picker these calls do nothing.
	 */
	public void setMinTime(Calendar c) {
		if (mDatePicker != null) {
			mDatePicker.setMinDate(c.getTimeInMillis());
		}
	}

	public void setMaxTime(Calendar c) {
		if (mDatePicker != null) {
			mDatePicker.setMaxDate(c.getTimeInMillis());
		}
	}

	public void setMinuteInterval(int minuteInterval) {
		this.minuteInterval = minuteInterval;
	}

	public void setOnTimeChangeListener(OnTimeChangeListener l) {
		mListener = l;
	}
}
