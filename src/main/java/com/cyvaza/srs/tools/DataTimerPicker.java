/*
 * Builds a two-spinner picker view. One NumberPicker lists the next 31 days starting today, and
 * the other lists three two-hour afternoon slots. The constructor inflates the layout, fills each
 * spinner's labels and sets its start index before attaching its change listener. Each spinner
 * change updates shared state (mDate, mHour and the label strings mdata and mtime) and then
 * reports all of it through a single OnDateTimeChangedListener callback. Registering that listener
 * fires the callback at once, so the receiver gets the starting values without waiting for a
 * change.
 */
package com.cyvaza.srs.tools;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.cyvaza.srs.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DataTimerPicker extends FrameLayout{

	private final NumberPicker mDateSpinner;
	private final NumberPicker mHourSpinner;


	/**
	 * Labels for date indexes 0 to 30, where index 0 is today.
	 */
	private String[] mDateDisplayValues = new String[31];
	private String[] mHourDisplayValues = new String[3];
	private OnDateTimeChangedListener mOnDateTimeChangedListener;
	private NumberPicker.OnValueChangeListener mOnHourChangedListener = new NumberPicker.OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// mHour is the slot's first hour (12, 14 or 16), read off its label.
			mtime=mHourDisplayValues[mHourSpinner.getValue()];
			mHour = Integer.parseInt(mtime.substring(0, 2));
			onDateTimeChanged();
		}
	};
	private NumberPicker.OnValueChangeListener mOnDateChangedListener = new NumberPicker.OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// Each index step is one day, so mDate moves by the index difference; going from index
			// 0 to 3 adds three days.
			mDate.add(Calendar.DATE, newVal - oldVal);
			mdata=mDateDisplayValues[mDateSpinner.getValue()];
			onDateTimeChanged();
		}
	};
	/**
	 * Starts as the current moment. The date listener shifts it by whole days, while mMinute keeps
	 * the minute at construction.
	 */
	private Calendar mDate = Calendar.getInstance();
	private int mHour = mDate.get(Calendar.HOUR_OF_DAY);
	private int mMinute = mDate.get(Calendar.MINUTE);//选择日期和时间
	private String mdata=null;
	private String mtime=null;
	public DataTimerPicker(Context context) {
		super(context);
		inflate(context, R.layout.datedialog, this);
		mDateSpinner = (NumberPicker) findViewById(R.id.np_date);
		// The range 0..30 gives 31 positions, matching the 31 labels passed to setDisplayedValues.
		mDateSpinner.setMaxValue(30);
		mDateSpinner.setMinValue(0);
		updateDateControlFirst();
		mDateSpinner.setOnValueChangedListener(mOnDateChangedListener);
		mHourSpinner=(NumberPicker) findViewById(R.id.np_hour);
		mHourSpinner.setMaxValue(2);
		mHourSpinner.setMinValue(0);
		updateDateControlHour();
		mHourSpinner.setOnValueChangedListener(mOnHourChangedListener);
	}

    private void updateDateControl() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mDate.getTimeInMillis());
        
        SimpleDateFormat sDateFormat=new SimpleDateFormat("MM-dd");
        String date=sDateFormat.format(new Date());

        if(!mDateDisplayValues[0].substring(0, 5).equals(date)){
            cal.add(Calendar.DAY_OF_YEAR, -1);
            mDateSpinner.setDisplayedValues(null);
            for (int i = 0; i < 31; ++i) {
                cal.add(Calendar.DAY_OF_YEAR, 1);
                mDateDisplayValues[i]=(String) DateFormat.format("MM-dd EEEE", cal);
            }
            mDateSpinner.setDisplayedValues(mDateDisplayValues);
            mDateSpinner.setValue(1);
            mDateSpinner.invalidate();
        }
    }
    /**
     * 设置年月日时间
     */
    private void updateDateControlFirst() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mDate.getTimeInMillis());
        // Stepping back one day lets the loop add a day before each label, so index 0 is today and
        // index 30 is today plus 30 days.
        cal.add(Calendar.DAY_OF_YEAR, -1);
        mDateSpinner.setDisplayedValues(null);
        for (int i = 0; i < 31; ++i) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
            mDateDisplayValues[i]=(String) DateFormat.format("MM-dd EEEE", cal);
        }
        // Today's label, matching start index 0 set below.
        mdata= mDateDisplayValues[0];
        mDateSpinner.setDisplayedValues(mDateDisplayValues);
        mDateSpinner.setValue(0);
        mDateSpinner.invalidate();
    }
    /**
     * 设置时间点
     */
    private void updateDateControlHour() {
        mHourSpinner.setDisplayedValues(null);
        for(int i=0;i<3;i++){
        	if(i==0){
            mHourDisplayValues[i]="12:00-14:00";
          }else if(i==1){
            	mHourDisplayValues[i]="14:00-16:00";
            }else if(i==2){
            	mHourDisplayValues[i]="16:00-18:00";
            }
        }
  		 // Slot 1 (14:00-16:00) is the default, so mtime and the spinner index are set to match
  		 // it. mHour keeps the construction-time hour until the spinner moves.
  		 mtime=mHourDisplayValues[1];
        mHourSpinner.setDisplayedValues(mHourDisplayValues);
        mHourSpinner.setValue(1);
        mHourSpinner.invalidate();
    }
    /**
     * 接口设置数据
     * @param callback
     */
	public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
		mOnDateTimeChangedListener = callback;
		// Fires once immediately so a new listener receives the starting date, hour and labels.
		onDateTimeChanged();
	}
	/**
	 * 回调接口实例化用于数据传递
	 */
	private void onDateTimeChanged() {
		if (mOnDateTimeChangedListener != null) {
			// month is Calendar's zero-based month, so January is 0.
			mOnDateTimeChangedListener.onDateTimeChanged(this,mDate.get(Calendar.YEAR),
					mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH),
					mHour, mMinute,mdata,mtime);
		}
	}

	public interface OnDateTimeChangedListener {
		void onDateTimeChanged(DataTimerPicker view, int year, int month,int day, int hour, int minute,String data,String time);
	}

}
