/*
 * Turns a compact date-time string such as "20240315123045 +0100" into seconds since the Unix
 * epoch, or null when it cannot. parse reads fixed-width digit fields with parseDigits, skips
 * filler, reads an optional signed zone offset, range-checks the fields and converts the civil
 * date to a day count arithmetically, with no calendar or time-zone library. Input is trimmed
 * first.
 */
package app.epg;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.IOException;

public final class XmltvTimeParser {

    /**
     * Returns null for null input, for fewer than 12 characters after trimming, for a non-digit in
     * the year, month, day, hour or minute field, and for out-of-range values; otherwise UTC
     * seconds with the zone offset removed.
     */
    public static Long parse(String str) throws IOException {
        if (str != null) {
            String text = StringsKt.trim((CharSequence) str).toString();
            int length = text.length();
            int pos = 12;
            if (length >= 12) {
                int offset = 0;
                Integer year = parseDigits(0, 4, text);
                if (year != null) {
                    int yearValue = year;
                    Integer month = parseDigits(4, 2, text);
                    if (month != null) {
                        int monthValue = month;
                        Integer day = parseDigits(6, 2, text);
                        if (day != null) {
                            int dayValue = day;
                            Integer hour = parseDigits(8, 2, text);
                            if (hour != null) {
                                int hourValue = hour;
                                Integer minute = parseDigits(10, 2, text);
                                if (minute != null) {
                                    int minuteValue = minute;
                                    int secondValue;
                                    // Seconds are optional: they are read only when at least 14
                                    // characters exist and position 12 holds a digit, so
                                    // "202403151230Z" gets 0 seconds and keeps pos at 12.
                                    if (text.length() >= 14) {
                                        char charAt = text.charAt(12);
                                        if ('0' <= charAt && charAt < ':') {
                                            Integer second = parseDigits(12, 2, text);
                                            secondValue = second != null ? second.intValue() : 0;
                                            pos = 14;
                                        } else {
                                            secondValue = 0;
                                        }
                                    } else {
                                        secondValue = 0;
                                    }
                                    // skip spaces, dots and digits up to the zone part
                                    for (; pos < text.length(); pos++) {
                                        if (text.charAt(pos) != ' ' && text.charAt(pos) != '.') {
                                            char charAt = text.charAt(pos);
                                            if ('0' > charAt || charAt >= ':') {
                                                break;
                                            }
                                        }
                                    }
                                    // Only a + or - starts an offset; a Z, another letter or the
                                    // end of the text leaves offset at 0.
                                    if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
                                        int sign;
                                        if (text.charAt(pos) == '+') {
                                            sign = 1;
                                        } else {
                                            sign = -1;
                                        }
                                        pos++;
                                        String zone = text.substring(pos);
                                        Intrinsics.checkNotNullExpressionValue(zone, "substring(...)");
                                        StringBuilder builder = new StringBuilder();
                                        int zoneLength = zone.length();
                                        // Keeps only the digits after the sign, so "+01:00" and
                                        // "+0100" both give "0100".
                                        for (int i = 0; i < zoneLength; i++) {
                                            char charAt = zone.charAt(i);
                                            if ('0' <= charAt && charAt < ':') {
                                                builder.append(charAt);
                                            }
                                        }
                                        String zoneDigits = builder.toString();
                                        // Four or more digits are read as hhmm from the first
                                        // four; "-0530" gives -(30*60 + 5*3600) = -19800, which is
                                        // later subtracted, adding 5.5 hours.
                                        if (zoneDigits.length() >= 4) {
                                            String hours = zoneDigits.substring(0, 2);
                                            Intrinsics.checkNotNullExpressionValue(hours, "substring(...)");
                                            int zoneHours = Integer.parseInt(hours);
                                            String minutes = zoneDigits.substring(2, 4);
                                            Intrinsics.checkNotNullExpressionValue(minutes, "substring(...)");
                                            offset = (Integer.parseInt(minutes) * 60 + zoneHours * 3600) * sign;
                                        } else {
                                            offset = 0;
                                            // One to three digits are taken as whole hours, so
                                            // "+5" gives 18000; with no digits at all the offset
                                            // stays 0.
                                            if (zoneDigits.length() >= 1) {
                                                offset = Integer.parseInt(zoneDigits) * sign * 3600;
                                            }
                                        }
                                    } else if (pos < text.length() && text.charAt(pos) != 'Z') {
                                        text.charAt(pos);
                                    }
                                    // Only coarse ranges are enforced: month 1 to 12, day 1 to 31,
                                    // hour up to 23, minute up to 59, second up to 60; the digit
                                    // fields cannot be negative.
                                    if (1 <= monthValue && monthValue < 13 && 1 <= dayValue && dayValue < 32
                                            && hourValue <= 23 && minuteValue <= 59 && secondValue <= 60) {
                                        // days since 1970-01-01 from the civil date, then seconds
                                        if (monthValue <= 2) {
                                            // January and February become the last two months of
                                            // the previous year, so each year runs March to
                                            // February and any leap day falls at its end.
                                            yearValue--;
                                        }
                                        // An era is 400 years of 146097 days; subtracting 399 for
                                        // a negative year makes the division floor, which only
                                        // matters for year 0000 in January or February.
                                        int era = (yearValue >= 0 ? yearValue : yearValue - 399) / 400;
                                        int yearOfEra = yearValue - era * 400;
                                        // (153*m + 2)/5 gives the days in the months before month
                                        // m counted from March as m = 0; March 15 gives 0 + 14 =
                                        // 14.
                                        int dayOfYear = ((monthValue + (monthValue > 2 ? -3 : 9)) * 153 + 2) / 5 + dayValue - 1;
                                        // 719468 shifts the count from the March-based year 0 to
                                        // 1970-01-01. Example: 2024-03-15 12:30:45 +0100 gives era
                                        // 5, yearOfEra 24, day 14, 19797 days, then 19797*86400 +
                                        // 45045 - 3600 seconds.
                                        return minuteValue * 60L + (hourValue * 3600L + (era * 146097L
                                                + (yearOfEra / 4 + yearOfEra * 365 - yearOfEra / 100 + dayOfYear) - 719468L) * 86400L) + secondValue - offset;
                                    }
                                    return null;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads count ASCII digits from start as a base-10 value, returning null if the text ends
     * early or a character is not 0 to 9; (4, 2, "20240315") gives 3.
     */
    public static final Integer parseDigits(int start, int count, String text) {
        int end = start + count;
        int value = 0;
        while (start < end) {
            if (start >= text.length()) {
                return null;
            }
            char charAt = text.charAt(start);
            if (charAt < '0' || charAt >= ':') {
                return null;
            }
            value = (value * 10) + (charAt - '0');
            start++;
        }
        return Integer.valueOf(value);
    }
}
