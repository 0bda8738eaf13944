package in.co.selnevo.chatbubblesdemo;

import android.app.Application;
import android.util.DisplayMetrics;

import in.co.selnevo.chatbubblesdemo.widgets.EmojiSpanBuilder;

/**
 * The application. It fills AndroidUtilities with the screen's measures and starts making the
 * emoji images.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything started below can already reach the application through
        // getInstance().
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AndroidUtilities.density = metrics.density;
        AndroidUtilities.displaySize.set(metrics.widthPixels, metrics.heightPixels);
        // Returns at once; the images are drawn on their own thread and event 999 tells when they
        // are ready.
        EmojiSpanBuilder.loadEmojis();
    }
}
