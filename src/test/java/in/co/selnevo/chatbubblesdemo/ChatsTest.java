/*
 * Robolectric tests of the chat list and chat form, plus direct checks on ChatDatabase. The first
 * test carries one chat through the screens by taking the intent each activity starts and building
 * the next activity from it. start opens CreateNew, CreateNew saves and opens the chat, start
 * lists the chat and opens it, and the chat's bar opens CreateNew again to edit it. The other
 * tests check that a blank name is refused and that the database keeps messages apart by chat.
 */
package in.co.selnevo.chatbubblesdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fakechat.forwhatsapp.app.R;

import in.co.selnevo.chatbubblesdemo.database.ChatDatabase;
import in.co.selnevo.chatbubblesdemo.model.ChatInfo;
import in.co.selnevo.chatbubblesdemo.model.Message;
import in.co.selnevo.chatbubblesdemo.model.MessageSender;
import in.co.selnevo.chatbubblesdemo.model.MessageStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ChatsTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void chatMadeWithAPictureIsListedOpenedAndEdited() throws Exception {
        // The controller is kept so the home screen can later be stopped and restarted, as when
        // the user comes back to it.
        ActivityController<start> controller = Robolectric.buildActivity(start.class).setup();
        start home = controller.get();
        home.findViewById(R.id.new_chat).performClick();
        CreateNew form = Robolectric.buildActivity(CreateNew.class, shadowOf(home).getNextStartedActivity()).setup().get();
        type(form, R.id.name, "Alice");
        type(form, R.id.status_text, "At work");
        type(form, R.id.last_seen, "last seen today at 9:15 AM");
        form.findViewById(R.id.choose_picture).performClick();
        // Choosing a picture starts a GET_CONTENT request for a result, which is answered below
        // with a file Uri.
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 300 by 600 PNG written to a temporary file serves as the picked picture.
            Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        form.findViewById(R.id.save).performClick();
        assertTrue(form.isFinishing());
        // Saving finishes the form and starts the chat; the chat's id is kept to compare with the
        // list's intent.
        long chatId = shadowOf(form).getNextStartedActivity().getLongExtra("chatID", 0);

        // The home screen goes through pause, stop, restart, start and resume before its list is
        // read, the state it is in after returning from the form.
        controller.pause().stop().restart().start().resume();
        ListView chats = home.findViewById(R.id.chat_list);
        // The list adapter's items are chat names.
        assertEquals("Alice", chats.getAdapter().getItem(0));
        chats.performItemClick(null, 0, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(chatId, open.getLongExtra("chatID", 0));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        assertEquals("Alice", text(chat, R.id.username));
        assertEquals("last seen today at 9:15 AM", text(chat, R.id.lastseen));
        assertEquals("At work", text(chat, R.id.status));
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) chat.findViewById(R.id.profile_image)).getDrawable();
        // The picture was picked at 300 pixels wide and is shown at 150, so it is scaled down
        // somewhere between the form and the chat screen.
        assertEquals(150, shown.getBitmap().getWidth());

        chat.findViewById(R.id.my_action_bar).performClick();
        CreateNew edit = Robolectric.buildActivity(CreateNew.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        assertEquals("At work", text(edit, R.id.status_text));
        type(edit, R.id.name, "Alice B");
        // An empty status hides the status line, and with online checked the last-seen line shows
        // Online instead of the saved text.
        type(edit, R.id.status_text, "");
        ((CheckBox) edit.findViewById(R.id.online)).setChecked(true);
        ((CheckBox) edit.findViewById(R.id.typing)).setChecked(true);
        edit.findViewById(R.id.save).performClick();
        ChatActivity edited = Robolectric.buildActivity(ChatActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        assertEquals("Alice B", text(edited, R.id.username));
        assertEquals("Online", text(edited, R.id.lastseen));
        assertEquals(View.GONE, edited.findViewById(R.id.status).getVisibility());
        // Editing updated the existing chat row rather than adding a second one.
        assertEquals(1, new ChatDatabase(edit).getChats().size());
    }

    @Test
    public void emptyNameIsRefused() {
        CreateNew form = Robolectric.buildActivity(CreateNew.class).setup().get();
        // A name of only spaces counts as empty: the field gets an error, nothing is started and
        // no chat is saved.
        type(form, R.id.name, "  ");
        form.findViewById(R.id.save).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.name)).getError());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertTrue(new ChatDatabase(form).getChats().isEmpty());
    }

    @Test
    public void databaseKeepsEachChatsMessagesApartAndUpdateKeepsTheRestOfTheRow() {
        ChatDatabase db = new ChatDatabase(RuntimeEnvironment.getApplication());
        // Two chats with empty fields get distinct ids that messages are filed under.
        long first = db.addChat(new ChatInfo());
        long second = db.addChat(new ChatInfo());
        Message one = new Message();
        one.setText("one");
        // addMessage writes the new row's id back into the Message, and the update below reads
        // that id from two.
        db.addMessage(one, first);
        Message two = new Message();
        two.setText("two");
        two.setPreviousSender(MessageSender.OTHER);
        db.addMessage(two, second);
        Message three = new Message();
        three.setText("three");
        db.addMessage(three, first);
        // Messages come back only for their own chat, in the order they were added.
        assertEquals(2, db.getMessages(first).size());
        assertEquals("three", db.getMessages(first).get(1).getText());
        assertEquals("two", db.getMessages(second).get(0).getText());

        Message change = new Message();
        change.setId(two.getId());
        change.setText("deux");
        change.setSender(MessageSender.SELF);
        change.setStatus(MessageStatus.SENT);
        change.setTime("12:05 AM");
        change.setPreviousSender(MessageSender.NONE);
        db.updateMessage(change);
        Message stored = db.getMessages(second).get(0);
        assertEquals("deux", stored.getText());
        assertEquals(MessageSender.SELF, stored.getSender());
        assertEquals(MessageStatus.SENT, stored.getStatus());
        assertEquals("12:05 AM", stored.getTime());
        // NONE was passed as the previous sender, yet the stored value stays OTHER, so
        // updateMessage writes text, sender, status and time but not the previous sender.
        assertEquals(MessageSender.OTHER, stored.getPreviousSender());
        // The update touched only its own row; the other chat still has two messages.
        assertEquals(2, db.getMessages(first).size());
    }
}
