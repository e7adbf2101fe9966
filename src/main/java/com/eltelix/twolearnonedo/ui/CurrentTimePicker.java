/*
 * Opens a 24-hour TimePickerDialog set to the current time and reports the chosen time to the
 * listener as two zero-padded strings.
 */
package com.eltelix.twolearnonedo.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.eltelix.twolearnonedo.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 时间选择框（24 小时制），默认选中当前时间。选定后以两位数字符串回调小时和分钟，例如 "09"、"05"。
 */
public class CurrentTimePicker {

    private Activity activity;
    private OnTimePickListener onTimePickListener;

    public CurrentTimePicker(Activity activity) {
        this.activity = activity;
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.onTimePickListener = listener;
    }

    public void show() {
        // The time is read on each show, so the dialog opens at the time it is shown rather than
        // the time the picker was created.
        Calendar now = Calendar.getInstance();
        TimePickerDialog dialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (onTimePickListener != null) {
                    // %02d pads to two digits, so hour 14 stays "14" and minute 0 becomes "00".
                    // With no listener set, the chosen time is dropped.
                    onTimePickListener.onTimePicked(String.format(Locale.CHINA, "%02d", hourOfDay),
                            String.format(Locale.CHINA, "%02d", minute));
                }
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        dialog.setTitle(R.string.adapters_time_picker_title);
        dialog.show();
    }

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }
}
