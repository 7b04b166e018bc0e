package unnamed;

/**
 * Frame timing at 15 frames a second. Photo i starts at i * framesPerPhoto, and the transition into
 * it takes the first 15 frames of its range. A range runs 15 frames past the next photo's start, so
 * it also covers the frames that the next transition draws it in.
 */
public class FrameUtils {

    public static final int FPS = 15;

    static int framesPerPhoto = 3 * FPS;

    public static int[] getFrameRange(int index) {
        int start = index * framesPerPhoto;
        return new int[]{start, start + framesPerPhoto + FPS};
    }

    public static boolean isTransitionFrame(int index, int frame) {
        int start = getFrameRange(index)[0];
        return start <= frame && frame < start + FPS;
    }

    public static boolean isInFadeOut(int index, int frame) {
        int end = getFrameRange(index)[1];
        return end - FPS <= frame && frame < end;
    }
}
