package cn.lanvotor.elcube.utils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

/**
 * Dates are held as epoch seconds.
 */
public class DateTimeUtilz {

    private DateTimeUtilz() {
    }

    public static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Whole calendar days from {@code from} to {@code to}, in the default time zone; negative when
     * {@code to} is earlier.
     */
    public static long dateDiff(long to, long from) {
        ZoneId zone = ZoneId.systemDefault();
        return ChronoUnit.DAYS.between(Instant.ofEpochSecond(from).atZone(zone).toLocalDate(),
                Instant.ofEpochSecond(to).atZone(zone).toLocalDate());
    }
}
