package cn.jalvetix.common.widgets.DateSlider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jalvetix.carfinder.R;
import cn.jalvetix.common.widgets.DateSlider.labeler.TimeLabeler;

import java.util.Calendar;

/**
 * A date slider which allows you to pick a date using a slider metaphor.
 */
public class DateSliderRentReturn extends Dialog {
    // use these to trigger the on date/time set code
    public interface OnDateSetListener {
        /**
         * On OK, the rent callback always fires before the return callback.
         */
        void onDateSetRent(DateSliderRentReturn dialog, Calendar setTime);
        void onDateSetReturn(DateSliderRentReturn dialog, Calendar setTime);
    }

    // constants for serializing and deserializing the dialog
    protected static final String TIME = "time";

    // the dialog takes layoutID as argument so that it can actually be something else
    protected int mLayoutID;

    // the current time contained in it
    protected Calendar mInitialTimeRent;
    protected Calendar mInitialTimeReturn;

    // the listener to call back
    protected OnDateSetListener onDateSetListener;

    // the containing widget's for the slider
    protected SliderContainer mContainerRent;
    protected SliderContainer mContainerReturn;

    // start/end dates for the selector
    protected Calendar minTime;
    protected Calendar maxTime;

    // any text widget used to display the set time
    protected TextView mTitleText;

    // interval in minutes
    protected int minuteInterval;

    private Context mContext;

    private TextView title;

    public DateSliderRentReturn(Context context, int layoutID, OnDateSetListener l,
            Calendar initialTimeRent, Calendar initialTimeReturn) {
        // An interval of 1 skips the minute rounding in the full constructor.
        this(context, layoutID, l, initialTimeRent, initialTimeReturn, null, null, 1);
    }

    public DateSliderRentReturn(Context context, int layoutID, OnDateSetListener l,
            Calendar initialTimeRent, Calendar initialTimeReturn, int minInterval) {
        this(context, layoutID, l, initialTimeRent, initialTimeReturn, null, null, minInterval);
    }

    public DateSliderRentReturn(Context context, int layoutID, OnDateSetListener l,
            Calendar initialTimeRent, Calendar initialTimeReturn, Calendar minTime, Calendar maxTime) {
        // Without an explicit interval, this form rounds to the sliders' minute step.
        this(context, layoutID, l, initialTimeRent, initialTimeReturn, minTime, maxTime, TimeLabeler.MINUTEINTERVAL);
    }

    public DateSliderRentReturn(Context context, int layoutID, OnDateSetListener l,
            Calendar initialTimeRent, Calendar initialTimeReturn, Calendar minTime, Calendar maxTime, int minInterval) {
        super(context);
        onDateSetListener = l;

        this.minTime = minTime;
        this.maxTime = maxTime;

        // These are copies, so rounding and later date changes never touch the caller's Calendars.
        // The time zone is kept. A null argument throws.
        mInitialTimeRent = Calendar.getInstance(initialTimeRent.getTimeZone());
        mInitialTimeRent.setTimeInMillis(initialTimeRent.getTimeInMillis());

        mInitialTimeReturn = Calendar.getInstance(initialTimeReturn.getTimeZone());
        mInitialTimeReturn.setTimeInMillis(initialTimeReturn.getTimeInMillis());

        mLayoutID = layoutID;
        minuteInterval = minInterval;
        // Rounds to the nearest interval, ties upward. With 15, :52 gives (7+52)/15*15 = 45, a
        // diff of -7. :53 gives 60, a diff of +7, and add() carries into the next hour.
        if (minInterval > 1) {
            // round the minutes to the nearest interval
            int minutes = mInitialTimeRent.get(Calendar.MINUTE);
            int diff = (minuteInterval / 2 + minutes) / minuteInterval * minuteInterval
                    - minutes;
            mInitialTimeRent.add(Calendar.MINUTE, diff);

            int minutes2 = mInitialTimeReturn.get(Calendar.MINUTE);
            int diff2 = (minuteInterval / 2 + minutes2) / minuteInterval * minuteInterval
                    - minutes2;
            mInitialTimeReturn.add(Calendar.MINUTE, diff2);
        }
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            mInitialTimeRent = (Calendar) savedInstanceState.getSerializable(TIME);
        }

        // This must come before setContentView; Android throws if a window feature is requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mLayoutID);

        // forward the event to the containers
        mContainerRent = (SliderContainer) findViewById(R.id.dateSliderContainer_rent);
        mContainerReturn = (SliderContainer) findViewById(R.id.dateSliderContainer_return);

        // set the listeners
        mContainerRent.setOnTimeChangeListener(onTimeChangeListener);
        // save the interval
        mContainerRent.setMinuteInterval(minuteInterval);
        // set the time
        mContainerRent.setTime(mInitialTimeRent);
        // Limits are applied only when given, and both pickers share the same ones.
        if (minTime != null) mContainerRent.setMinTime(minTime);
        if (maxTime != null) mContainerRent.setMaxTime(maxTime);


