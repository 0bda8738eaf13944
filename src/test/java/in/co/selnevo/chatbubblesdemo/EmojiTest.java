/*
 * Robolectric tests of the emoji panel and of EmojiSpanBuilder. The panel is an EmojiView added to
 * the window manager as a window of its own, so panel() finds it in the shadow window manager's
 * list of added views rather than in the activity's layout. The tests open chats with
 * ChatActivityTest.openChat, tap the emoji button, and check the panel's height, how it closes,
 * what it writes into the input and the keyboard height kept in SharedPreferences. The last test
 * waits for EventCenter event 999 after loadEmojis.
 */
package in.co.selnevo.chatbubblesdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fakechat.forwhatsapp.app.R;

import in.co.selnevo.chatbubblesdemo.widgets.EmojiSpanBuilder;
import in.co.selnevo.chatbubblesdemo.widgets.EmojiView;
import in.co.selnevo.chatbubblesdemo.widgets.SizeNotifierRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class EmojiTest {

    /** The panel's window, or null when it is not attached. */
    private static EmojiView panel() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof EmojiView) {
                return (EmojiView) view;
            }
        }
        return null;
    }

    @Test
    public void emojiButtonAndBackOpenAndCloseThePanel() {
        ChatActivity chat = ChatActivityTest.openChat();
        View emojiButton = chat.findViewById(R.id.emojiButton);
        emojiButton.performClick();
        assertTrue(chat.isEmojiShown());
        // With no keyboard height saved, the panel is 200 dp tall.
        assertEquals(AndroidUtilities.dp(200), panel().getLayoutParams().height);
        // Opening the panel also asks for the overlay permission through an activity started for a
        // result.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(chat).getNextStartedActivityForResult().intent.getAction());
        emojiButton.performClick();
        assertNull(panel());
        // Closing the panel starts nothing more.
        assertNull(shadowOf(chat).getNextStartedActivityForResult());

        emojiButton.performClick();
        // Back closes the open panel without finishing the activity.
        chat.onBackPressed();
        assertNull(panel());
        assertFalse(chat.isFinishing());

        emojiButton.performClick();
        // Pausing the activity removes the panel and clears the shown flag.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        assertNull(panel());
        assertFalse(chat.isEmojiShown());
    }

    @Test
    public void tappedEmojiBecomesASpanAtTheCursorAndBackspaceRemovesIt() {
        ChatActivity chat = ChatActivityTest.openChat();
        EditText input = chat.findViewById(R.id.chat_edit_text1);
        input.setText("ab");
        // The cursor sits between a and b.
        input.setSelection(1);
        chat.findViewById(R.id.emojiButton).performClick();
        // Item 0 is EMOJI[0]; it is inserted at the cursor as its characters plus one ImageSpan,
        // and the cursor moves past it.
        panel().performItemClick(null, 0, 0);
        String emoji = EmojiSpanBuilder.EMOJI[0];
        assertEquals("a" + emoji + "b", input.getText().toString());
        ImageSpan[] spans = input.getText().getSpans(0, input.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(1, input.getText().getSpanStart(spans[0]));
        assertEquals(1 + emoji.length(), input.getSelectionEnd());

        // The position just after the last emoji is the delete key, which removes the whole emoji
        // before the cursor, every char of it.
        panel().performItemClick(null, EmojiSpanBuilder.EMOJI.length, 0);
        assertEquals("ab", input.getText().toString());
    }

    @Test
    public void keyboardHeightReportedByTheLayoutIsSavedAndUsedByThePanel() {
        ChatActivity chat = ChatActivityTest.openChat();
        SizeNotifierRelativeLayout layout = chat.findViewById(R.id.chat_layout);
        layout.listener.onKeyboardHeightChanged(600);
        layout.listener.onKeyboardHeightChanged(600);
        // A report of 0, as when the keyboard closes, does not overwrite the saved 600.
        layout.listener.onKeyboardHeightChanged(0);
        assertEquals(600, chat.getSharedPreferences("emoji", 0).getInt("kbd_height", 0));

        ChatActivity next = ChatActivityTest.openChat();
        next.findViewById(R.id.emojiButton).performClick();
        // A chat opened later reads the saved height and sizes the panel with it instead of 200
        // dp.
        assertEquals(600, panel().getLayoutParams().height);
    }

    @Test
    public void replaceEmojiCoversExactlyTheEmojiOfTheSet() {
        String known = EmojiSpanBuilder.EMOJI[3];
        // The known emoji appears twice with a character outside the set between them; only the
        // two known ones get spans, and the text itself is unchanged.
        String text = "x" + known + "y\uD83E\uDD84" + known;
        Spanned spanned = (Spanned) EmojiSpanBuilder.replaceEmoji(text, null, 20);
        assertEquals(text, spanned.toString());
        ImageSpan[] spans = spanned.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        int first = Math.min(spanned.getSpanStart(spans[0]), spanned.getSpanStart(spans[1]));
        int last = Math.max(spanned.getSpanStart(spans[0]), spanned.getSpanStart(spans[1]));
        assertEquals(1, first);
        assertEquals(text.length() - known.length(), last);
        // The span's drawable is as wide as the size argument, 20.
        assertEquals(20, spans[0].getDrawable().getBounds().width());
    }

    @Test
    public void event999IsPostedOnceTheImagesAreReady() throws InterruptedException {
        final boolean[] ready = {false};
        EventCenter.EventListener listener = new EventCenter.EventListener() {
            @Override
            public void onNotification(int id, Object... args) {
                ready[0] = true;
            }
        };
        EventCenter.getInstance().addObserver(listener, 999);
        EmojiSpanBuilder.loadEmojis();
        // Waits at most 200 rounds of 10 ms, running the main looper each round so a notification
        // posted to it gets delivered.
        for (int i = 0; i < 200 && !ready[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // EventCenter is one shared instance, so the observer is removed before the assertion can
        // fail.
        EventCenter.getInstance().removeObserver(listener, 999);
        assertTrue(ready[0]);
    }
}
