// Stand-in for AndroidPicker's DatePicker (cn.qqtheme.framework.picker), which no registry serves.
// A dialog with three wheels (year, month, day) built in code; the choice comes back as zero-padded
// strings, month 1-12, e.g. "1990", "05", "12".
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

public class DatePicker {

    /** 年月日 */
    public static final int YEAR_MONTH_DAY = 0;

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    private final Activity activity;
    private int startYear;
    private int endYear;
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private OnYearMonthDayPickListener listener;

    public DatePicker(Activity activity) {
        this(activity, YEAR_MONTH_DAY);
    }

    /**
     * The mode argument is ignored, so this stub always shows year, month and day wheels, while
     * AndroidPicker also has year-month and month-day layouts.
     */
    public DatePicker(Activity activity, int mode) {
        this.activity = activity;
        Calendar today = Calendar.getInstance();
        startYear = 1970;
        endYear = today.get(Calendar.YEAR) + 20;
        selectedYear = today.get(Calendar.YEAR);
        selectedMonth = today.get(Calendar.MONTH) + 1;
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 年份范围
     */
    public void setRange(int startYear, int endYear) {
        this.startYear = startYear;
        this.endYear = endYear;
    }

    /**
     * 默认选中的日期，month 为 1-12
     */
    public void setSelectedItem(int year, int month, int day) {
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        final NumberPicker yearWheel = addWheel(layout, "年");
        final NumberPicker monthWheel = addWheel(layout, "月");
        final NumberPicker dayWheel = addWheel(layout, "日");

        yearWheel.setMinValue(startYear);
        yearWheel.setMaxValue(endYear);
        yearWheel.setValue(clamp(selectedYear, startYear, endYear));
        monthWheel.setMinValue(1);
        monthWheel.setMaxValue(12);
        monthWheel.setValue(clamp(selectedMonth, 1, 12));
        dayWheel.setMinValue(1);
        dayWheel.setMaxValue(daysOf(yearWheel.getValue(), monthWheel.getValue()));
        dayWheel.setValue(clamp(selectedDay, 1, dayWheel.getMaxValue()));

        // 年或月变化时，日的最大值跟着变（闰年二月29天）
        NumberPicker.OnValueChangeListener dayLimit = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int max = daysOf(yearWheel.getValue(), monthWheel.getValue());
                int day = Math.min(dayWheel.getValue(), max);
                dayWheel.setMaxValue(max);
                dayWheel.setValue(day);
            }
        };
        yearWheel.setOnValueChangedListener(dayLimit);
        monthWheel.setOnValueChangedListener(dayLimit);

        // The stub shows a plain centred AlertDialog with 取消 and 确定 buttons, where AndroidPicker
        // shows a bottom popup with a top bar.
        new AlertDialog.Builder(activity)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedYear = yearWheel.getValue();
                        selectedMonth = monthWheel.getValue();
                        selectedDay = dayWheel.getValue();
                        if (listener != null) {
                            listener.onDatePicked(String.valueOf(selectedYear), twoDigits(selectedMonth),
                                    twoDigits(selectedDay));
                        }
                    }
                })
                .show();
    }

    private NumberPicker addWheel(LinearLayout layout, String unit) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        layout.addView(wheel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView label = new TextView(activity);
        label.setText(unit);
        label.setPadding(8, 0, 16, 0);
        layout.addView(label);
        return wheel;
    }

    private static int daysOf(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
