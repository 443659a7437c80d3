/*
 * Rent-and-return variant of the two-slider dialog on its own layout; its title follows the rent
 * time only, showing date, hour and minute floored to the slider step.
 */
package cn.jalvetix.common.widgets.DateSlider;

import android.content.Context;
import android.view.View;

import cn.jalvetix.carfinder.R;
import cn.jalvetix.common.widgets.DateSlider.labeler.TimeLabeler;

import java.util.Calendar;

public class DateTimeSliderRentReturn extends DateSliderRentReturn {
    
    Context mContext = null;

    public DateTimeSliderRentReturn(Context context, OnDateSetListener l, Calendar calendar, Calendar calendarReturn) {
        this(context, l, calendar, calendarReturn, null, null);
    }

    public DateTimeSliderRentReturn(Context context, OnDateSetListener l, Calendar calendar, Calendar calendarReturn,
            Calendar minDate, Calendar maxDate) {
        // This super constructor passes TimeLabeler.MINUTEINTERVAL as the interval, so both
        // initial times are rounded to the nearest step before the dialog is shown.
        super(context, R.layout.datetimeslider_for_rent_return, l, calendar, calendarReturn, minDate, maxDate);
        mContext = context;
        if(mTitleText != null){
        	mTitleText.setVisibility(View.GONE);
        	}
    }

    @Override
    protected void setTitle()
    {
        if (mTitleText != null)
        {
            // The return time never appears in the title; only the rent slider's value is
            // formatted here.
            Calendar c = getTimeRent();
            int minute = c.get(Calendar.MINUTE) / TimeLabeler.MINUTEINTERVAL * TimeLabeler.MINUTEINTERVAL;
            
            mTitleText.setText(mContext.getString(R.string.title_selected_date_time) + String.format("%tY-%tm-%te %tH:%02d", c, c, c, c, minute));
        }
    }
}
