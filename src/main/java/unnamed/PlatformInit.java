package unnamed;

public class PlatformInit {

    /** Nothing needs setting up before a transition draws. */
    public static void init() {
    }
}
