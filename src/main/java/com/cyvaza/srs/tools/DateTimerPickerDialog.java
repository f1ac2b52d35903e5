/*
 * Wraps a DataTimerPicker in an AlertDialog whose title shows the chosen date and time. The
 * picker's callback copies the fields into mDate, refreshes the title and stores the day and slot
 * labels. Pressing the confirm button hands mDate's milliseconds and those labels to an
 * OnDateTimeSetListener.
 */
package com.cyvaza.srs.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;
import android.util.Log;

import java.util.Calendar;

public class DateTimerPickerDialog extends AlertDialog implements DialogInterface.OnClickListener{
	
	
    private Calendar mDate = Calendar.getInstance();//选择日期和时间
    private DataTimerPicker mDateTimePicker;
    private OnDateTimeSetListener mOnDateTimeSetListener;//过程监听接口
    private String mdata_time=null;
    private String mtime_time=null;
    public DateTimerPickerDialog(Context context, 
        long date) {
        super(context);

        mDateTimePicker = new DataTimerPicker(context);
        setView(mDateTimePicker);
        // Registering fires this callback at once, so mdata_time and mtime_time hold the starting
        // labels even if the user changes nothing.
        mDateTimePicker.setOnDateTimeChangedListener(new DataTimerPicker.OnDateTimeChangedListener() {
            public void onDateTimeChanged(DataTimerPicker view, int year,
                    int month, int day, int hour, int minute,String mdata,String mtime) {
                mDate.set(Calendar.YEAR, year);
                mDate.set(Calendar.MONTH,month);
                mDate.set(Calendar.DAY_OF_MONTH, day);
                mDate.set(Calendar.HOUR_OF_DAY, hour);
                mDate.set(Calendar.MINUTE, minute);
                // Zeroing seconds keeps the timestamp on a whole minute.
                mDate.set(Calendar.SECOND, 0);
                updateTitle(mDate.getTimeInMillis());
                mdata_time=mdata;
                mtime_time=mtime;
                Log.i("--12-4---", mdata_time+","+mtime_time);
            }
        });
        //过程中按钮的设置
        setButton("设置", this);
        // With a null listener, the cancel button only dismisses the dialog.
        setButton2("取消",(DialogInterface.OnClickListener) null);
        // This runs after the picker's first callback, so the title shows the passed date until a
        // spinner changes.
        mDate.setTimeInMillis(date);
        updateTitle(mDate.getTimeInMillis());
    }
    /**
     * 更新时间界面
     * @param date
     */
    private void updateTitle(long date) {
        // Shows weekday, date, year and time in the device's format.
        int flag = DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_WEEKDAY
            | DateUtils.FORMAT_SHOW_YEAR|DateUtils.FORMAT_SHOW_DATE;
        setTitle(DateUtils.formatDateTime(this.getContext(), date, flag));
    }

    public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
        mOnDateTimeSetListener = callBack;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Only the confirm button is registered with this handler, so which is not checked.
        if (mOnDateTimeSetListener != null) {
            // data and time are the day and slot the spinners show.
            mOnDateTimeSetListener.OnDateTimeSet(this, mDate.getTimeInMillis(),mdata_time,mtime_time);
        }
    }


    public interface OnDateTimeSetListener {
        void OnDateTimeSet(AlertDialog dialog, long date,String data,String time);
    }
}
