/*
 * Formats durations as minutes and seconds, or as hours, minutes and seconds once an hour is
 * reached. formatSeconds and formatSecondsWithTenths cut milliseconds down to whole seconds and
 * pass them to formatElapsed. formatElapsed splits the total and fills one of two table patterns,
 * chosen by whether hours is positive. formatSecondsWithTenths increments StringUtils.counter
 * while the debug flag is set. formatElapsed flips that flag when it creates its own builder and
 * the counter is non-zero.
 */
package unnamed;

import java.util.Arrays;
import java.util.Formatter;
import java.util.Locale;

public final class TimeFormatter {

  private static final String[] strings;

  static {
    String[] decoded = new String[2];
    Arrays.fill(decoded, "");
    int count = 0;
    // The source holds length-prefixed segments; the first segment's length is given separately.
    String data = "";
    int start = 0;
    int length = 13;
    while (true) {
      // Stops where the source ends: the strings it could not read stay empty.
      if (start + length > data.length()) {
        break;
      }
      decoded[count++] = decode(data.substring(start, start + length));
      start += length;
      if (start >= data.length()) {
        break;
      }
      length = data.charAt(start);
      start++;
    }
    strings = decoded;
  }

  private static String decode(String segment) {
    char[] chars = segment.toCharArray();
    int index = 0;
    do {
      int key;
      switch (index % 7) {
        case 0:
          key = 45;
          break;
        case 1:
          key = 121;
          break;
        case 2:
          key = 103;
          break;
        case 3:
          key = 101;
          break;
        case 4:
          key = 101;
          break;
        case 5:
          key = 74;
          break;
        default:
          key = 35;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
    } while (index < chars.length);
    return new String(chars).intern();
  }

  public static String formatSecondsWithTenths(long millis) {
    int counter = StringUtils.counter;
    // Appends the tenths digit right after the seconds text. For 61250 ms that is
    // formatElapsed(61) followed by 250/100 = 2.
    String text = formatElapsed(null, millis / 1000L) + "" + millis % 1000L / 100L;
    if (DebugFlags.enabled) {
      counter++;
      StringUtils.counter = counter;
    }

    return text;
  }

  public static String formatElapsed(StringBuilder sb, long elapsedSeconds) {
    int counter = StringUtils.counter;
    int secondsPerHour = 3600;
    // Splits the total. For 3725 s that gives 1 hour, leaving 125 s, which gives 2 minutes and 5
    // seconds.
    long hours = elapsedSeconds >= secondsPerHour ? elapsedSeconds / secondsPerHour : 0L;
    elapsedSeconds -= hours * secondsPerHour;
    long minutes = elapsedSeconds >= 60 ? elapsedSeconds / 60 : 0L;
    elapsedSeconds -= minutes * 60;
    Formatter formatter;
    // A new 8-char builder is used when none is passed. A passed builder is cleared and reused, so
    // its old contents are lost.
    if (sb == null) {
      sb = new StringBuilder(8);
      if (counter != 0) {
        DebugFlags.enabled ^= true;
        sb.setLength(0);
      }
    } else {
      sb.setLength(0);
    }

    // The Formatter writes into sb, so a caller-supplied builder also ends up holding the result.
    formatter = new Formatter(sb, Locale.getDefault());
    // Entry 1 receives three arguments and entry 0 receives two, so each pattern must match that
    // count.
    return hours > 0 ?
      formatter.format(strings[1], hours, minutes, elapsedSeconds).toString() :
      formatter.format(strings[0], minutes, elapsedSeconds).toString();
  }

  public static String formatSeconds(long millis) {
    // Drops the millisecond remainder, so 59999 ms formats as 59 seconds.
    return formatElapsed(null, millis / 1000L);
  }
}
