// A small stand-in, written for this project, for saman.zamani's PersianDate library
// (saman.zamani.persiandate), which the package registry does not serve.
package saman.zamani.persiandate;

public class PersianDateFormat {

    private final String pattern;

    public PersianDateFormat(String pattern) {
        this.pattern = pattern;
    }

    /** Fills yyyy, MM, dd, HH, mm and ss with the Jalali date and the time. */
    public String format(PersianDate date) {
        return pattern.replace("yyyy", String.valueOf(date.year))
                .replace("MM", pad(date.month))
                .replace("dd", pad(date.day))
                .replace("HH", pad(date.hour))
                .replace("mm", pad(date.minute))
                .replace("ss", pad(date.second));
    }

    static String pad(int n) {
        return n < 10 ? "0" + n : String.valueOf(n);
    }
}
