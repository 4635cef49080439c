/*
 * Formats Date values as strings in fixed dash or Chinese-style patterns, parses such strings
 * back, and opens DateTimePickerDialog to pick a date, a date and time, a time, or a year and
 * month. Format methods return an empty string for null, and parse methods return null on null,
 * empty or unparseable input. The pick methods turn string or Date input into Calendar fields,
 * fall back to the current time when a string is empty or fails to parse, and show the dialog
 * through the fragment with either a request code or a listener. A new SimpleDateFormat is built
 * on each call.
 */
package valsazo.android.gtma.lib.util;

import android.annotation.SuppressLint;

import valsazo.android.gtma.lib.oacb.BaseFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateTimeUtil {

    public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATETIME_FORMAT_C = "yyyy年MM月dd日 HH:mm:ss";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE_FORMAT_C = "yyyy年MM月dd日";
    public static final String TIME_FORMAT = "HH:mm:ss";

    public static String dateToCString(Date date) {
        if (date == null)
            return "";
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_C);
        return format.format(date);
    }

    public static String dateToString(Date date) {
        if (date == null)
            return "";
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        return format.format(date);
    }

    public static String datetimeToCString(Date date) {
        if (date == null)
            return "";
        SimpleDateFormat format = new SimpleDateFormat(DATETIME_FORMAT_C);
        return format.format(date);
    }

    /**
     * 共用的简单的时间转换显示规则。<br/>
     * 今天的时间显示为（举例）：12时34分。<br/>
     * 今年的时间显示为（举例）：12月25日。<br/>
     * 其它年份的时间显示为（举例）：2015年12月25日<br/>
     */
    public static String datetimeToSimpleString(Date date) {
        if (date == null)
            return "";
        Calendar calNow = Calendar.getInstance();
        Calendar calDate = Calendar.getInstance();
        calDate.setTime(date);

        // Year is compared first, then month and day; all three must match the current time for
        // the hour-and-minute form.
        if (calDate.get(Calendar.YEAR) == calNow.get(Calendar.YEAR)) {
            if (calDate.get(Calendar.MONTH) == calNow.get(Calendar.MONTH) &&
                    calDate.get(Calendar.DAY_OF_MONTH) == calNow.get(Calendar.DAY_OF_MONTH)) {
                return new SimpleDateFormat("HH时mm分").format(date);
            }
            return new SimpleDateFormat("MM月dd日").format(date);
        }
        return dateToCString(date);
    }

    public static String datetimeToString(Date date) {
        if (date == null)
            return "";
        SimpleDateFormat format = new SimpleDateFormat(DATETIME_FORMAT);
        return format.format(date);
    }

    /**
     * 根据日期获取星期几（中文）
     */
    public static String getCDayOfWeek(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String[] weekDaysName = {"日", "一", "二", "三", "四", "五", "六"};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // array; Wednesday is 4, index 3.
        return "星期" + weekDaysName[cal.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String nowToCString() {
        return datetimeToCString(Calendar.getInstance().getTime());
    }

    public static String nowToString() {
        return datetimeToString(Calendar.getInstance().getTime());
    }

    public static Date stringToDate(String date){
        if (date == null || date.isEmpty())
            return null;
        try {
            // Anything past the first 10 characters, such as the time part after a yyyy-MM-dd
            // date, is dropped before parsing.
            if (date.length() > 10)
                date = date.substring(0, 10);
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
            return format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Date stringToDatetime(String datetime) {
        if (datetime == null || datetime.isEmpty())
            return null;
        try {
            // A 10-character date-only string gains a midnight time so it fits the full pattern;
            // other lengths are parsed as given.
            if (datetime.length() == 10) {
                datetime += " 00:00:00";
            }
            SimpleDateFormat format = new SimpleDateFormat(DATETIME_FORMAT);
            return format.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String todayToCString() {
        return dateToCString(Calendar.getInstance().getTime());
    }

    public static String todayToString() {
        return dateToString(Calendar.getInstance().getTime());
    }

    /**
     * The month here is one-based, as DateTimePickerDialog reports it.
     */
    public interface OnDatetimeChangeListener {
        void onDatetimeChanged(String datetime,
                               int year, int month, int day, int hour, int minute);
    }

    /**
     * 选择日期和时间，datetime可以为空或无效字符串，此时采用当前时间。
     */
    public void pickDatetime(BaseFragment fragment, String title, String datetime, int requestCode) {
        Date date;
        if (StringUtil.isEmpty(datetime)) {
            date = Calendar.getInstance().getTime();
        } else {
            date = DateTimeUtil.stringToDatetime(datetime);
            if (date == null) {
                date = Calendar.getInstance().getTime();
            }
        }
        pickDatetime(fragment, title, date, requestCode);
    }

    /**
     * 选择日期和时间。
     */
    public void pickDatetime(BaseFragment fragment, String title, Date datetime, int requestCode) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(datetime);
        // Calendar.MONTH is zero-based, the form the dialog factory expects.
        DateTimePickerDialog timePicDialog = DateTimePickerDialog.get(
                fragment.getLibRes(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        timePicDialog.setTitle(title);
        fragment.showDialog(timePicDialog, requestCode);
    }

    /**
     * 选择日期，date可以为空或无效字符串，此时采用当前时间。
     */
    public void pickDate(BaseFragment fragment, String title, String date, int requestCode) {
        Date dat;
        if (StringUtil.isEmpty(date)) {
            dat = Calendar.getInstance().getTime();
        } else {
            dat = DateTimeUtil.stringToDate(date);
            if (dat == null) {
                dat = Calendar.getInstance().getTime();
            }
        }
        pickDate(fragment, title, dat, requestCode);
    }

    /**
     * 选择日期。
     */
    public void pickDate(BaseFragment fragment, String title, Date date, int requestCode) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The three-field factory puts the dialog in date-only mode with hour and minute 0.
        DateTimePickerDialog timePicDialog = DateTimePickerDialog.get(
                fragment.getLibRes(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
        timePicDialog.setTitle(title);
        fragment.showDialog(timePicDialog, requestCode);
    }

    /**
     * 选择时间。
     */
    public void pickTime(BaseFragment fragment, String title, int hour, int minute, int requestCode) {
        DateTimePickerDialog timePicDialog = DateTimePickerDialog.get(
                fragment.getLibRes(), hour, minute);
        timePicDialog.setTitle(title);
        fragment.showDialog(timePicDialog, requestCode);
    }

    /**
     * 选择月份。
     */
    public void pickYearMonth(BaseFragment fragment, String title, int year, int month, OnDatetimeChangeListener listener) {
        DateTimePickerDialog timePicDialog = DateTimePickerDialog.get(
                fragment.getLibRes(), year, month-1, 0, 0, 0);
        timePicDialog.setTitle(title);
        timePicDialog.setOnDatetimeChangeListener(listener);
        // The result is meant to come back through the listener, so request code 0 is passed.
        fragment.showDialog(timePicDialog, 0);
    }

    /**
     * 选择日期和时间。
     */
    public void pickDatetime(BaseFragment fragment, String title, String datetime, OnDatetimeChangeListener listener) {
        // Repeats the parse-or-now fallback of the request-code overload inline, then attaches the
        // listener before showing.
        Date date;
        if (StringUtil.isEmpty(datetime)) {
            date = Calendar.getInstance().getTime();
        } else {
            date = DateTimeUtil.stringToDatetime(datetime);
            if (date == null) {
                date = Calendar.getInstance().getTime();
            }
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        DateTimePickerDialog timePicDialog = DateTimePickerDialog.get(
                fragment.getLibRes(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        timePicDialog.setTitle(title);
        timePicDialog.setOnDatetimeChangeListener(listener);
        fragment.showDialog(timePicDialog, 0);
    }
}
