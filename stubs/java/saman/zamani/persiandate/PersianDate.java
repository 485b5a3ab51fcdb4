// A small stand-in, written for this project, for saman.zamani's PersianDate library
// (saman.zamani.persiandate), which the package registry does not serve.
package saman.zamani.persiandate;

import java.util.Calendar;
import java.util.Date;

public class PersianDate {

    private static final String[] DAY_NAMES = {"شنبه", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنج‌شنبه", "جمعه"};
    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    final int year, month, day, hour, minute, second;
    private final int dayOfWeek; // 0 = Saturday

    /** Converts the date, as seen in the default time zone, to the Jalali calendar. */
    public PersianDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int gy = c.get(Calendar.YEAR), gm = c.get(Calendar.MONTH) + 1, gd = c.get(Calendar.DAY_OF_MONTH);
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + DAYS_BEFORE_MONTH[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        year = jy;
        month = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        day = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        second = c.get(Calendar.SECOND);
        dayOfWeek = c.get(Calendar.DAY_OF_WEEK) % 7;
    }

    /** The library's default pattern "l j F Y H:i:s". */
    @Override
    public String toString() {
        return DAY_NAMES[dayOfWeek] + " " + day + " " + MONTH_NAMES[month - 1] + " " + year
                + " " + PersianDateFormat.pad(hour) + ":" + PersianDateFormat.pad(minute) + ":" + PersianDateFormat.pad(second);
    }
}
