/*
 * DateSlider dialog on the datetimeslider layout whose title shows the picked date and time, with
 * minutes rounded down to the slider's step.
 */
package cn.jalvetix.common.widgets.DateSlider;

import android.content.Context;

import cn.jalvetix.carfinder.R;
import cn.jalvetix.common.widgets.DateSlider.labeler.TimeLabeler;

import java.util.Calendar;

public class DateTimeSlider extends DateSlider {
    
    Context mContext = null;

    public DateTimeSlider(Context context, OnDateSetListener l, Calendar calendar) {
        this(context, l, calendar, null, null);
    }

    public DateTimeSlider(Context context, OnDateSetListener l, Calendar calendar,
            Calendar minDate, Calendar maxDate) {
        super(context, R.layout.datetimeslider, l, calendar, minDate, maxDate);
        mContext = context;
    }

    @Override
    protected void setTitle()
    {
        if (mTitleText != null)
        {
            Calendar c = getTime();
            // Integer division floors to the step, e.g. if the step were 15, minute 37 gives 37 /
            // 15 * 15 = 30.
            int minute = c.get(Calendar.MINUTE) / TimeLabeler.MINUTEINTERVAL * TimeLabeler.MINUTEINTERVAL;
            
            mTitleText.setText(mContext.getString(R.string.title_selected_date_time) + String.format("%tY-%tm-%te %tH:%02d", c, c, c, c, minute));
        }
    }
}
