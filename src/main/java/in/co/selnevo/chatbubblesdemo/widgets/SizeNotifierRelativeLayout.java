package in.co.selnevo.chatbubblesdemo.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import in.co.selnevo.chatbubblesdemo.AndroidUtilities;

/**
 * The chat screen's root. On each layout it works out how much of its window the soft keyboard
 * covers and tells the listener.
 */
public class SizeNotifierRelativeLayout extends RelativeLayout {

    public interface KeyboardSizeListener {
        void onKeyboardHeightChanged(int height);
    }

    public KeyboardSizeListener listener;
    private final Rect visibleFrame = new Rect();

    public SizeNotifierRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (listener != null) {
            // This runs on every layout, not only when the size changes, so the listener can get
            // the same height several times in a row.
            getWindowVisibleDisplayFrame(visibleFrame);
            // Example: root 1920 px tall, visible frame 1200 px, status bar 75 px gives a keyboard
            // height of 645.
            int keyboardHeight = getRootView().getHeight() - visibleFrame.height() - AndroidUtilities.statusBarHeight;
            listener.onKeyboardHeightChanged(keyboardHeight);
        }
    }
}
