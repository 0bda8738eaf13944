package in.co.selnevo.chatbubblesdemo;

import android.graphics.Point;

/**
 * Screen measures shared by the emoji panel and the keyboard code. App fills density and
 * displaySize; ChatActivity sets statusBarHeight.
 */
public class AndroidUtilities {

    public static float density = 1;
    public static Point displaySize = new Point();
    public static int statusBarHeight = 0;

    /**
     * Rounds up, so any positive value gives at least one pixel: at density 1.5, 3dp is 4.5 and
     * becomes 5.
     */
    public static int dp(float value) {
        return (int) Math.ceil(density * value);
    }
}
