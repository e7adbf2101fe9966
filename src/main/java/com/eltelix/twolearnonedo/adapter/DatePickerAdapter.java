/*
 * Supplies a single list row holding a date picker and a 24-hour time picker, and forwards every
 * change the user makes to the hosting Context through the Datepicker interface. The pickers are
 * configured and given their listeners only when the row is first inflated. A recycled row is
 * returned unchanged, so the user's current selection is kept rather than reset.
 */
package com.eltelix.twolearnonedo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.eltelix.twolearnonedo.R;
import com.eltelix.twolearnonedo.util.DateTimePickerUtil;

public class DatePickerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private Datepicker datepicker;
    public DatePickerAdapter(Context context){
        this.context=context;
        // The host Context must implement Datepicker; otherwise this cast throws
        // ClassCastException and the adapter cannot be built.
        datepicker=(Datepicker)context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // There is only ever one row, so getView is asked only for position 0.
        return 1;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.date_picker_item, viewGroup, false);

            holder = new ViewHolder();
            holder.date_select = (DatePicker) view.findViewById(R.id.date_select);
            holder.time_select = (TimePicker) view.findViewById(R.id.time_select);
            DateTimePickerUtil.resizePicker(holder.date_select);
            DateTimePickerUtil.resizePicker(holder.time_select);
            holder.date_select.setCalendarViewShown(false);
            // The earliest selectable date is one second before the moment the row is built, which
            // blocks picking earlier days.
            holder.date_select.setMinDate(System.currentTimeMillis()-1000);
            holder.time_select.setIs24HourView(true);
            // Calling init with the picker's own current date keeps the date it shows and only
            // attaches the listener; setDate receives the picker's zero-based month, so January
            // arrives as 0.
            holder.date_select.init(holder.date_select.getYear(), holder.date_select.getMonth(), holder.date_select.getDayOfMonth(), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
                    datepicker.setDate(year,month,day);
                }
            });

            holder.time_select.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                    datepicker.setTime(hourOfDay,minute);
                }
            });
            view.setTag(holder);
        } else {
            // Recycle existing view
            holder = (ViewHolder) view.getTag();
        }



        return view;
    }

    public interface Datepicker{
        public void setDate(int year,int month,int day);
        public void setTime(int hourOfDay,int minute);
    }

    static class ViewHolder {
        DatePicker date_select;
        TimePicker time_select;
    }
}
