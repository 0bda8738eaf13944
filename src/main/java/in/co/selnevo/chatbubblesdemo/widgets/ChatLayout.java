package in.co.selnevo.chatbubblesdemo.widgets;

import android.content.Context;

/**
 * Measures for the chat screen's layout.
 */
public class ChatLayout {

    /**
     * Unlike AndroidUtilities.dp this does not round: at density 1.5, 3dp gives 4.5.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