        // set the listeners
        mContainerReturn.setOnTimeChangeListener(onTimeChangeListener);
        // save the interval
        mContainerReturn.setMinuteInterval(minuteInterval);
        // set the time
        mContainerReturn.setTime(mInitialTimeReturn);
        if (minTime != null) mContainerReturn.setMinTime(minTime);
        if (maxTime != null) mContainerReturn.setMaxTime(maxTime);

        // set the handler for okay
        Button okButton = (Button) findViewById(R.id.dateSliderOkButton);
        okButton.setOnClickListener(okButtonClickListener);
        // and for cancel
        Button cancelButton = (Button) findViewById(R.id.dateSliderCancelButton);
        cancelButton.setOnClickListener(cancelButtonClickListener);

        title = (TextView) findViewById(R.id.rent_return_time);

        // The two radio buttons switch which picker is visible, and the matching title with it.
        RadioButton rentTime = (RadioButton) findViewById(R.id.radio_rent);
        rentTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					showRent();
				}
			}
		});
        
        RadioButton returnTime = (RadioButton) findViewById(R.id.radio_return);
        returnTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					showReturn();
				}
			}
		});
    }
    
    private void showRent(){
    	mContainerRent.setVisibility(View.VISIBLE);
    	mContainerReturn.setVisibility(View.GONE);
        title.setText(R.string.rent_time);
    }
    
    private void showReturn(){
    	mContainerRent.setVisibility(View.GONE);
    	mContainerReturn.setVisibility(View.VISIBLE);
    	title.setText(R.string.return_time);
    	
    	// True when the return calendar day is not after the rent day. Either the rent year is
    	// later, or the years match and the rent day-of-year is equal or later.
    	if(getTimeRent().get(Calendar.DAY_OF_YEAR) >= getTimeReturn().get(Calendar.DAY_OF_YEAR)
                && getTimeRent().get(Calendar.YEAR) >= getTimeReturn().get(Calendar.YEAR)
                || getTimeRent().get(Calendar.YEAR) > getTimeReturn().get(Calendar.YEAR)){
    		// The return date becomes one day after the rent time, with the same hour and minute.
    		// A rent of 10 Mar 14:30 with a return of 9 Mar gives 11 Mar 14:30.
    		mInitialTimeReturn.setTime(getTimeRent().getTime());
    		mInitialTimeReturn.add(Calendar.DAY_OF_YEAR, 1);
            mContainerReturn.setTime(mInitialTimeReturn);
    	}
    }

    /* and we want to capture the state */
    @Override
    public Bundle onSaveInstanceState()
    {
        Bundle savedInstanceState = super.onSaveInstanceState();
        if (savedInstanceState == null) savedInstanceState = new Bundle();
        // Only the rent time is saved.
        savedInstanceState.putSerializable(TIME, getTimeRent());
        return savedInstanceState;
    }

    protected Calendar getTimeRent()
    {
        return mContainerRent.getTime();
    }

    protected Calendar getTimeReturn()
    {
        return mContainerReturn.getTime();
    }

    protected void setTitle()
    {
        if (mTitleText != null)
        {
            Calendar c = getTimeRent();
            // %tB gives the full month name and %te gives the day without padding.
            mTitleText.setText(mContext.getString(R.string.title_selected_date) + String.format("%tY-%tB-%te", c, c, c));
        }
    }

    // watch for when the OK button is clicked, we use it to let the outside
    // world know that the time selector is finished
    private View.OnClickListener okButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	
        	// The same rule is applied before reporting, so the listener never gets a return day
        	// on or before the rent day.
        	if(getTimeRent().get(Calendar.DAY_OF_YEAR) >= getTimeReturn().get(Calendar.DAY_OF_YEAR)
                    && getTimeRent().get(Calendar.YEAR) >= getTimeReturn().get(Calendar.YEAR)
                    || getTimeRent().get(Calendar.YEAR) > getTimeReturn().get(Calendar.YEAR)){
        		mInitialTimeReturn.setTime(getTimeRent().getTime());
        		mInitialTimeReturn.add(Calendar.DAY_OF_YEAR, 1);
                mContainerReturn.setTime(mInitialTimeReturn);
        	}
        	
            // With no listener, OK just closes the dialog.
            if (onDateSetListener != null){
                onDateSetListener.onDateSetRent(DateSliderRentReturn.this, getTimeRent());
                onDateSetListener.onDateSetReturn(DateSliderRentReturn.this, getTimeReturn());
            }
            dismiss();
        }
    };

    // trigger the cancel of the time selection
    private View.OnClickListener cancelButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            dismiss();
        }
    };

    // used to trigger the set time display
    private SliderContainer.OnTimeChangeListener onTimeChangeListener = new SliderContainer.OnTimeChangeListener() {
        public void onTimeChange(
                Calendar time) {
            // The changed time is not used; the title always shows the rent time.
            setTitle();
        }
    };
}
