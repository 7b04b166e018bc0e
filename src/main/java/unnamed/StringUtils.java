/*
 * Gathers string helpers: byte-size formatting, stream reading, blank and equality checks, HTML
 * parsing across API levels, and hashing. Formats, the charset name and the digest algorithm name
 * come from a table that the static block fills at class load, so each method depends on its index
 * into that table. The public counter is a static value that other classes read to choose
 * branches, and that TimeFormatter writes.
 */
package unnamed;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

public class StringUtils {

  private static final String[] strings;
  /**
   * Shared across classes. It starts at 0 and is incremented by TimeFormatter while
   * DebugFlags.enabled is set.
   */
  public static int counter;

  static {
    String[] decoded = new String[10];
    Arrays.fill(decoded, "");
    int count = 0;
    // Each source holds length-prefixed segments; the first segment's length is given separately.
    String[] sources = {"", ""};
    int[] firstLengths = {5, 32};
    for (int part = 0; part < sources.length; part++) {
      String data = sources[part];
      int start = 0;
      int length = firstLengths[part];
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
          key = 39;
          break;
        case 1:
          key = 85;
          break;
        case 2:
          key = 92;
          break;
        case 3:
          key = 86;
          break;
        case 4:
          key = 63;
          break;
        case 5:
          key = 55;
          break;
        default:
          key = 10;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
    } while (index < chars.length);
    return new String(chars).intern();
  }

  public static String formatByteSize(long byteSize) {
    // Negative sizes return a fixed table string instead of a number.
    if (byteSize < 0)
      return strings[2];
    if (byteSize >= 0 && byteSize < 1024L)
      return byteSize + strings[4];
    // The index of the highest set bit, divided by 10, picks the power of 1024. For 1536 the top
    // bit is at 10, so unitIndex is 1 and the value shown is 1536/1024 = 1.5.
    int unitIndex = (63 - Long.numberOfLeadingZeros(byteSize)) / 10;
    // The unit letter is the char of table entry 1 at unitIndex, so that entry needs at least
    // unitIndex+1 chars.
    return String.format(
       Locale.getDefault(), strings[7],
      byteSize / (double)(1L << (unitIndex * 10)), strings[1].charAt(unitIndex));
  }

  public static String readStream(InputStream is, int bufferSize) {
    int counter = StringUtils.counter;
    Reader reader = null;
    char[] buffer = new char[bufferSize];
    StringBuilder builder = new StringBuilder();
    try {
      reader = new InputStreamReader(is, strings[6]);
      int n = reader.read(buffer);
      // When the counter is 0, the loop runs only if the first read returned data.
      if (counter != 0 || n != -1) {
        do {
          builder.append(buffer, 0, n);
          n = reader.read(buffer);
        } while (n != -1);
      }
    } catch (Throwable t) {
      // Errors are printed, and whatever was read before them is returned.
      t.printStackTrace();
    } finally {
      IoUtils.closeQuietly(reader);
      IoUtils.closeQuietly(is);
    }

    return builder.toString();
  }

  public static boolean isBlank(String str) {
    // Whitespace-only text counts as blank, so "  " is blank.
    return str == null || str.trim().isEmpty();
  }

  public static boolean isEqual(String a, String b) {
    // Two nulls are not equal here, unlike Objects.equals.
    return a != null && b != null && a.equals(b);
  }

  public static boolean anyBlank(String... strings) {
    // A null or empty argument list counts as containing a blank.
    if (strings != null && strings.length > 0) {
      for (String s : strings) {
        if (isBlank(s)) return true;
      }
      return false;
    } else {
      return true;
    }
  }

  public static Spanned fromHtml(String html) {
    // API 24 added the overload that takes flags; older versions use the one without.
    if (Build.VERSION.SDK_INT >= 24) {
      return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
    return Html.fromHtml(html);
  }

  public static boolean isEqualIgnoreCase(String a, String b) {
    return a != null && b != null && a.equalsIgnoreCase(b);
  }

  public static boolean allNotBlank(String... strings) {
    if (strings != null && strings.length > 0) {
      for (String s : strings) {
        if (isBlank(s)) return false;
      }
      return true;
    } else {
      // No arguments gives false, the mirror image of anyBlank.
      return false;
    }
  }

  public static String hashString(String input) {

    int attempts = 0;
    // Blank input throws instead of being hashed.
    if (isBlank(input)) {
      throw new NullPointerException(strings[3]);
    } else {
      // Makes up to three attempts at the digest. Each thrown failure, such as a missing algorithm
      // or charset, counts as one attempt.
      while (attempts < 3) {
        try {
          MessageDigest digest = MessageDigest.getInstance(strings[9]);
          digest.update(input.getBytes(strings[6]));
          // Signum 1 reads the digest bytes as a positive number, so the formatted hash has no
          // minus sign.
          BigInteger hash = new BigInteger(1, digest.digest());
          return String.format(strings[0], hash);
        } catch (Throwable t) {
          ++attempts;
        }
      }

      // After three failures it returns the decimal String.hashCode, so callers may get either
      // form.
      return String.valueOf(input.hashCode());
    }
  }
}
