package unnamed;

public class ValueParser {

    /**
     * Parses the given {@code str} to a float value.  {@code defVal}
     * is assigned to the result if parsing fails.
     */
    public static float parseFloat(String str, float defVal) {
        try {
            if (str != null && str.length() > 0) {
                defVal = Float.parseFloat(str.trim());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return defVal;
    }

    /**
     * Calculates a value that is in the given percentage range between {@code vmin}
     * and {@code vmax} where {@code percent} is [0-100].
     */
    public static int scaleByPercent(int percent, int vmin, int vmax) {
        return (vmax - vmin) * percent / 100 + vmin;
    }

    /**
     * Parses the given {@code str} to an integer value.  {@code defVal}
     * is assigned to the result if parsing fails.
     */
    public static int parseInt(String str, int defVal) {
        try {
            if (str != null && str.length() > 0) {
                defVal = Integer.parseInt(str.trim());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return defVal;
    }

    /**
     * Parses the given {@code str} to a long value.  {@code defVal}
     * is assigned to the result if parsing fails.
     */
    public static long parseLong(String str, long defVal) {
        try {
            if (str != null && str.length() > 0) {
                defVal = Long.parseLong(str.trim());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return defVal;
    }

    /**
     * Parses the given {@code str} to a boolean value.  {@code defVal}
     * is assigned to the result if parsing fails.
     */
    public static boolean parseBoolean(String str, boolean defVal) {
        try {
            if (str != null && str.length() > 0) {
                defVal = Boolean.parseBoolean(str.trim());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return defVal;
    }


}
