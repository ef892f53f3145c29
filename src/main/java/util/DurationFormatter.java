/*
 * Formats a millisecond duration as a signed run of day, hour, minute, second and millisecond
 * units, such as +1h2m3s4ms, and appends it to a StringBuilder. formatDuration writes into one
 * shared static char buffer and returns the length, so appendDuration holds LOCK while it formats
 * and copies out. Leading zero units are skipped, milliseconds are always written, and a zero
 * duration yields just 0.
 */
package util;

public abstract class DurationFormatter {

    /**
     * Guards buffer, so one thread cannot copy out digits while another thread is writing them.
     */
    private final static Object LOCK = new Object();
    private static char[] buffer = new char[24];

    public static void appendDuration(long duration, StringBuilder sb) {
        synchronized (LOCK) {
            // A fieldWidth of 0 means no padding to a fixed width.
            int len = formatDuration(duration, 0);
            sb.append(buffer, 0, len);
        }
    }

    private static int formatDuration(long duration, int fieldWidth) {
        if (buffer.length < fieldWidth) {
            buffer = new char[fieldWidth];
        }
        final char[] buf = buffer;

        if (duration == 0) {
            int padding = fieldWidth - 1;
            while (padding > 0) {
                buf[0] = ' ';
            }
            buf[0] = '0';
            return 1;
        }

        int i = 0;
        int sign = 0;
        if (duration > 0) {
            sign = '+';
        } else {
            sign = '-';
            duration = -duration;
        }

        // Example: 3723004 ms gives ms=4 and s=3723, then h=1 with s=123, then m=2 with s=3, which
        // formats as +1h2m3s4ms.
        int ms = (int) (duration % 1000);
        int s = (int) Math.floor(duration / 1000);

        int d = 0;
        if (s >= 60*60*24) {
            d = s/(60*60*24);
            s -= d*60*60*24;
        }

        int h = 0;
        if (s >= 60*60) {
            h = s/(60*60);
            s -= h*60*60;
        }

        int m = 0;
        if (s >= 60) {
            m = s/60;
            s -= m*60;
        }

        // With a nonzero width, the output length is measured first so that leading spaces
        // right-align the text to fieldWidth; the final +1 counts the sign.
        if (fieldWidth != 0) {
            int digits = 0;

            digits = countDigits(d, 1, false, 0);
            digits += countDigits(h, 1, digits > 0, 2);
            digits += countDigits(m, 1, digits > 0, 2);
            digits += countDigits(s, 1, digits > 0, 2);
            digits += countDigits(ms, 2, true, digits > 0 ? 3 : 0) + 1;

            for (; digits < fieldWidth; digits++) {
                buf[i] = ' ';
                i++;
            }
        }

        buf[i] = (char) sign;
        i++;
        final int start = i;
        boolean pad = fieldWidth != 0;

        i = appendUnit(buf, d, 'd', i, false, 0);
        // i != start becomes true once any unit is written, so later units appear even when zero
        // (3600000 gives +1h0m0s0ms), while -1500 skips d, h and m and yields -1s500ms.
        i = appendUnit(buf, h, 'h', i, i != start, pad ? 2 : 0);
        i = appendUnit(buf, m, 'm', i, i != start, pad ? 2 : 0);
        i = appendUnit(buf, s, 's', i, i != start, pad ? 2 : 0);
        i = appendUnit(buf, ms, 'm', i, true, (pad && i != start) ? 3 : 0);
        buf[i] = 's';

        return ++i;
    }

    /**
     * Returns the character count for one unit, its one to three digits plus units letters; for
     * example, value 5 with units 1, always true and pad 2 gives 3.
     */
    private static int countDigits(int value, int units, boolean always, int pad) {
        if (value > 99 || (always && pad >= 3)) {
            return units+3;
        }
        if (value > 9 || (always && pad >= 2)) {
            return units+2;
        }
        if (always || value > 0) {
            return units+1;
        }
        return 0;
    }

    private static int appendUnit(char[] buf, int value, char unit, int i, boolean always, int pad) {
        if (always || value > 0) {
            final int start = i;
            if ((always && pad >= 3) || value > 99) {
                int n = value / 100;
                buf[i++] = (char) (n + '0');
                value -= n * 100;
            }
            // start != i forces the tens digit after a hundreds digit, so 105 prints as 105, not
            // 15.
            if ((always && pad >= 2) || value > 9 || start != i) {
                int n = value / 10;
                buf[i++] = (char) (n + '0');
                value -= n * 10;
            }

            buf[i++] = (char) (value + '0');
            buf[i++] = unit;
        }
        return i;
    }
}
