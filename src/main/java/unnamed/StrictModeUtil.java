/*
 * Relaxes the VM StrictMode policy on API 24 and later. The static block fills a string table when
 * the class loads. disableFileUriExposure then looks up a static StrictMode method by one of those
 * names through reflection and invokes it. It falls back to resetVmPolicy, which installs an empty
 * VmPolicy, when the call throws or when the shared StringUtils.counter is non-zero.
 */
package unnamed;

import android.os.Build;
import android.os.StrictMode;

import java.lang.reflect.Method;
import java.util.Arrays;

public class StrictModeUtil {

  /**
   * Name table filled once at class load and indexed by position.
   */
  private static final String[] strings;

  static {
    // All six slots start as empty strings, so a lookup by index never meets null.
    String[] decoded = new String[6];
    Arrays.fill(decoded, "");
    int count = 0;
    // Each source holds length-prefixed segments; the first segment's length is given separately.
    String[] sources = {"", ""};
    int[] firstLengths = {18, 8};
    // Segments from both sources fill consecutive slots in order.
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
        // After each segment, the code of the next char gives the length of the following segment.
        length = data.charAt(start);
        start++;
      }
    }
    strings = decoded;
  }

  /**
   * XORs each char with a key that repeats every seven positions, and interns the result. The
   * do-while touches index 0 before checking the length, so the segment must be non-empty.
   */
  private static String decode(String segment) {
    char[] chars = segment.toCharArray();
    int index = 0;
    do {
      int key;
      switch (index % 7) {
        case 0:
          key = 26;
          break;
        case 1:
          key = 81;
          break;
        case 2:
          key = 101;
          break;
        case 3:
          key = 119;
          break;
        case 4:
          key = 71;
          break;
        case 5:
          key = 18;
          break;
        default:
          key = 68;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
    } while (index < chars.length);
    return new String(chars).intern();
  }

  public static void disableFileUriExposure() {
    int counter = StringUtils.counter;
    try {
      // Below API 24 the policy is left unchanged.
      if (Build.VERSION.SDK_INT < 24) return;
      Method m = StrictMode.class.getMethod(strings[2]);
      if (m != null) {
        m.setAccessible(true);
        // A null argument array calls the method as static, with no arguments.
        m.invoke((Object[]) null);
        // When the counter is 0, a successful call stops here. Otherwise the policy is also reset
        // below.
        if (counter == 0) return;
      }
      resetVmPolicy();
    } catch (Throwable e) {
      // Any failure, such as the method not existing, falls back to clearing the policy.
      resetVmPolicy();
    }
  }

  public static void resetVmPolicy() {
    try {
      // A builder with nothing enabled replaces the whole VM policy, which drops any earlier
      // checks.
      StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    } catch (Throwable e) {
    }
  }
}
