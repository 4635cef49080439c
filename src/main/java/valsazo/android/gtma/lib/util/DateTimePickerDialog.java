/*
 * A dialog fragment that lets the user pick a date, a date and time, a time, or a year and month,
 * and returns the choice both as a result Intent and through an optional listener. The static get
 * factories store the initial values in the arguments Bundle and set pickerType; initData copies
 * them into fields, initDialogView finds the pickers and hides widgets by type, and bindData
 * pushes the values into the pickers. Each change in the pickers is written back into the
 * arguments Bundle. The month passed in and held by the pickers is zero-based, while the OK result
 * reports it one-based.
 */
package valsazo.android.gtma.lib.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import valsazo.android.gtma.lib.base.BaseDialog;
import valsazo.android.gtma.lib.oacb.ILibRes;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialog extends BaseDialog {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private TextView lblDayOfWeek;

    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private String title;
    /**
     * Set by the factory after construction; it decides which widgets are hidden, the default
     * title and the format of the returned datetime string.
     */
    private int pickerType;
    private DateTimeUtil.OnDatetimeChangeListener onDatetimeChangeListener;

    private static final int PICKER_TYPE_DATE = 0;
    private static final int PICKER_TYPE_DATETIME = 1;
    private static final int PICKER_TYPE_TIME = 2;
    private static final int PICKER_TYPE_YEARMONTH = 3;

    /**
     * Static, so the latest get call decides which resources every instance uses for its layout
     * and view ids.
     */
    private static ILibRes LIBRES;

    public static DateTimePickerDialog get(ILibRes libRes, int year, int month, int day, int hour, int minute) {
        LIBRES = libRes;
        Bundle bundle = new Bundle();
        bundle.putInt("year", year);
        bundle.putInt("month", month);
        bundle.putInt("hour", hour);
        bundle.putInt("minute", minute);
        DateTimePickerDialog timePicDialog;
        // Day 0 selects year-month mode, and day 1 is stored so the pickers still receive a valid
        // date.
        if (day == 0) {
            //无“日”信息时用1代替。
            bundle.putInt("day", 1);
            timePicDialog = new DateTimePickerDialog();
            timePicDialog.setArguments(bundle);
            timePicDialog.pickerType = PICKER_TYPE_YEARMONTH;
        } else {
            //有合法的day时，使用正确的数值
            bundle.putInt("day", day);
            timePicDialog = new DateTimePickerDialog();
            timePicDialog.setArguments(bundle);
            timePicDialog.pickerType = PICKER_TYPE_DATETIME;
        }
        return timePicDialog;
    }

    /**
     * 显示日期
     */
    public static DateTimePickerDialog get(ILibRes libRes, int year, int month, int day) {
        // Delegates with hour and minute 0, then overrides the type chosen there; a day of 0 still
        // stores day 1 but ends in date mode.
        DateTimePickerDialog timePicDialog = get(libRes, year, month, day, 0, 0);
        timePicDialog.pickerType = PICKER_TYPE_DATE;
        return timePicDialog;
    }

    /**
     * 显示时间
     */
    public static DateTimePickerDialog get(ILibRes libRes, int hour, int minute) {
        // The date is fixed at 2015, month index 1, day 1, and the date picker is hidden for this
        // type, so only hour and minute matter.
        DateTimePickerDialog timePicDialog = get(libRes, 2015, 1, 1, hour, minute);
        timePicDialog.pickerType = PICKER_TYPE_TIME;
        return timePicDialog;
    }

    private void updateDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        // Picker months are zero-based like Calendar's, so they pass straight through.
        cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        lblDayOfWeek.setText(DateTimeUtil.getCDayOfWeek(cal.getTime()));
    }

    @Override
    protected void bindData() {
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                updateDayOfWeek();
                // Keeps the latest selection in the same Bundle that initData reads from.
                Bundle bundle = getArguments();
                bundle.putInt("year", year);
                bundle.putInt("month", monthOfYear);
                bundle.putInt("day", dayOfMonth);
            }
        });
        updateDayOfWeek();
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    @Override
    protected DialogInterface.OnClickListener getCancelButtonClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                returnResult(Activity.RESULT_CANCELED, null);
            }
        };
    }

    @Override
    protected int getLayoutResId() {
        return LIBRES.getLayoutDateTimePickerDialogResId();
    }

    @Override
    protected DialogInterface.OnClickListener getOKButtonClickListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int year = datePicker.getYear();
                // The picker's zero-based month becomes one-based for the result, then is shifted
                // back for Calendar; picker month 11 reports 12 and sets Calendar month 11,
                // December.
                int month = datePicker.getMonth() + 1;
                int day = datePicker.getDayOfMonth();
                int hour = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();
                Calendar cal = Calendar.getInstance();
                cal.set(year, month - 1, day, hour, minute);
                Date date = cal.getTime();
                Intent intent = new Intent();
                intent.putExtra("year", year);
                intent.putExtra("month", month);
                intent.putExtra("day", day);
                intent.putExtra("hour", hour);
                intent.putExtra("minute", minute);
                intent.putExtra("date", date);

                // Stays empty if pickerType is none of the four types.
                String datetime = "";
                switch (pickerType) {
                    case PICKER_TYPE_DATE:
                        datetime = DateTimeUtil.dateToString(cal.getTime());
                        break;
                    case PICKER_TYPE_DATETIME:
                        datetime = DateTimeUtil.datetimeToString(cal.getTime());
                        break;
                    case PICKER_TYPE_TIME:
                        DecimalFormat decimalFormat = new DecimalFormat("00");
                        datetime = decimalFormat.format(hour) + ":" + decimalFormat.format(minute);
                        break;
                    case PICKER_TYPE_YEARMONTH:
                        // Year-month mode still formats the full date and time; the day is
                        // whatever the hidden day field holds, 1 unless changed.
                        datetime = DateTimeUtil.datetimeToString(cal.getTime());
                        break;
                }
                intent.putExtra("datetime", datetime);
                // The listener gets the same values as the Intent, before the result is returned.
                if (onDatetimeChangeListener != null) {
                    onDatetimeChangeListener.onDatetimeChanged(datetime, year, month, day, hour, minute);
                }
                returnResult(Activity.RESULT_OK, intent);
            }
        };
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        this.year = bundle.getInt("year");
        this.month = bundle.getInt("month");
        this.day = bundle.getInt("day");
        this.hour = bundle.getInt("hour");
        this.minute = bundle.getInt("minute");
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initDialogView() {
        datePicker = (DatePicker) vRoot.findViewById(LIBRES.getDatePickerDateTimePickerDialogResId());
        //设置是否显示日历信息
        datePicker.setCalendarViewShown(false);
        lblDayOfWeek = (TextView) vRoot.findViewById(LIBRES.getTextViewDayOfWeekDateTimePickerDialogResId());
        timePicker = (TimePicker) vRoot.findViewById(LIBRES.getTimePickerDateTimePickerDialogResId());
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int newHour, int newMinute) {
                Bundle bundle = getArguments();
                bundle.putInt("hour", newHour);
                bundle.putInt("minute", newMinute);
            }
        });
        switch (pickerType) {
            case PICKER_TYPE_DATETIME:
                break;
            case PICKER_TYPE_DATE:
                timePicker.setVisibility(View.GONE);
                break;
            case PICKER_TYPE_TIME:
                datePicker.setVisibility(View.GONE);
                lblDayOfWeek.setVisibility(View.GONE);
                break;
            case PICKER_TYPE_YEARMONTH:
                timePicker.setVisibility(View.GONE);
                lblDayOfWeek.setVisibility(View.GONE);
                // 隐藏系统日期控件中的“日”选择框
                int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
                if (daySpinnerId != 0) {
                    View daySpinner = datePicker.findViewById(daySpinnerId);
                    if (daySpinner != null) {
                        daySpinner.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the stored fields to the pickers and refreshes the weekday label on every
        // resume.
        bindData();
    }

    public void setOnDatetimeChangeListener(DateTimeUtil.OnDatetimeChangeListener onDatetimeChangeListener) {
        this.onDatetimeChangeListener = onDatetimeChangeListener;
    }

    public void setTitle(String title) {
        // Must run after the factory has set pickerType; a null or empty title picks a default by
        // type, and year-month mode has none, so the title keeps its prior value, null for a new
        // dialog.
        if (title == null || title.isEmpty()) {
            switch (pickerType) {
                case PICKER_TYPE_DATE:
                    this.title = "请选择日期";
                    break;
                case PICKER_TYPE_DATETIME:
                    this.title = "请选择日期和时间";
                    break;
                case PICKER_TYPE_TIME:
                    this.title = "请选择时间";
                    break;
            }
        } else {
            this.title = title;
        }
    }
}
