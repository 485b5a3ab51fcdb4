// A small stand-in, written for this project, for PersianMaterialDateTimePicker
// (com.mohamadamin.persianmaterialdatetimepicker), which the package registry does not serve.
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import java.util.Calendar;

/** Today's date in the Jalali calendar, in the default time zone. */
public class PersianCalendar {

    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private final int year, month, day;

    public PersianCalendar() {
        Calendar c = Calendar.getInstance();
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
        month = days < 186 ? days / 31 : 6 + (days - 186) / 30;
        day = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
    }

    public int getPersianYear() {
        return year;
    }

    /** Zero-based: 0 is Farvardin. */
    public int getPersianMonth() {
        return month;
    }

    public int getPersianDay() {
        return day;
    }
}
