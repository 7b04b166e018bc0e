/*
 * Static folder names and item limits. audioFolder and fontsFolder are computed once when the
 * class loads, so reassigning appFolder later leaves them unchanged.
 */
package unnamed;

public class AppConfig {

    public static String appFolder = "VideoSlideshowMaker360";

    public static String audioFolder = appFolder + "/audio";

    public static String fontsFolder = appFolder + "/fonts";

    public static int minItems = 10;

    public static int maxItems = 100;
}
